package com.velritix.basiccore;

final class SpriteCollisionTask implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.Sprite2 sprite;
   final com.velritix.basiccore.engine.Sprite2 sprite2;
   final ArrayRef arrayRef;

   SpriteCollisionTask(Run run, com.velritix.basiccore.engine.Sprite2 sprite, com.velritix.basiccore.engine.Sprite2 sprite2, ArrayRef arrayRef) {
      this.run = run;
      this.sprite = sprite;
      this.sprite2 = sprite2;
      this.arrayRef = arrayRef;
   }

   public final void run() {
      // Both sprites must be non-null; the handler is expected to take exactly two sprite
      // parameters.
      if (this.run.isGraphicsOn() && this.sprite != null && this.sprite2 != null && this.arrayRef != null && Run.variableStore != null && Run.running) {
         ExecState state;
         try {
            // Out of memory is reported as a program error and the callback is dropped.
            state = Run.variableStore.newTable();
         } catch (OutOfMemoryError e) {
            Run.setError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the arguments to the handler's parameter slots
         ChainNode node = this.arrayRef.chars;
         if (node != null && node.type == 1003) {
            // Parameters bind in declared order: first sprite, then second, both as value kind 15.
            state.setSlot(node.slot, new ValueNode(15, this.sprite));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.slot, new ValueNode(15, this.sprite2));
               // A third parameter is a signature mismatch, so nothing runs.
               if (node.next != null) {
                  return;
               }

               this.run.callSub(state, this.arrayRef.index, 1003);
               Run.takeLastObject();
               // Dispatch a pending event and stop instead of advancing.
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
