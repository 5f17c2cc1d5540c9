package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.Context;

import app.printer.ui.UiUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * Tells that no network is connected.
 */
public final class OfflineNotifier {

    public static void notifyOffline() {
        Context context = MyApplication.getAppContext();
        UiUtils.showToast(context, context.getString(R.string.error_please_check_network_status));
    }
}
