/*
 * Handles a LiveData change by kind. Kind 0 takes a CheckStateEvent for a PrintPreviewActivity and
 * calls onSettingsAcknowledged on its use case only for the CHECKED state; any other state is
 * ignored. Any other kind logs a failed contents-size fetch for a SmartGettingStartFragment's
 * printer, with the value as a string detail.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import app.analytics.AnalyticsLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrintPreviewActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;
import app.meta.CheckStateEvent;

public final class PreviewFailureObserver implements Observer {
    public final int kind;
    public final Object target;

    public PreviewFailureObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        Object owner = this.target;
        switch (this.kind) {
            case 0:
                CheckStateEvent checkStateEvent = (CheckStateEvent) value;
                int requestCode = PrintPreviewActivity.REQUEST_CODE;
                PrintPreviewActivity printPreviewActivity = (PrintPreviewActivity) owner;
                printPreviewActivity.getClass();
                if (checkStateEvent.getState() == CheckStateEvent.CheckStateValue.CHECKED) {
                    printPreviewActivity.viewModel.useCase.onSettingsAcknowledged();
                    return;
                }
                return;
            default:
                // The value must be a String or null; any other type throws ClassCastException.
                AnalyticsLogger.logSgsContentsSizeFetch(((SmartGettingStartFragment) owner).printer, "failure", (String) value);
                return;
        }
    }
}
