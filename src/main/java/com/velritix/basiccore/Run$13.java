/*
 * Calls the pending call's handler with two integer arguments. It builds a fresh ExecState, binds
 * valueA and valueB to the first two chain nodes, and runs the target only when the chain has
 * exactly two nodes of type 1003.
 */
package com.velritix.basiccore;

final class Run$13 implements Runnable {
   final Run this$0;
   /**
    * Captured when the runnable is created. Both are wrapped as NumberValue with false as the
    * first argument.
    */
   final int val$valueA;
   final int val$valueB;

   Run$13(Run this$0, int valueA, int valueB) {
      this.this$0 = this$0;
      this.val$valueA = valueA;
      this.val$valueB = valueB;
   }

   public final void run() {
      if (Run.pendingCall != null && Run.stateProvider != null && Run.running) {
         ExecState state;
         try {
            state = Run.stateProvider.createState();
         } catch (OutOfMemoryError e) {
            Run.reportError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the arguments to the handler's parameter slots
         ChainNode node = Run.pendingCall.chain;
         // Example: a chain of two 1003 nodes gets valueA in the first slot and valueB in the
         // second. A chain of one node, or a node of another type, exits without running the
         // handler.
         if (node != null && node.type == 1003) {
            state.setSlot(node.value, new NumberValue(false, this.val$valueA));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.value, new NumberValue(false, this.val$valueB));
               // A third parameter would be left unbound, so the handler is not run.
               if (node.next != null) {
                  return;
               }

               // The handler runs only after both slots are filled.
               Run.access$5500(this.this$0, state, Run.pendingCall.target);
               Run.access$3700();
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
}
