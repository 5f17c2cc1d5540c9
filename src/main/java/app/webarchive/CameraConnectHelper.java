/*
 * Decides whether the printer connection flow should hand off to an external import app, and
 * launches that app. getCameraConnectVersion finds the app by its package id, and
 * isCameraConnectNeeded uses that result together with the selected printer's category and PDR id.
 * launchCameraConnect builds a JSON request keyed by UriImportGuard's shared counter and starts it
 * through PrinterConnectActivity.
 */
package app.webarchive;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import org.json.JSONException;
import org.json.JSONObject;

import app.printer.notify.ServerUrls;
import arc.network.ArcSystemUtils;
import printer.registration.PrinterRegistrar;
import printer.Printer;

public final class CameraConnectHelper {

    /**
     * PDR ids that disqualify a category-1 printer; isCameraConnectNeeded reads only index 0.
     */
    public static final String[] excludedPdrIds = {
            "9"
    };

    /**
     * Scans every installed application for the app's fixed package id and returns its
     * versionCode. It returns -1 when the list is null, when the app is absent, or when the lookup
     * throws NameNotFoundException; in that last case the scan goes on and ends at -1.
     */
    public static int getCameraConnectVersion() {
        PackageManager pm = MyApplication.getAppContext().getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(128);
        if (apps == null) {
            return -1;
        }
        for (ApplicationInfo app : apps) {
            if ("jp.co.fenrovex.ic.cameraconnect".equals(app.packageName)) {
                try {
                    return pm.getPackageInfo(app.packageName, 128).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.toString();
                }
            }
        }
        return -1;
    }

    /**
     * Throws IllegalStateException unless the host is a PrinterConnectActivity. Each call takes a
     * new counter value even if the launch then fails; counter 0 gives the key "<own
     * package>.EXECUTION_ID_0". If JSON building throws, the TEXT extra is null. Returns false
     * only when no activity handles the IMPORT action.
     */
    public static boolean launchCameraConnect(Activity activity) {
        if (!(activity instanceof PrinterConnectActivity)) {
            throw new IllegalStateException("This fragment might be attached by unknown activity.");
        }

        int executionId = UriImportGuard.executionCounter.getAndIncrement();
        String fromAppPkg = ServerUrls.getPackageName();
        String executionKey = fromAppPkg + ".EXECUTION_ID_" + Integer.toString(executionId);

        Intent intent = new Intent("jp.co.fenrovex.ic.cameraconnect.action.IMPORT");
        JSONObject json = new JSONObject();
        String jsonString = null;

        try {
            json.put("FormatVersion", 1);
            json.put("FromAppName", ServerUrls.getPackageName());
            json.put("ExecutionID", executionKey);
            json.toString(4);
            jsonString = json.toString();
        } catch (JSONException e) {
            e.toString();
        }

        intent.putExtra("android.intent.extra.TEXT", jsonString);

        try {
            ((PrinterConnectActivity) activity).openIntent(intent, "LaunchCC");
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks run in this order and the first match wins: ARC feature present gives false, no
     * selected printer gives false, app installed gives true, category 2 gives true. Category 1
     * gives true unless the PDR id is missing, empty or "9"; a printer that is not a PrinterDevice
     * has no id. Any other category gives false.
     */
    public static boolean isCameraConnectNeeded(PrinterRegistrar registrar) {
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            return false;
        }
        Printer printer = registrar.getSelectedPrinter();
        if (printer == null) {
            return false;
        }
        if (getCameraConnectVersion() >= 0) {
            return true;
        }
        int category = printer.getDeviceCategory();
        if (category == 2) {
            return true;
        }
        if (category == 1) {
            String pdrId = null;
            if (printer instanceof PrinterDevice) {
                pdrId = ((PrinterDevice) printer).getPdrID();
            }
            if (pdrId == null || pdrId.equals("") || excludedPdrIds[0].equals(pdrId)) {
                return false;
            }
            return true;
        }
        return false;
    }
}
