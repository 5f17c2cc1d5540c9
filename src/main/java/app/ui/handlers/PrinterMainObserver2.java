/*
 * Reacts to LiveData changes for one of two printer screens, chosen by the mode given at
 * construction.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import app.meta.CheckStateEvent;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class PrinterMainObserver2 implements Observer {
    public final PrinterConnectActivity activity;
    public final int mode;

    public PrinterMainObserver2(PrinterConnectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        PrinterConnectActivity printerConnectActivity = activity;
        // The activity and the emitted value are cast by mode, so mode 0 needs a
        // PrinterMainActivity emitting CheckStateEvent and any other mode needs a
        // SearchPrinterActivity; a mismatch throws ClassCastException.
        switch (mode) {
            case 0:
                CheckStateEvent checkStateEvent = (CheckStateEvent) o;
                int zeroValue = PrinterMainActivity.zeroValue;
                PrinterMainActivity printerMainActivity = (PrinterMainActivity) printerConnectActivity;
                // Only the CHECKED state acknowledges the paper settings; other states do nothing.
                if (checkStateEvent.getState() == CheckStateEvent.CheckStateValue.CHECKED) {
                    printerMainActivity.viewModel.paperSettingService.onSettingsAcknowledged();
                }
                break;
            default:
                SearchPrinterActivity searchPrinterActivity = (SearchPrinterActivity) printerConnectActivity;
                // The emitted value is ignored here, and the presenter always receives -2 as the
                // selected mode.
                searchPrinterActivity.presenter.onSelectMode(-2);
                break;
        }
    }
}
