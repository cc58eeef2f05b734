package com.velritix.basiccore;

final class Run$18 implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.Sprite2 sprite;
   final com.velritix.basiccore.engine.Sprite2 sprite2;
   final ArrayRef arrayRef;

   Run$18(Run run, com.velritix.basiccore.engine.Sprite2 sprite, com.velritix.basiccore.engine.Sprite2 sprite2, ArrayRef arrayRef) {
      this.run = run;
      this.sprite = sprite;
      this.sprite2 = sprite2;
      this.arrayRef = arrayRef;
   }

   public final void run() {
      // Both sprites must be non-null; the handler is expected to take exactly two sprite
      // parameters.
      if (this.run.isActive() && this.sprite != null && this.sprite2 != null && this.arrayRef != null && Run.stateProvider != null && Run.running) {
         ExecState state;
         try {
            // Out of memory is reported as a program error and the callback is dropped.
            state = Run.stateProvider.createState();
         } catch (OutOfMemoryError e) {
            Run.reportError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the arguments to the handler's parameter slots
         ChainNode node = this.arrayRef.chain;
         if (node != null && node.type == 1003) {
            // Parameters bind in declared order: first sprite, then second, both as value kind 15.
            state.setSlot(node.value, new ValueNode(15, this.sprite));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.value, new ValueNode(15, this.sprite2));
               // A third parameter is a signature mismatch, so nothing runs.
               if (node.next != null) {
                  return;
               }

               Run.access$5500(this.run, state, this.arrayRef.target);
               Run.access$3700();
               // Dispatch a pending event and stop instead of advancing.
               if (Run.hasPending()) {
                  Run.access$5400(this.run, Run.eventX, Run.eventY, Run.eventZ);
                  this.run.stopRun();
               } else {
                  Run.advance();
               }
            }

         }
      }
   }
}
