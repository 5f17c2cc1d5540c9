/*
 * Completion handler that disables the complete button so later taps do nothing, then finishes the
 * activity.
 */
package app.printing2;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;

public final class FinishClickListener implements View.OnClickListener {
    public final IJPrintingActivity activity;

    public FinishClickListener(IJPrintingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        IJPrintingActivity printingActivity = this.activity;
        printingActivity.completeButton.setEnabled(false);
        printingActivity.finish();
    }
}
