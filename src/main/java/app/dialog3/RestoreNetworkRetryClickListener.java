package app.dialog3;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStateSelectPrinterActivity;

public final class RestoreNetworkRetryClickListener implements View.OnClickListener {
    public final RestoreNetworkStateSelectPrinterActivity activity;

    public RestoreNetworkRetryClickListener(RestoreNetworkStateSelectPrinterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The guide dialog is closed first, then the waiting worker goes on (response 1, next).
        RestoreNetworkStateSelectPrinterActivity activity = this.activity;
        activity.dismissGuideDialog();
        activity.printDataTask.job.setResponse(1);
    }
}
