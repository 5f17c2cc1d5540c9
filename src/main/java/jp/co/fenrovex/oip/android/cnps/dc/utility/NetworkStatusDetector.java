/*
 * Tracks whether the device has network connectivity and tells a DocumentConverter when that state
 * flips. The constructor takes the starting state from the active network, treating no network as
 * disconnected. It then registers a ConnectivityActionReceiver for connectivity broadcasts.
 * onConnectedChanged ignores reports that match the stored state, so the converter only hears
 * about real changes.
 */
package jp.co.fenrovex.oip.android.cnps.dc.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.fenrovex.oip.android.cnps.dc.common.DocumentConverter;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;

public class NetworkStatusDetector {

  private boolean connected = false;
  private DocumentConverter documentConverter;
  private BroadcastReceiver connectivityActionReceiver;

  public NetworkStatusDetector(final DocumentConverter documentConverter,
      final Context context) {
    this.documentConverter = documentConverter;

    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

    connected = (networkInfo != null && networkInfo.isConnected());

    connectivityActionReceiver = new ConnectivityActionReceiver(this);
    context.registerReceiver(connectivityActionReceiver, new IntentFilter(
        ConnectivityManager.CONNECTIVITY_ACTION));
  }

  private boolean isConnected() {
    return connected;
  }

  final void onConnectedChanged(final boolean connected) {
    // For example, starting connected, a report of true returns here with no callback, while false
    // flips the field and calls onNetworkDisconnected.
    if (connected == this.connected) {
      return;
    }
    this.connected = connected;

    if (connected) {
      CbioLog.outObjectInfo(2, this, "onConnectedChanged", "network connected!");
      documentConverter.onNetworkConnected();
    } else {
      CbioLog.outObjectInfo(2, this, "onConnectedChanged", "network disconnected!");
      documentConverter.onNetworkDisconnected();
    }
  }

}
