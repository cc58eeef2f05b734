/*
 * Listens for keys on a dialog and routes them the same way as the view key listener. Back pauses
 * a running game, or stops and finishes a stopped one, unless consumesBack takes it. With no game
 * loaded, Back or Menu opens dialog 4.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class Run$28 implements DialogInterface.OnKeyListener {
   final Run this$0;

   Run$28(Run run) {
      this.this$0 = run;
   }

   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (keyCode == 4) {
         // Only the down action acts. The up event is still consumed so the key does not reach
         // anything else.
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

      this.this$0.showDialog(4);
      return true;
   }
}
