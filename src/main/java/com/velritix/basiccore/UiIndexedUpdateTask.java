package com.velritix.basiccore;

final class UiIndexedUpdateTask implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.Sprite2 sprite;
   final ArrayRef arrayRef;
   final int value;

   UiIndexedUpdateTask(Run run, com.velritix.basiccore.engine.Sprite2 sprite, ArrayRef arrayRef, int value) {
      this.run = run;
      this.sprite = sprite;
      this.arrayRef = arrayRef;
      this.value = value;
   }

   public final void run() {
      // Sprite-plus-integer handler; requires an active activity, a running program and non-null
      // references.
      if (this.run.isGraphicsOn() && this.sprite != null && this.arrayRef != null && Run.variableStore != null && Run.running) {
         ExecState state;
         try {
            // Out of memory is reported instead of thrown.
            state = Run.variableStore.newTable();
         } catch (OutOfMemoryError e) {
            Run.setError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the arguments to the handler's parameter slots
         ChainNode node = this.arrayRef.chars;
         if (node != null && node.type == 1003) {
            // Bind in order: sprite as kind 15, then the integer as a number.
            state.setSlot(node.slot, new ValueNode(15, this.sprite));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.slot, new NumberValue(false, this.value));
               // Handler runs only if it declares exactly two parameters.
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
