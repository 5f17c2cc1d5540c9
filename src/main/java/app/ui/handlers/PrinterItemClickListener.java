package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;

public final class PrinterItemClickListener implements AdapterView.OnItemClickListener {
    public final PrinterMainActivity activity;

    public PrinterItemClickListener(PrinterMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
        PrinterMainActivity act = this.activity;
        // A tap offers to deselect the image at that position. Long-click does the same.
        PrinterMainActivity.showDeselectDialog(act, position);
    }
}
