package arc.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class AccessPointAdapter {
    /** The gateway address of the active network's default route, or null. */
    public static String getGatewayAddress() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        if (properties == null) {
            return null;
        }
        for (RouteInfo route : properties.getRoutes()) {
            if (route.isDefaultRoute() && route.getGateway() != null) {
                return route.getGateway().getHostAddress();
            }
        }
        return null;
    }
}
