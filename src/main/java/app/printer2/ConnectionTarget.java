/*
 * Pairs a printer with the connection type read once at construction, and posts to a fixed CGI
 * path on a given IP address over HTTPS. For connection type 2 the post goes out directly; for any
 * other type a Wi-Fi request is held under one tag around the post and released in finally.
 */
package app.printer2;

import androidx.annotation.NonNull;

import app.tasks3.NetworkHelper;
import app.wifi.HttpsPoster;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class ConnectionTarget {
    public final PrinterDevice printer;
    public final int connectionType;

    public ConnectionTarget(@NonNull PrinterDevice printer) {
        this.printer = printer;
        this.connectionType = printer.getConnectionType();
    }

    public static void requestIpAddress(ConnectionTarget target, String ipaddr) {
        // A null address sends nothing, and every failure of the post is swallowed, so callers get
        // no result.
        if (ipaddr == null) {
            return;
        }
        String url = "https://" + ipaddr + "/special/option/cmbflh.cgi";
        HttpsPoster poster = new HttpsPoster();
        if (target.connectionType == 2) {
            try {
                poster.post(0, url, null);
            } catch (Exception e) {
                //no-op
            }
        } else {
            try {
                NetworkHelper.INSTANCE.requestWifi("resolve_ip_via_wifi");
                try {
                    poster.post(0, url, null);
                } catch (Exception e) {
                    //no-op
                } finally {
                    NetworkHelper.INSTANCE.releaseWifi("resolve_ip_via_wifi");
                }
            } catch (Exception e) {
                //no-op
            }

        }
    }
}
