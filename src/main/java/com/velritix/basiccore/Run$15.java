package com.velritix.basiccore;

final class Run$15 implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.Sprite2 sprite;
   final ArrayRef arrayRef;
   final int value;

   Run$15(Run run, com.velritix.basiccore.engine.Sprite2 sprite, ArrayRef arrayRef, int value) {
      this.run = run;
      this.sprite = sprite;
      this.arrayRef = arrayRef;
      this.value = value;
   }

   public final void run() {
      // Skipped when the activity is inactive, the sprite or handler reference is null, or the run
      // has stopped.
      if (this.run.isActive() && this.sprite != null && this.arrayRef != null && Run.stateProvider != null && Run.running) {
         ExecState state;
         try {
            // Fresh state per callback; out of memory is reported instead of propagating.
            state = Run.stateProvider.createState();
         } catch (OutOfMemoryError e) {
            Run.reportError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the arguments to the handler's parameter slots
         ChainNode node = this.arrayRef.chain;
         if (node != null && node.type == 1003) {
            // First parameter receives the sprite wrapped as value kind 15, second receives the
            // integer.
            state.setSlot(node.value, new ValueNode(15, this.sprite));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.value, new NumberValue(false, this.value));
               // The handler must declare exactly two parameters; any other count leaves it unrun.
               if (node.next != null) {
                  return;
               }

               Run.access$5500(this.run, state, this.arrayRef.target);
               Run.access$3700();
               // Pending event takes priority: dispatch it and stop instead of advancing.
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
