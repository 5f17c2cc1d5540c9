/*
 * Reacts to a LiveData event that carries no data in one of two ways chosen by kind, and casts the
 * stored activity to the type that kind expects.
 */
package app.ui.handlers;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.viewmodel2.PrinterMainViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class ActivityStateObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity activity;

    public ActivityStateObserver(PrinterConnectActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        int cur = this.kind;
        Void index = (Void) object;
        switch (cur) {
            case 0:
                PrinterMainActivity act = (PrinterMainActivity) this.activity;
                PrinterMainViewModel viewModel = act.viewModel;
                // The prompt result is wrapped in a new LiveData and observed by
                // PrinterStatusObserver kind 0, which treats it as a URL string and opens it in
                // the browser once the activity is at least started. Each event adds a fresh
                // LiveData and a fresh observer.
                Object data = viewModel.paperSettingService.shouldPromptResolution();
                MutableLiveData<Object> liveData = new MutableLiveData<>(data);
                PrinterStatusObserver printerStatusObserver = new PrinterStatusObserver(act, 0);
                liveData.observe(act, printerStatusObserver);
                break;
            default:
                SearchPrinterActivity searchAct = (SearchPrinterActivity) this.activity;
                searchAct.presenter.onShowApSetup();
                break;
        }
    }
}
