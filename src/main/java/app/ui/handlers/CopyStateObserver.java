/*
 * Handles a LiveData change for a PrinterConnectActivity chosen by kind. Kind 0 takes a
 * CheckStateEvent for an IJCopyActivity and hands the repository's shouldPromptResolution result
 * to PrinterUrlObserver kind 0, which opens it as a URL. It then acknowledges the settings only
 * when the state is CHECKED. Any other kind ignores the value and retries diagnosis on the
 * SearchPrinterActivity presenter.
 */
package app.ui.handlers;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import app.meta.CheckStateEvent;

public final class CopyStateObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity activity;

    public CopyStateObserver(PrinterConnectActivity printerConnectActivity, int kind) {
        this.kind = kind;
        this.activity = printerConnectActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                CheckStateEvent checkStateEvent = (CheckStateEvent) value;
                IJCopyActivity iJCopyActivity = (IJCopyActivity) this.activity;
                // shouldPromptResolution is read before onSettingsAcknowledged runs, so the value
                // passed on reflects the state before acknowledgement.
                new MutableLiveData<>(iJCopyActivity.viewModel.repository.shouldPromptResolution()).observe(iJCopyActivity, new PrinterUrlObserver(iJCopyActivity, 0));
                if (checkStateEvent.getState() == CheckStateEvent.CheckStateValue.CHECKED) {
                    iJCopyActivity.viewModel.repository.onSettingsAcknowledged();
                    return;
                }
                return;
            default:
                ((SearchPrinterActivity) this.activity).presenter.onRetryDiagnosis();
                return;
        }
    }
}
