/*
 * Listens for keys on a dialog. Back pauses or ends a loaded game, unless consumesBack takes it.
 * Unlike the other key listeners, Back with no game loaded is always consumed, and it opens dialog
 * 4 only when menuOpen is false.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class Run$74 implements DialogInterface.OnKeyListener {
   final Run this$0;

   Run$74(Run run) {
      this.this$0 = run;
   }

   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (keyCode == 4) {
         // The up action is swallowed so only the down event acts.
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

         // Checking menuOpen keeps a second dialog 4 from opening on top of an open menu.
         if (!Run.menuOpen) {
            this.this$0.showDialog(4);
         }

         return true;
      } else {
         // Menu opens the menu only when no game is loaded. Any other key is left unconsumed.
         if (keyCode == 82 && Run.game == null) {
            this.this$0.showDialog(4);
            return true;
         }

         return false;
      }
   }
}
