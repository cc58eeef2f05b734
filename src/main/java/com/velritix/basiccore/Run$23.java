/*
 * Handles taps on the list in dialog 4, closing the dialog first. Item 0 stops the run, passes
 * exitTarget to access$5600 and finishes; item 1 stops, resets and restarts the game; item 2 stops
 * and finishes. Any other position only removes the dialog.
 */
package com.velritix.basiccore;

import android.view.View;
import android.widget.AdapterView;

final class Run$23 implements AdapterView.OnItemClickListener {
   final Run this$0;

   Run$23(Run run) {
      this.this$0 = run;
   }

   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      this.this$0.removeDialog(4);
      switch (position) {
         case 0:
            // stopRun comes before access$5600, so exitTarget is used with the run already
            // stopped.
            this.this$0.stopRun();
            Run.access$5600(this.this$0, Run.exitTarget);
            this.this$0.finish();
            break;
         case 1:
            this.this$0.stopRun();
            // resetGame runs before restartGame, which then starts from the reset state.
            Run.resetGame();
            this.this$0.restartGame();
            return;
         case 2:
            this.this$0.stopRun();
            this.this$0.finish();
      }

   }
}
