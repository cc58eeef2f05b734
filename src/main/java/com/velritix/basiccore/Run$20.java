/*
 * Runs a one-parameter handler from arrayRef with a sprite as its argument. The guards are the
 * same as in the two-argument sprite callbacks, and the sprite goes in as a type-15 ValueNode. The
 * target runs only if the chain is exactly one type-1003 node, and it then stops on a pending
 * event or advances.
 */
package com.velritix.basiccore;

final class Run$20 implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.Sprite2 sprite;
   final ArrayRef arrayRef;

   Run$20(Run run, com.velritix.basiccore.engine.Sprite2 sprite, ArrayRef arrayRef) {
      this.run = run;
      this.sprite = sprite;
      this.arrayRef = arrayRef;
   }

   public final void run() {
      // A missing sprite, handler or state provider, or an inactive or stopped run, skips the
      // callback silently.
      if (this.run.isActive() && this.sprite != null && this.arrayRef != null && Run.stateProvider != null && Run.running) {
         ExecState state;
         try {
            state = Run.stateProvider.createState();
         } catch (OutOfMemoryError e) {
            Run.reportError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the argument to the handler's parameter slot
         ChainNode node = this.arrayRef.chain;
         // An empty chain or a first node of another type skips the handler.
         if (node != null && node.type == 1003) {
            state.setSlot(node.value, new ValueNode(15, this.sprite));
            // A handler with more than one parameter is not run, because only the sprite is
            // available to bind.
            if (node.next != null) {
               return;
            }

            Run.access$5500(this.run, state, this.arrayRef.target);
            Run.access$3700();
            // A pending event after the handler stops the run, with its coordinates passed to
            // access$5400.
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
