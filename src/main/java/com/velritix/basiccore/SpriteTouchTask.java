package com.velritix.basiccore;

final class SpriteTouchTask implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.Sprite2 sprite;
   final int index1;
   final int index2;
   final double value1;
   final double value2;

   SpriteTouchTask(Run run, com.velritix.basiccore.engine.Sprite2 sprite, int index1, int index2, double value1, double value2) {
      this.run = run;
      this.sprite = sprite;
      this.index1 = index1;
      this.index2 = index2;
      this.value1 = value1;
      this.value2 = value2;
   }

   public final void run() {
      // The handler comes from the sprite's onSpawn; no callback runs unless one is set.
      if (this.run.isGraphicsOn() && this.sprite != null && this.sprite.onSpawn != null && Run.variableStore != null && Run.running) {
         ExecState state;
         try {
            // Out of memory building the state is reported and the spawn callback is dropped.
            state = Run.variableStore.newTable();
         } catch (OutOfMemoryError e) {
            Run.setError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the arguments to the handler's parameter slots
         ChainNode node = this.sprite.onSpawn.chars;
         if (node != null && node.type == 1003) {
            // Five parameters bind in order: sprite (kind 15), index1, index2, value1, value2; the
            // doubles keep their fraction.
            state.setSlot(node.slot, new ValueNode(15, this.sprite));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.slot, new NumberValue(false, this.index1));
               node = node.next;
               if (node != null && node.type == 1003) {
                  state.setSlot(node.slot, new NumberValue(false, this.index2));
                  node = node.next;
                  if (node != null && node.type == 1003) {
                     state.setSlot(node.slot, new NumberValue(false, this.value1));
                     node = node.next;
                     if (node != null && node.type == 1003) {
                        state.setSlot(node.slot, new NumberValue(false, this.value2));
                        // A sixth parameter is a mismatch; fewer than five also leaves the handler
                        // unrun.
                        if (node.next != null) {
                           return;
                        }

                        this.run.callSub(state, this.sprite.onSpawn.index, 1003);
                        Run.takeLastObject();
                        // A pending event raised by the spawn handler is dispatched and the run
                        // stops.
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
         }
      }
   }
}
