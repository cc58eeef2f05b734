/*
 * Handles a tap on the list in dialog 3 and closes the dialog. The tapped position goes to
 * access$8600 for an "all" selector, or otherwise through options.pick to access$8800. Unlike the
 * button handlers, it does not call clearPending before continuing.
 */
package com.velritix.basiccore;

import android.view.View;
import android.widget.AdapterView;

final class Run$75 implements AdapterView.OnItemClickListener {
   final Run this$0;

   Run$75(Run run) {
      this.this$0 = run;
   }

   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      this.this$0.removeDialog(3);
      if (Run.selector != null) {
         if (Run.selector.isAll()) {
            // position is widened from int to double for access$8600. For example, row 3 becomes
            // 3.0.
            Run.access$8600(position);
         } else if (Run.options != null) {
            Run.access$8800(Run.options.pick(position));
         }
      }

      // Execution resumes only if the run is still going.
      if (Run.running) {
         this.this$0.startNext();
      }

   }
}
