/*
 * Decides what happens after a printer connection check completes, and posts the resulting UI work
 * to the supplied Handler. onResult shows an error dialog when the check yields no PrinterDevice.
 * When no infrastructure guide is needed, it runs the navigation callback. Otherwise it replaces
 * the activity's pausedDialog with a yes/no guide dialog whose buttons are InfraGuideYesListener
 * and InfraGuideNoListener. isNavigationNeeded makes that choice from the printer's handover
 * state, its connection type and the SSID the device is currently on.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import arc.network.ArcSystemUtils;

import android.os.Handler;

import accesspoint.ApPrefixes;
import app.dialog.AlertDialogBuilder;
import app.analytics.AnalyticsLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.Printer;
import wifisetup.WifiUtil;

public final class ConnectionCheckCallback implements PrinterConnectActivity.ConnectionCallback {
    /**
     * Host for the connection-check error dialog; the infrastructure guide dialog uses activity
     * instead.
     */
    public final PrinterConnectActivity dialogActivity;
    public final PrinterConnectActivity.ActionCallback navigationCallback;
    public final Handler handler;
    /**
     * Passed to InfraGuideYesListener as its retry flag; when false, it also skips the SSID test
     * in isNavigationNeeded.
     */
    public final boolean requireInfraCheck;
    public final PrinterDevice printer;
    /**
     * Holds the guide dialog in its pausedDialog field and is handed to InfraGuideYesListener to
     * start setup.
     */
    public final PrinterConnectActivity activity;
    /**
     * Passed to InfraGuideYesListener as its requestCode; a value of 5 also logs an analytics
     * event when the guide is shown.
     */
    public final int resultCode;
    public final boolean isHandoverMode;

    public ConnectionCheckCallback(PrinterConnectActivity printerConnectActivity, PrinterDevice networkPrinter, boolean requireInfraCheck, boolean isHandoverMode, Handler handler, PrinterConnectActivity.ActionCallback actionCallback, int resultCode, PrinterConnectActivity dialogActivity) {
        this.activity = printerConnectActivity;
        this.printer = networkPrinter;
        this.requireInfraCheck = requireInfraCheck;
        this.isHandoverMode = isHandoverMode;
        this.handler = handler;
        this.navigationCallback = actionCallback;
        this.resultCode = resultCode;
        this.dialogActivity = dialogActivity;
    }

    @Override
    public final void onResult(Printer checkedPrinter) {
        // Any result other than a PrinterDevice, including null, is treated as a failed check,
        // and the flow does not continue.
        if (!(checkedPrinter instanceof PrinterDevice)) {
            // The error dialog is posted to handler, like each UI step in this method, rather than
            // built on the calling thread.
            this.handler.post(new Runnable() {
                public void run() {
                    new AlertDialogBuilder(dialogActivity).setMessage(R.string.msg_error_of_connection_check).setPositiveButton(R.string.str_ok_button, null).show();
                }
            });
            return;
        }
        // When no guide is needed, the flow continues straight through navigationCallback with no
        // dialog.
        if (!isNavigationNeeded()) {
            this.handler.post(new Runnable() {
                public void run() {
                    navigationCallback.dispatch();
                }
            });
        } else {
            this.handler.post(new Runnable() {
                public void run() {
                    PrinterConnectActivity activity = ConnectionCheckCallback.this.activity;
                    // A pausedDialog still on screen is dismissed before the field is overwritten,
                    // so only one such dialog is showing.
                    if (activity.pausedDialog != null && activity.pausedDialog.isShowing()) {
                        activity.pausedDialog.dismiss();
                    }
                    // The dialog is built for each call, so its listeners use the current
                    // printer, resultCode and requireInfraCheck.
                    String string = activity.getString(R.string.msg_infra_navigation);
                    // resultCode becomes the Yes listener's requestCode and requireInfraCheck
                    // becomes its retry flag.
                    activity.pausedDialog = new AlertDialogBuilder(activity).setTitle(null)
                            .setMessage(string).setPositiveButton(R.string.str_yes_button, new InfraGuideYesListener(activity, printer, resultCode, requireInfraCheck))
                            .setNegativeButton(R.string.str_no_button, new InfraGuideNoListener(printer)).create();
                    activity.pausedDialog.show();
                }
            });
            // This event is logged directly on the calling thread, not inside the posted task.
            if (this.resultCode == 5) {
                AnalyticsLogger.logEventWithResult("ikkyu_registration_fail", "infra_navigation");
            }
        }
    }

    /**
     * Whether the user should be guided to an infrastructure connection setup.
     *
     * @return true if the guide dialog should be shown
     */
    private boolean isNavigationNeeded() {
        if (this.printer == null) {
            return false;
        }
        // In handover mode, the guide is needed only when the handover changed the Wi-Fi AP and
        // isSameAsConnectedAP is false; the checks below are skipped.
        if (this.isHandoverMode) {
            return this.printer.isWifiApChangedOnHandover()
                    && !this.printer.isSameAsConnectedAP(MyApplication.getAppContext());
        }
        // For connection type 0 or 1, an AP setting mode other than 2 and no AP change on
        // handover, the answer depends on the SSID; every other combination falls through to true.
        if ((this.printer.getConnectionType() == 0 || this.printer.getConnectionType() == 1)
                && this.printer.getSettingByApMode() != 2 && !this.printer.isWifiApChangedOnHandover()) {
            if (!this.requireInfraCheck) {
                return false;
            }
            String ssid;
            // The SSID comes from ArcSystemUtils on devices with the ARC feature and from WifiUtil
            // otherwise; a null SSID gives false.
            if (ArcSystemUtils.Companion.hasArcFeature(MyApplication.getAppContext())) {
                ssid = ArcSystemUtils.getSsid();
            } else {
                ssid = WifiUtil.getCurrentSsid();
            }
            if (ssid != null) {
                String[] prefixes = ApPrefixes.PRINTER_AP_PREFIXES;
                // only the first two prefixes are checked
                for (int i = 0; i < 2; i++) {
                    // Example: with requireInfraCheck true, connection type 1, AP setting mode 0
                    // and an SSID starting with PRINTER_AP_PREFIXES[1], this returns true; an SSID
                    // matching neither of the first two prefixes gives false. The array must hold
                    // at least two entries.
                    if (ssid.startsWith(prefixes[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
}
