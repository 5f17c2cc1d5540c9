package androidx.appcompat.widget;

import android.net.wifi.WifiNetworkSpecifier;

/** Wi-Fi specifier calls kept out of line for the API level they need. */
public final class WifiSpecifierSsid {
    private WifiSpecifierSsid() {
    }

    /** Sets the SSID the specifier matches. */
    public static WifiNetworkSpecifier.Builder setSsid(WifiNetworkSpecifier.Builder builder, String ssid) {
        return builder.setSsid(ssid);
    }
}
