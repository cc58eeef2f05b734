/*
 * Handles a click on the second dialog-2 button in the same way as the first, using index 1. It
 * passes 1.0 to access$8600 for an "all" selector, or else options.pick(1) to access$8800, then
 * clears pending state and continues if running.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;

final class Run$52 implements DialogInterface.OnClickListener {
   final Run this$0;

   Run$52(Run run) {
      this.this$0 = run;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.this$0.removeDialog(2);
      if (Run.selector != null) {
         if (Run.selector.isAll()) {
            Run.access$8600(1.0D);
         } else if (Run.options != null) {
            Run.access$8800(Run.options.pick(1));
         }
      }

      // This clear runs whether or not a value was recorded.
      this.this$0.clearPending();
      if (Run.running) {
         this.this$0.startNext();
      }

   }
}
