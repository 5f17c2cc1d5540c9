/*
 * On API 29 and later, asks the system for one Wi-Fi network by exact SSID and an optional WPA2
 * passphrase, and later releases that request. Both methods share one static callback and the
 * requested flag, so at most one request is held at a time. releaseWifiNetwork does nothing unless
 * requestWifiNetwork has registered a request, and earlier API levels make both methods return at
 * once.
 */
package app.wifisetup;

import app.wifidirect.P2pChannelHolder;

import app.printer3.ApiCompatUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.WifiSpecifierPassphrase;

public final class WifiNetworkRequester {

    public static void requestWifiNetwork(@NonNull Context context, @NonNull String networkName, @Nullable String netPass) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }

        // An open channel held by P2pChannelHolder is closed, reset through the holder with this
        // context, and cleared before the request is made.
        P2pChannelHolder holder = P2pChannelHolder.instance;

        if (holder.channel != null) {
            holder.channel.close();
            holder.resetChannel(context);
            holder.channel = null;
        }

        WifiNetworkSpecifier.Builder specifierBuilder = ApiCompatUtils.newWifiSpecifierBuilder();

        // Pattern type 0 is PatternMatcher.PATTERN_LITERAL, so only an SSID exactly equal to
        // networkName matches.
        PatternMatcher patternMatcher = new PatternMatcher(networkName, 0);

        WifiCompat.applySsidPattern(specifierBuilder, patternMatcher);

        // Without a passphrase no security is set on the specifier, so it asks for an open
        // network.
        if (netPass != null) {
            WifiSpecifierPassphrase.setWpa2Passphrase(specifierBuilder, netPass);
        }

        WifiNetworkSpecifier specifier = specifierBuilder.build();

        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Removing the INTERNET capability lets a local network without internet access satisfy
        // the request.
        requestBuilder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        requestBuilder.setNetworkSpecifier(specifier);

        NetworkRequest request = requestBuilder.build();

        ConnectivityManager manager = null;
        if (Build.VERSION.SDK_INT >= 29) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        WifiNetworkCallback callback = null;
        if (Build.VERSION.SDK_INT >= 29) {
            // Created lazily and reused, since the same instance must be passed to
            // unregisterNetworkCallback.
            if (networkCallback == null) {
                networkCallback = new WifiNetworkCallback();
            }
            callback = networkCallback;
        }

        if (manager != null && callback != null) {
            // A request still held with the same callback is unregistered first, as one callback
            // cannot be registered twice.
            if (requested) {
                manager.unregisterNetworkCallback(callback);
            }
            requested = true;
            // The 30 * 1000 argument gives the system 30 s to find the network before the request
            // ends as unavailable.
            manager.requestNetwork(request, callback, 30 * 1000);
        }
    }

    public static void releaseWifiNetwork(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }

        if (!requested) {
            return;
        }

        ConnectivityManager manager = null;
        if (Build.VERSION.SDK_INT >= 29) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        WifiNetworkCallback callback = null;
        if (Build.VERSION.SDK_INT >= 29) {
            if (networkCallback == null) {
                networkCallback = new WifiNetworkCallback();
            }
            callback = networkCallback;
        }

        if (manager != null && callback != null) {
            // The flag is cleared before unregistering, and unregistering the callback also
            // withdraws its network request.
            requested = false;
            manager.unregisterNetworkCallback(callback);
        }
    }

    /**
     * True from requestWifiNetwork until releaseWifiNetwork; shared by both methods.
     */
    public static boolean requested;

    public static WifiNetworkCallback networkCallback;
}
