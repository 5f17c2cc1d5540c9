package androidx.appcompat.widget;

import android.net.wifi.WifiNetworkSpecifier;

/** Wi-Fi specifier calls kept out of line for the API level they need. */
public final class WifiSpecifierPassphrase {
    private WifiSpecifierPassphrase() {
    }

    /** Sets the WPA2 passphrase of the network the specifier matches. */
    public static WifiNetworkSpecifier.Builder setWpa2Passphrase(WifiNetworkSpecifier.Builder builder, String passphrase) {
        return builder.setWpa2Passphrase(passphrase);
    }
}
