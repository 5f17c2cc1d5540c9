package jp.co.fenrovex.bsd.ad.pixmaprint.component;

import android.app.Application;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.printer.info.PrinterInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.BluetoothUtil;

/**
 * The shared parts of the Bluetooth pairing screens, made once by init.
 */
public final class AppComponents {

    private static PrinterInfo printerInfo;

    private AppComponents() {
    }

    /** Gives the sdk's Bluetooth utility its context and makes the printer-info reader. */
    public static synchronized void init(Application application) {
        BluetoothUtil.setContext(application);
        if (printerInfo == null) {
            printerInfo = new PrinterInfo();
        }
    }

    /** Null before init. */
    public static synchronized PrinterInfo getPrinterInfo() {
        return printerInfo;
    }
}
