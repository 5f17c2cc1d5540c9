/*
 * Long-press handler that opens the deselect dialog for the position of the pressed row.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;

public final class PrinterMainItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final PrinterMainActivity activity;
    public PrinterMainItemLongClickListener(PrinterMainActivity activity) { this.activity = activity; }
    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PrinterMainActivity.showDeselectDialog(activity, position);
        // Returning true consumes the long press, so the AdapterView does not also fire an item
        // click for it.
        return true;
    }
}
