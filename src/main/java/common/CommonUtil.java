package common;

import android.app.Activity;
import android.view.WindowManager;

import com.fenrovex.oip.android.cms.service.CNDEService;

import app.printpreview2.PrintJobState;
import app.notification2.ServiceNotifier;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import jp.co.fenrovex.android.cnml.print.image.CNMLPrintImageCacheManager;
import w6.PrintSettingHolder;

/**
 * The print preview's state kept across its screens.
 */
public final class CommonUtil {
    /** The printer the last setting was built for. */
    public static CNMLPrinter lastPrinter;

    /** The preview method in force before an external call forced "Genie". */
    public static String savedPreviewMethod;

    /** A page size asked for by another screen, applied when the setting is rebuilt. */
    public static String requestedPageSize;

    private CommonUtil() {
    }

    /** The chosen printer prints PDF files directly. */
    public static boolean isPdfDirectPrintEnabled() {
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        return device != null && device.isUsePDFDirectPrint();
    }

    /**
     * Ends what PrintPreviewFragment.keepServiceAlive(mode) started: mode 0 printing, 1 rendering.
     * The service leaves the foreground and the screen may sleep once neither is left.
     */
    public static void clearWorkFiles(int mode, Activity activity) {
        CNDEService service = ServiceNotifier.getService();
        boolean busy = false;
        if (service != null) {
            if (mode == 0) {
                service.showingRunningText = false;
            } else if (mode == 1) {
                service.showingPausedText = false;
            }
            busy = service.showingRunningText || service.showingPausedText;
            if (!busy) {
                service.stopForeground(true);
            }
        }
        if (activity != null && !busy) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** A new preview's page images are made again from the current setting. */
    public static void updateImageSettings() {
        CNMLPrintImageCacheManager.getInstance().evictPrint(true);
    }

    /** The PDF password of the job goes to the print setting, and cached previews are dropped. */
    public static void updatePdfSettings() {
        PrintSettingHolder.pdfPassword = PrintJobState.instance.getPdfPassword();
        CNMLPrintImageCacheManager.getInstance().evictPrint(true);
    }

    /** A request from another app starts with its cancel reported back again. */
    public static void prepareExternalRequest() {
        PrintJobState.skipCancelReport = false;
    }
}
