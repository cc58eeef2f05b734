package com.velritix.basiccore;

final class Run$17 implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.Sprite2 sprite;
   final ArrayRef arrayRef;

   Run$17(Run run, com.velritix.basiccore.engine.Sprite2 sprite, ArrayRef arrayRef) {
      this.run = run;
      this.sprite = sprite;
      this.arrayRef = arrayRef;
   }

   public final void run() {
      // Runs a one-parameter sprite handler only while the activity is active and the run
      // continues.
      if (this.run.isActive() && this.sprite != null && this.arrayRef != null && Run.stateProvider != null && Run.running) {
         ExecState state;
         try {
            // Out of memory building the state is reported and the callback is dropped.
            state = Run.stateProvider.createState();
         } catch (OutOfMemoryError e) {
            Run.reportError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the argument to the handler's parameter slot
         ChainNode node = this.arrayRef.chain;
         if (node != null && node.type == 1003) {
            state.setSlot(node.value, new ValueNode(15, this.sprite));
            // More than one declared parameter means a mismatched handler, which is not run.
            if (node.next != null) {
               return;
            }

            Run.access$5500(this.run, state, this.arrayRef.target);
            Run.access$3700();
            // A pending event raised by the handler is dispatched, then the run stops.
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
