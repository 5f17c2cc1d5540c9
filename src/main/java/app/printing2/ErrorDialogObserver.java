package app.printing2;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;

public final class ErrorDialogObserver implements Observer<Void> {
    public final IJPrintingActivity activity;

    public ErrorDialogObserver(IJPrintingActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Void ignored) {
        // Each emission carries no value and just calls leaveImmediately on the activity.
        IJPrintingActivity.leaveImmediately(this.activity);
    }
}
