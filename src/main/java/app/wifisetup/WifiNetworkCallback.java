/*
 * Empty NetworkCallback subclass, shared by the Wi-Fi network requests.
 */
package app.wifisetup;

import android.net.ConnectivityManager;

public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
}
