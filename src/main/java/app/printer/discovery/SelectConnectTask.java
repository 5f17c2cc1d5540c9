/*
 * Connects to a printer's access point by IP address in the background, then updates the selection
 * screen. The caller sets holder and ipAddress before call runs. call dismisses the connecting
 * dialog in every case, then either launches setup after a successful connection or shows the
 * failure dialog.
 */
package app.printer.discovery;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import app.analytics.AnalyticsLogger;
import app.webarchive.BackgroundTaskRunner;
import app.webarchive.SessionHolder.SessionCaptureB;
import app.wifisetup.WifiHelper;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment;

public final class SelectConnectTask extends BackgroundTaskRunner {

    public static final class ConnectCallable implements Callable<Object> {

        public SessionCaptureB holder;

        public String ipAddress;

        @Nullable
        @Override
        public Object call() {
            SessionCaptureB captureB = holder;
            String ipAddress = this.ipAddress;

            SelectFragment fragment;
            if (ipAddress != null) {
                boolean connected = false;
                Context context;

                // A connection is attempted only below Android Q; on newer versions connected
                // stays false and the failure dialog is shown.
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt < Build.VERSION_CODES.Q) {
                    context = MyApplication.getAppContext();
                    WifiHelper helper = new WifiHelper(context, 0, false);
                    // Connection takes two steps, each allowed 30000 ms: connectToNetwork, then
                    // connectAndWait. A failure in either step logs connect_failure_in_app.
                    boolean result = helper.connectToNetwork(30000, ipAddress, null);
                    // If the thread was interrupted after a step, nothing further is tried or
                    // logged, and the attempt counts as failed.
                    if (!Thread.currentThread().isInterrupted()) {
                        if (!result) {
                            AnalyticsLogger.logSetupApConnect("connect_failure_in_app", "top");
                        } else {
                            result = helper.connectAndWait(30000, ipAddress);
                            if (!Thread.currentThread().isInterrupted()) {
                                if (result) {
                                    connected = true;
                                } else {
                                    AnalyticsLogger.logSetupApConnect("connect_failure_in_app", "top");
                                }
                            }
                        }
                    }
                }

                if (connected) {
                    fragment = captureB.session.listener.fragment;
                    fragment.dismissConnectingDialog();
                    AnalyticsLogger.logSetupApConnect("connect_success_in_app", "top");
                    fragment.launchSetupActivity();
                } else {
                    fragment = captureB.session.listener.fragment;
                    fragment.dismissConnectingDialog();
                    fragment.showSetupFailedDialog();
                }
            } else {
                fragment = captureB.session.listener.fragment;
                fragment.dismissConnectingDialog();
                fragment.showSetupFailedDialog();
            }

            return null;
        }
    }
}
