/*
 * Click handler that calls PrinterMainActivity.startSettings with the held activity, the same
 * action the list item click handler performs; the clicked view is ignored.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;

public final class PrinterMainCloseClickListener implements View.OnClickListener {
    public final PrinterMainActivity activity;
    public PrinterMainCloseClickListener(PrinterMainActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(View view) {
        PrinterMainActivity.startSettings(activity);
    }
}
