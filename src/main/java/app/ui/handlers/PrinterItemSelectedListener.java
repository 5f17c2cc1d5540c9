/*
 * Records the position of the currently selected list item in the main activity's scrollPosition.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;

public final class PrinterItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final PrinterMainActivity activity;

    public PrinterItemSelectedListener(PrinterMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        PrinterMainActivity act = this.activity;
        act.scrollPosition = position;
    }

    /**
     * When the selection clears, scrollPosition keeps the last position that was selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }
}
