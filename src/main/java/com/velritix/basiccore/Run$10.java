/*
 * Runs the pending run's handler on a fresh ExecState, but only while a pending run and a state
 * provider exist, the running flag is set, and the handler has no parameter chain. After
 * access$5500 and access$3700, a pending event stops the run and anything else advances.
 */
package com.velritix.basiccore;

final class Run$10 implements Runnable {
   final Run this$0;

   Run$10(Run this$0) {
      this.this$0 = this$0;
   }

   public final void run() {
      if (Run.pendingRun != null && Run.stateProvider != null && Run.running) {
         // This runnable binds no arguments, so a handler whose chain lists parameters is skipped.
         if (Run.pendingRun.chain != null) {
            return;
         } else {
            ExecState state;
            try {
               state = Run.stateProvider.createState();
            } catch (OutOfMemoryError e) {
               Run.reportError(R.string.ERR_OUTOFMEMORY);
               return;
            }

            Run.access$5500(this.this$0, state, Run.pendingRun.target);
            Run.access$3700();
            // The pending check happens after the handler runs. Its eventX/eventY/eventZ go to
            // access$5400 before the run stops.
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
