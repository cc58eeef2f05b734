package com.velritix.basiccore;

final class SceneObjectEventTask implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.TextBlock text;
   final ArrayRef arrayRef;
   final int value;

   SceneObjectEventTask(Run run, com.velritix.basiccore.engine.TextBlock text, ArrayRef arrayRef, int value) {
      this.run = run;
      this.text = text;
      this.arrayRef = arrayRef;
      this.value = value;
   }

   public final void run() {
      // Text-block handler; skipped when inactive, stopped, or a reference is null.
      if (this.run.isGraphicsOn() && this.text != null && this.arrayRef != null && Run.variableStore != null && Run.running) {
         ExecState state;
         try {
            // Out of memory is reported and the callback is dropped.
            state = Run.variableStore.newTable();
         } catch (OutOfMemoryError e) {
            Run.setError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the arguments to the handler's parameter slots
         ChainNode node = this.arrayRef.chars;
         if (node != null && node.type == 1003) {
            // Text block binds as value kind 17 rather than the sprite kind 15, then the integer.
            state.setSlot(node.slot, new ValueNode(17, this.text));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.slot, new NumberValue(false, this.value));
               // Exactly two parameters are required; otherwise the handler is not run.
               if (node.next != null) {
                  return;
               }

               this.run.callSub(state, this.arrayRef.index, 1003);
               Run.takeLastObject();
               if (Run.isStopped()) {
                  this.run.insertSourceLine(Run.errorCode, Run.errorColumn, Run.errorMessage);
                  this.run.stopProgram();
               } else {
                  Run.refreshDisplay();
               }
            }

         }
      }
   }
}
