/*
 * Runs the handler in arrayRef with a sprite and an integer as arguments, if the activity is
 * active and the run is going. The sprite is wrapped as a type-15 ValueNode in the first 1003 slot
 * and the integer as a NumberValue in the second. The target runs only when the chain has exactly
 * these two nodes, and it then stops on a pending event or advances.
 */
package com.velritix.basiccore;

final class Run$19 implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.Sprite2 sprite;
   final ArrayRef arrayRef;
   final int value;

   Run$19(Run run, com.velritix.basiccore.engine.Sprite2 sprite, ArrayRef arrayRef, int value) {
      this.run = run;
      this.sprite = sprite;
      this.arrayRef = arrayRef;
      this.value = value;
   }

   public final void run() {
      // Any missing sprite, handler or state provider, or a stopped run, drops the callback
      // silently.
      if (this.run.isActive() && this.sprite != null && this.arrayRef != null && Run.stateProvider != null && Run.running) {
         ExecState state;
         try {
            state = Run.stateProvider.createState();
         } catch (OutOfMemoryError e) {
            Run.reportError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the arguments to the handler's parameter slots
         ChainNode node = this.arrayRef.chain;
         // Example: chain [1003 a, 1003 b] gets the sprite in a and value in b. [1003 a] alone, or
         // a third node, returns without running anything.
         if (node != null && node.type == 1003) {
            state.setSlot(node.value, new ValueNode(15, this.sprite));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.value, new NumberValue(false, this.value));
               // More than two parameters cannot be filled, so the handler is skipped.
               if (node.next != null) {
                  return;
               }

               Run.access$5500(this.run, state, this.arrayRef.target);
               Run.access$3700();
               // After the handler, a waiting event goes to access$5400 with eventX/eventY/eventZ
               // and the run stops. Otherwise it advances.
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
