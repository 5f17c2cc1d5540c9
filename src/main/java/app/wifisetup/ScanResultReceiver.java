package app.wifisetup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * BroadcastReceiver that captures scan-result availability events and stores
 * the latest results in the given {@link WifiHelper}.
 */
public final class ScanResultReceiver extends BroadcastReceiver {
    public final WifiHelper scanner;

    public ScanResultReceiver(WifiHelper scanner) {
        this.scanner = scanner;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // Android sets this extra to false when the scan failed and the results are stale; those
        // are ignored.
        if (intent.getBooleanExtra("resultsUpdated", false)) {
            final WifiHelper wifiHelper = this.scanner;
            WifiManager wifiManager = wifiHelper.wifiManager;
            // With no WifiManager the earlier results stay in place.
            if (wifiManager != null) {
                wifiHelper.scanResults = wifiManager.getScanResults();
            }
        }
    }
}
