/*
 * Does the same job as the pending-run runnable but works from pendingStep: it builds a fresh
 * ExecState, runs the step's target through access$5500 and access$3700, and then either stops on
 * a pending event or advances.
 */
package com.velritix.basiccore;

final class Run$11 implements Runnable {
   final Run this$0;

   Run$11(Run this$0) {
      this.this$0 = this$0;
   }

   public final void run() {
      if (Run.pendingStep != null && Run.stateProvider != null && Run.running) {
         // Handlers that declare parameters are not run here, because nothing is bound to their
         // slots.
         if (Run.pendingStep.chain != null) {
            return;
         } else {
            ExecState state;
            try {
               state = Run.stateProvider.createState();
            } catch (OutOfMemoryError e) {
               Run.reportError(R.string.ERR_OUTOFMEMORY);
               return;
            }

            Run.access$5500(this.this$0, state, Run.pendingStep.target);
            Run.access$3700();
            // If an event is waiting after the handler, it is passed on with its three coordinates
            // and the run stops. Otherwise execution moves on.
            if (Run.hasPending()) {
               Run.access$5400(this.this$0, Run.eventX, Run.eventY, Run.eventZ);
               this.this$0.stopRun();
            } else {
               Run.advance();
            }

         }
      }
   }
}
