/*
 * Refreshes a printer's configuration on a background task and reports progress through a
 * four-method listener. connectPrinter packs the printer, key and listener into a ConnectCallable
 * with update type 16 and starts it. For a null printer the listener gets onStart then onFailure.
 * Otherwise it gets onStart, onFinish, then exactly one of onSuccess or onFailure.
 */
package app.webarchive;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import app.printer.discovery2.PrinterDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.Printer;

/**
 * プリンター接続処理マネージャー
 */
public final class PrinterConnectWorker extends BackgroundTaskRunner {

    /** プリンター接続用Callable */
    public static final class ConnectCallable implements Callable<Void> {

        /** プリンター */
        public Printer printer;

       /** プリンターキー */
        public String printerKey;

        /** リスナ */
        public ConnectListener listener;

        /** 更新種別 */
        public int updateType;

        @Override
        public final Void call() {
            final String key = printerKey;
            final ConnectListener l = listener;
            l.onStart();

            final Printer printer = this.printer;

            if(printer == null) {
                l.onFailure();
            }
            else{
                final boolean isPrinterDevice = printer instanceof PrinterDevice;

                // Example: an SDK PrinterDevice whose connection type is 0 or 1 gives usage 1.
                // Connection type 2, or any other printer class, gives 0. performAction and
                // performUsage both receive this same value.
                final int usage = (isPrinterDevice && ((PrinterDevice) printer).getConnectionType() != 2) ? 1 : 0;

                boolean result = false;
                // result stays false when the printer is neither class, or when the update throws,
                // so both cases end in onFailure.
                try {
                    if (printer instanceof PrinterDevice) {
                        ConnectionRouter.getInstance(key).performAction(usage);
                        result = ((PrinterDevice) printer).updateConfigPrintDevice(updateType);
                    } else if (printer instanceof PrinterDeviceInfo) {
                        result = ((PrinterDeviceInfo) printer).updateConfigPrintDevice(updateType);
                    }
                } catch (Exception e) {
                    // 失敗として扱う
                } finally {
                    // Because this runs in finally, performUsage follows performAction even when
                    // the update throws. onFinish always comes before the success or failure call.
                    if (isPrinterDevice) {
                        ConnectionRouter.getInstance(key).performUsage(usage);
                    }
                    l.onFinish();
                }

                if (!result) {
                    l.onFailure();
                } else {
                    l.onSuccess();
                }
            }
            return null;
        }
    }

    /** リスナ */
    public interface ConnectListener {
        void onStart();
        void onSuccess();
        void onFailure();
        void onFinish();
    }

    /**
     * コネクト処理
     * @param printer プリンタ
     * @param key キー
     * @param listener リスナ
     */
    public final synchronized void connectPrinter(@NonNull final Printer printer, @NonNull final String key, @NonNull
            final ConnectListener listener) {
        // A request made while a task is running is dropped, and its listener is never called.
        if (isRunning()) {
            return;
        }

        final ConnectCallable r = new ConnectCallable();

        r.printer   = printer;
        r.printerKey    = key;
        r.listener  = listener;
        r.updateType = 16;

        start2(r);
    }

}
