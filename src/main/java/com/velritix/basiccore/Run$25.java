package com.velritix.basiccore;

final class Run$25 implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.TextBlock text;
   final ArrayRef arrayRef;
   final int value;

   Run$25(Run run, com.velritix.basiccore.engine.TextBlock text, ArrayRef arrayRef, int value) {
      this.run = run;
      this.text = text;
      this.arrayRef = arrayRef;
      this.value = value;
   }

   public final void run() {
      // Text-block handler; skipped when inactive, stopped, or a reference is null.
      if (this.run.isActive() && this.text != null && this.arrayRef != null && Run.stateProvider != null && Run.running) {
         ExecState state;
         try {
            // Out of memory is reported and the callback is dropped.
            state = Run.stateProvider.createState();
         } catch (OutOfMemoryError e) {
            Run.reportError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the arguments to the handler's parameter slots
         ChainNode node = this.arrayRef.chain;
         if (node != null && node.type == 1003) {
            // Text block binds as value kind 17 rather than the sprite kind 15, then the integer.
            state.setSlot(node.value, new ValueNode(17, this.text));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.value, new NumberValue(false, this.value));
               // Exactly two parameters are required; otherwise the handler is not run.
               if (node.next != null) {
                  return;
               }

               Run.access$5500(this.run, state, this.arrayRef.target);
               Run.access$3700();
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
