/*
 * Long-pressing a list item asks the main activity to show its deselect dialog for that position.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;

public final class PrinterItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final PrinterMainActivity activity;

    public PrinterItemLongClickListener(PrinterMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long l) {
        PrinterMainActivity act = this.activity;
        PrinterMainActivity.showDeselectDialog(act, position);
        // Returning true consumes the long press, so the list does not also deliver a normal click
        // for it.
        return true;
    }
}
