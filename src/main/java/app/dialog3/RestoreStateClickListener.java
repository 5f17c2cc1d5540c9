/*
 * Click handler bound to a RestoreNetworkStateSelectPrinterActivity; it acts only through that
 * host's dismissGuideDialog method and the job of its printDataTask, reaching into the activity's
 * fields directly.
 */
package app.dialog3;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStateSelectPrinterActivity;

public final
class RestoreStateClickListener implements View.OnClickListener {
    private final RestoreNetworkStateSelectPrinterActivity host;

    public RestoreStateClickListener(RestoreNetworkStateSelectPrinterActivity host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // The guide dialog is dismissed before the waiting worker is answered with cancel (8).
        RestoreNetworkStateSelectPrinterActivity activity = this.host;
        activity.dismissGuideDialog();
        activity.printDataTask.job.setResponse(8);
    }
}
