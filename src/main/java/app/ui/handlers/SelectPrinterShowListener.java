/*
 * Runs when the dialog appears and looks up three TextViews by id in the activity's errorDialog.
 * The lookup happens in onShow because an AlertDialog builds its views when it is first shown, so
 * findViewById called earlier can return null. A view with one of these ids that is not a TextView
 * throws ClassCastException.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.TextView;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStateSelectPrinterActivity;

public final class SelectPrinterShowListener implements DialogInterface.OnShowListener {
    public final RestoreNetworkStateSelectPrinterActivity activity;

    public SelectPrinterShowListener(RestoreNetworkStateSelectPrinterActivity restoreNetworkStateSelectPrinterActivity) {
        this.activity = restoreNetworkStateSelectPrinterActivity;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        RestoreNetworkStateSelectPrinterActivity restoreNetworkStateSelectPrinterActivity = this.activity;
        TextView textView = (TextView) restoreNetworkStateSelectPrinterActivity.errorDialog.findViewById(R.id.text_view_6da);
        TextView textView2 = (TextView) restoreNetworkStateSelectPrinterActivity.errorDialog.findViewById(R.id.text_view2);
        TextView textView3 = (TextView) restoreNetworkStateSelectPrinterActivity.errorDialog.findViewById(R.id.text_view3);
    }
}
