package jp.co.fenrovex.oip.android.cnps.dc.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 接続状態変化の受信.
 * <p>
 * Reads the active network as NetworkStatusDetector does at its start and hands the state to it.
 */
class ConnectivityActionReceiver extends BroadcastReceiver {

    private final NetworkStatusDetector mDetector;

    ConnectivityActionReceiver(final NetworkStatusDetector detector) {
        mDetector = detector;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        mDetector.onConnectedChanged(networkInfo != null && networkInfo.isConnected());
    }
}
