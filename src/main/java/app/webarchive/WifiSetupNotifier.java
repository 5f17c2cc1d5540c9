/*
 * For action 1, calls NetworkHelper's releaseWifi with the tag setup_via_wifi; any other action
 * does nothing.
 */
package app.webarchive;

import android.content.Context;

import androidx.annotation.WorkerThread;

import app.tasks3.NetworkHelper;

public final class WifiSetupNotifier {
    public static final WifiSetupNotifier INSTANCE = new WifiSetupNotifier();
    @WorkerThread
    public final void sendSetupEvent(int action) {
        if (action == 1) {
            Context context = NetworkHelper.appContext;
            NetworkHelper.INSTANCE.releaseWifi("setup_via_wifi");
        }
    }
}
