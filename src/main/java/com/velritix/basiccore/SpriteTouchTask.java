package com.velritix.basiccore;

final class SpriteTouchTask implements Runnable {
   final Run run;
   final com.velritix.basiccore.engine.Sprite2 sprite;
   final int action;
   final int pointer;
   final double x;
   final double y;

   SpriteTouchTask(Run run, com.velritix.basiccore.engine.Sprite2 sprite, int action, int pointer, double x, double y) {
      this.run = run;
      this.sprite = sprite;
      this.action = action;
      this.pointer = pointer;
      this.x = x;
      this.y = y;
   }

   public final void run() {
      // The handler comes from the sprite's onTouch; no callback runs unless one is set.
      if (this.run.isGraphicsOn() && this.sprite != null && this.sprite.onTouch != null && Run.variableStore != null && Run.running) {
         ExecState state;
         try {
            // Out of memory building the state is reported and the touch callback is dropped.
            state = Run.variableStore.newTable();
         } catch (OutOfMemoryError e) {
            Run.setError(R.string.ERR_OUTOFMEMORY);
            return;
         }

         // bind the arguments to the handler's parameter slots
         ChainNode node = this.sprite.onTouch.chars;
         if (node != null && node.type == 1003) {
            // Five parameters bind in order: sprite (kind 15), action, pointer, x, y; the
            // doubles keep their fraction.
            state.setSlot(node.slot, new ValueNode(15, this.sprite));
            node = node.next;
            if (node != null && node.type == 1003) {
               state.setSlot(node.slot, new NumberValue(false, this.action));
               node = node.next;
               if (node != null && node.type == 1003) {
                  state.setSlot(node.slot, new NumberValue(false, this.pointer));
                  node = node.next;
                  if (node != null && node.type == 1003) {
                     state.setSlot(node.slot, new NumberValue(false, this.x));
                     node = node.next;
                     if (node != null && node.type == 1003) {
                        state.setSlot(node.slot, new NumberValue(false, this.y));
                        // A sixth parameter is a mismatch; fewer than five also leaves the handler
                        // unrun.
                        if (node.next != null) {
                           return;
                        }

                        this.run.callSub(state, this.sprite.onTouch.index, 1003);
                        Run.takeLastObject();
                        // A pending event raised by the touch handler is dispatched and the run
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
