/*
 * Joins the phone to the printer's access point and then reads the printer's device ID. On Android
 * Q and later it works through the callback handler and the network request API, blocking the
 * setup thread on the controller's latch between steps until releaseLatch is called; older
 * versions use the blocking ApConnector. The result goes out as msg_status: 0 once connected, -1
 * when the SSID still does not match or the connector returns -2, and 2 on interruption or any
 * other connector result.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

import app.net.NetworkBinder;
import app.net.NetworkUtils;
import app.tasks3.ColorStringAppender;
import app.tasks3.NetworkHelper;
import app.wifisetup.WifiNetworkRequester;

public final class ConnectSetupAction implements SetupController.SetupAction {
    public final SetupController controller;
    public final ApInfo apInfo;

    public ConnectSetupAction(final SetupController controller, final ApInfo apInfo) {
        this.controller = controller;
        this.apInfo = apInfo;
    }

    @Override
    public Bundle execute() {
        final Bundle data = new Bundle();
        // If the current SSID already matches, no connection is made and the device ID is fetched
        // at once.
        final boolean alreadyOnPrinterNW = NetworkUtils.ssidMatches(NetworkUtils.getWifiSsid(controller.context), apInfo.ssid);
        if (alreadyOnPrinterNW) {
            SetupController.fetchDeviceId(controller);
            data.putInt("msg_status", 0);
            return data;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Each wait creates a fresh latch before its message is sent, so a quick releaseLatch
            // counts down this latch and not a spent one that would leave await blocked.
            controller.latch = new CountDownLatch(1);
            final Message msg1 = new Message();
            msg1.what = 10;
            msg1.obj = apInfo.ssid;
            controller.callbackHandler.sendMessage(msg1);
            try {
                controller.latch.await();
            } catch (InterruptedException e1) {
                // No network has been requested yet, so there is nothing to release.
                data.putInt("msg_status", 2);
                return data;
            }

            controller.latch = new CountDownLatch(1);
            WifiNetworkRequester.requestWifiNetwork(controller.context, apInfo.ssid, apInfo.password);
            try {
                controller.latch.await();
            } catch (InterruptedException e1) {
                // Once the network is requested, every failure path releases it.
                WifiNetworkRequester.releaseWifiNetwork(controller.context);
                data.putInt("msg_status", 2);
                return data;
            }
            // When params.kind is 0 on Android S and later, the process is bound to a chosen
            // network, but only when more than one network exists and the device supports
            // concurrent local-only connections.
            if (controller.params.kind == 0) {
                final ColorStringAppender spa = NetworkHelper.state;
                final Context ctx = NetworkHelper.appContext;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                    final WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    final Network[] allNetworks = cm.getAllNetworks();
                    // bind to the printer network when it can run beside another connection
                    if (allNetworks.length > 1 && wm.isStaConcurrencyForLocalOnlyConnectionsSupported()) {
                        final Network network = NetworkBinder.getState(spa, ctx).selectNetwork(allNetworks, cm);
                        NetworkBinder.getState(spa, ctx).bindProcess(network, ctx);
                    }
                }
            }
            // If the SSID still differs, message 13 hands control to the callback side and the
            // SSID is checked again after the latch is released; a second mismatch releases the
            // network and gives -1.
            if (!NetworkUtils.ssidMatches(NetworkUtils.getWifiSsid(controller.context), apInfo.ssid)) {
                final Message msg2 = new Message();
                msg2.what = 13;
                msg2.obj = apInfo.ssid;
                controller.latch = new CountDownLatch(1);
                controller.callbackHandler.sendMessage(msg2);

                try {
                    controller.latch.await();
                } catch (InterruptedException e1) {
                    WifiNetworkRequester.releaseWifiNetwork(controller.context);
                    data.putInt("msg_status", 2);
                    return data;
                }

                if (!NetworkUtils.ssidMatches(NetworkUtils.getWifiSsid(controller.context), apInfo.ssid)) {
                    WifiNetworkRequester.releaseWifiNetwork(controller.context);
                    data.putInt("msg_status", -1);
                } else {
                    data.putInt("msg_status", 0);
                }
            } else {
                data.putInt("msg_status", 0);
            }
        } else {
            // Connector status -2 maps to -1, 1 maps to 0, and any other value maps to 2.
            final int status = controller.wifiConnector.connect(apInfo.ssid, apInfo.password);
            switch (status) {
                case -2:
                    data.putInt("msg_status", -1);
                    break;
                case 1:
                    data.putInt("msg_status", 0);
                    break;
                default:
                    data.putInt("msg_status", 2);
                    break;
            }
        }
        // Only status 0 leads on to fetching the device ID, which blocks this thread until it
        // finishes.
        if (data.getInt("msg_status", -1) == 0) {
            SetupController.fetchDeviceId(controller);
        }

        return data;
    }
}
