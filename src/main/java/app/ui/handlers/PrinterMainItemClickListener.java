/*
 * List item click handler that opens settings through PrinterMainActivity.startSettings for any
 * row; position and id are not used, so every row behaves the same.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;

public final class PrinterMainItemClickListener implements AdapterView.OnItemClickListener {
    public final PrinterMainActivity activity;
    public PrinterMainItemClickListener(PrinterMainActivity activity) { this.activity = activity; }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PrinterMainActivity.startSettings(activity);
    }
}
