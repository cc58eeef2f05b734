/*
 * Handles a click on the first dialog-2 button and closes the dialog. The choice becomes 0.0 for
 * access$8600 when the selector is "all", or else options.pick(0) for access$8800. Pending state
 * is then cleared, and startNext runs only if running.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;

final class Run$40 implements DialogInterface.OnClickListener {
   final Run this$0;

   Run$40(Run run) {
      this.this$0 = run;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.this$0.removeDialog(2);
      if (Run.selector != null) {
         if (Run.selector.isAll()) {
            Run.access$8600(0.0D);
         } else if (Run.options != null) {
            Run.access$8800(Run.options.pick(0));
         }
      }

      // Clearing runs even when selector is null, so the prompt is dismissed either way.
      this.this$0.clearPending();
      if (Run.running) {
         this.this$0.startNext();
      }

   }
}
