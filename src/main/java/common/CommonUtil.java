package common;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;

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
}
