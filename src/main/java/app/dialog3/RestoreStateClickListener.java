package app.dialog3;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStateSelectPrinterActivity;

public final
class RestoreStateClickListener implements View.OnClickListener {
    private final RestoreNetworkStateSelectPrinterActivity.GuideDialogHandler host;

    public RestoreStateClickListener(RestoreNetworkStateSelectPrinterActivity.GuideDialogHandler host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // The guide dialog is dismissed before the outer activity's controller state is moved to
        // 1.
        RestoreNetworkStateSelectPrinterActivity activity = this.host.outer;
        activity.dismissGuideDialog();
        activity.controller.state.set(1);
    }
}
