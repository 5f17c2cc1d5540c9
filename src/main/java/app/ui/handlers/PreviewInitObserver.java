/*
 * Ignores the delivered value and, on each change, wraps the use case's shouldPromptResolution
 * result in a new MutableLiveData. That LiveData is observed by ProgressDialogObserver kind 0,
 * which opens the value as a URI in the activity's imageLoader once the activity is at least
 * started.
 */
package app.ui.handlers;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrintPreviewActivity;

public final class PreviewInitObserver implements Observer {
    public final PrintPreviewActivity activity;

    public PreviewInitObserver(PrintPreviewActivity printPreviewActivity) {
        this.activity = printPreviewActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        PrintPreviewActivity printPreviewActivity = this.activity;
        new MutableLiveData<>(printPreviewActivity.viewModel.useCase.shouldPromptResolution()).observe(printPreviewActivity, new ProgressDialogObserver(printPreviewActivity, 0));
    }
}
