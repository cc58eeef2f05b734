/*
 * Listens for keys on a view and routes Back (keycode 4) and Menu (keycode 82). Back pauses a
 * running game or stops and closes a stopped one, unless consumesBack takes it first. Menu, or
 * Back with no game loaded, opens dialog 4.
 */
package com.velritix.basiccore;

import android.view.KeyEvent;
import android.view.View;

final class Run$12 implements View.OnKeyListener {
   final Run this$0;

   Run$12(Run this$0) {
      this.this$0 = this$0;
   }

   public final boolean onKey(View view, int keyCode, KeyEvent event) {
      if (keyCode == 4) {
         // Only ACTION_DOWN (0) acts. The matching up event is still consumed, so Back is never
         // handled twice.
         if (event.getAction() != 0) {
            return true;
         }

         if (this.this$0.consumesBack()) {
            return true;
         }

         if (Run.game != null) {
            if (Run.running) {
               this.this$0.pauseGame();
            } else {
               this.this$0.stopRun();
               this.this$0.finish();
            }

            return true;
         }
      } else if (keyCode != 82 || Run.game != null) {
         return false;
      }

      // Reached for Back with no game loaded, or Menu with no game loaded.
      this.this$0.showDialog(4);
      return true;
   }
}
