package com.velritix.basiccore;

final class SpriteIndexedEventTask implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.Sprite2 sprite;
   final ArrayRef arrayRef;
   final int value;

   SpriteIndexedEventTask(Run run, com.velritix.basiccore.engine.Sprite2 sprite, ArrayRef arrayRef, int value) {
      this.run = run;
      this.sprite = sprite;
      this.arrayRef = arrayRef;
      this.value = value;
   }

   public final void run() {
      // Runs a sprite-plus-integer handler only while the activity is active and the run
      // continues.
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
            // Sprite binds to the first parameter as value kind 15, the integer to the second.
            state.setSlot(node.slot, new ValueNode(15, this.sprite));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.slot, new NumberValue(false, this.value));
               // Extra parameters mean a mismatch; too few fall through, so the handler runs only
               // with exactly two.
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
