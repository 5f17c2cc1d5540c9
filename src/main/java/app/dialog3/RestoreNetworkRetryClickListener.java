package app.dialog3;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStateSelectPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStateSelectPrinterActivity.RestoreHolder;

public final class RestoreNetworkRetryClickListener implements View.OnClickListener {
    public final RestoreHolder holder;

    public RestoreNetworkRetryClickListener(RestoreHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The guide dialog is closed first, then the dialog manager resumes what it held pending.
        RestoreNetworkStateSelectPrinterActivity activity = this.holder.activity;
        activity.dismissGuideDialog();
        activity.dialogManager.resumePending();
    }
}
