/*
 * Responds to a LiveData emission by kind. Kind 0 clears the search activity's connection-failed
 * state, and other kinds open the web manual for the selected printer from the getting-started
 * fragment. The fragment path needs a host activity that is a PrinterConnectActivity, and also a
 * SmartGettingStartActivity when no device is selected.
 */
package app.ui.handlers;

import android.app.Activity;
import android.net.Uri;

import androidx.lifecycle.Observer;

import app.analytics.AnalyticsLogger;
import app.media.PrinterNameUtil;
import printer.Printer;
import app.printer.notify.ServerUrls;
import app.printer.ui.BrowserLauncher;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class ManualShowObserver implements Observer {
    public final int kind;
    public final Object target;

    public ManualShowObserver(Object object, int i) {
        this.kind = i;
        this.target = object;
    }

    @Override
    public final void onChanged(Object object) {
        int cur = this.kind;
        Object obj = this.target;
        switch (cur) {
            case 0:
                Void index = (Void) object;
                ((SearchPrinterActivity) obj).setConnectionFailed(false);
                break;
            default:
                SmartGettingStartFragment frg = (SmartGettingStartFragment) obj;
                String url = (String) object;
                Activity act = frg.requireActivity();
                PrinterConnectActivity connectAct = (PrinterConnectActivity) act;
                // Only a PrinterDevice carries the serial number and ID that the URL needs. A null
                // or other printer falls through and closes the getting-started screen.
                Printer wireless = connectAct.printerRepository.getSelectedPrinter();

                String format;
                if (wireless instanceof PrinterDevice) {
                    String name = PrinterNameUtil.getPrinterName(wireless);
                    PrinterDevice device = (PrinterDevice) wireless;
                    String pdrId = device.getPdrID();
                    String sgsFailedErrUrl = ServerUrls.INSTANCE.getSgsFailedErrUrl();
                    Object osVersion = ServerUrls.getOsVersion();
                    // The format string receives, in order, the OS version, the printer's display
                    // name, its PDR ID and the emitted value.
                    format = String.format(sgsFailedErrUrl, osVersion, name, pdrId, url);
                    Uri uri = Uri.parse(format);

                    String serial = device.getProductSerialnumber();
                    // Before the app leaves for the browser, the serial is marked as guided and a
                    // running-state flag is set to false under a key ending in that serial, so
                    // serial X9 gives a key ending in X9.
                    frg.prefs.setWebManualGuided(serial, true);
                    frg.prefs.putBoolean(false, "velvanex_running_state" + serial);

                    Activity hostAct = frg.requireActivity();
                    PrinterConnectActivity connectAct2 = (PrinterConnectActivity) hostAct;
                    BrowserLauncher bl = new BrowserLauncher(connectAct2);
                    bl.launchBrowser(uri);
                    AnalyticsLogger.logEventWithPrinter("sgs_web_manual_show", frg.printer);
                    return;
                }

                // Reached only when the selected printer is not a PrinterDevice; the screen closes
                // without further checks.
                Activity act2 = frg.requireActivity();
                SmartGettingStartActivity smartAct = (SmartGettingStartActivity) act2;
                smartAct.closeWithoutCheck();
                return;

        }
    }
}
