package com.velritix.basiccore;

final class SpriteCallbackTask implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.Sprite2 sprite;
   final ArrayRef arrayRef;

   SpriteCallbackTask(Run run, com.velritix.basiccore.engine.Sprite2 sprite, ArrayRef arrayRef) {
      this.run = run;
      this.sprite = sprite;
      this.arrayRef = arrayRef;
   }

   public final void run() {
      // Runs a one-parameter sprite handler only while the activity is active and the run
      // continues.
      if (this.run.isGraphicsOn() && this.sprite != null && this.arrayRef != null && Run.variableStore != null && Run.running) {
         ExecState state;
         try {
            // Out of memory building the state is reported and the callback is dropped.
            state = Run.variableStore.newTable();
         } catch (OutOfMemoryError e) {
            Run.setError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the argument to the handler's parameter slot
         ChainNode node = this.arrayRef.chars;
         if (node != null && node.type == 1003) {
            state.setSlot(node.slot, new ValueNode(15, this.sprite));
            // More than one declared parameter means a mismatched handler, which is not run.
            if (node.next != null) {
               return;
            }

            this.run.callSub(state, this.arrayRef.index, 1003);
            Run.takeLastObject();
            // A pending event raised by the handler is dispatched, then the run stops.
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
