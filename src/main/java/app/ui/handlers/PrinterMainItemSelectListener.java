package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;

public final class PrinterMainItemSelectListener implements AdapterView.OnItemClickListener {
    public final PrinterMainActivity activity;
    public PrinterMainItemSelectListener(PrinterMainActivity activity) { this.activity = activity; }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped row position to showDeselectDialog; long clicks use the same call.
        PrinterMainActivity.showDeselectDialog(activity, position);
    }
}
