package com.velritix.basiccore;

final class LayerEventTask implements Runnable {
   final Run run;
   final com.velritix.basiccore.sprite.Sprite sprite;
   final ArrayRef arrayRef;
   final int value;

   LayerEventTask(Run run, com.velritix.basiccore.sprite.Sprite sprite, ArrayRef arrayRef, int value) {
      this.run = run;
      this.sprite = sprite;
      this.arrayRef = arrayRef;
      this.value = value;
   }

   public final void run() {
      // This sprite type binds as value kind 18, distinct from kind 15 used for Sprite2.
      if (this.run.isGraphicsOn() && this.sprite != null && this.arrayRef != null && Run.variableStore != null && Run.running) {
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
            // First parameter gets the sprite as kind 18, second gets the integer.
            state.setSlot(node.slot, new ValueNode(18, this.sprite));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.slot, new NumberValue(false, this.value));
               // Exactly two parameters are required for the handler to run.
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
