/*
 * Sends a device configuration to a printer on a background thread. If the printer accepts it,
 * starts a PrinterConnectWorker that fetches the automatic ROM update configuration for the view
 * model. The callable's fields must be set before it runs, and it returns null in every case.
 */
package app.webarchive;

import java.util.concurrent.Callable;

import app.viewmodel2.RomUpdateCallback;
import app.viewmodel2.RomUpdateViewModel;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterConfigSender;

/**
 * Background runner for the automatic ROM update configuration.
 */
public final class RomUpdateWorker extends BackgroundTaskRunner {
    /**
     * Sends the device configuration to the printer and, on success,
     * requests the automatic ROM update configuration.
     */
    public static final class RomUpdateCallable implements Callable {
        public IjCsPrinterExtension extension;
        public CLSSConfigurationDeviceInfo deviceInfo;
        public String printerKey;
        public RomUpdateCallback callback;

        public final Object call() {
            String deviceKey = this.printerKey;
            // Without an extension nothing is sent and the callback is never used.
            if (this.extension == null) {
                return null;
            }
            String ipAddr = this.extension.getIpAddress();
            int protocolVer = this.extension.getProtocolGettingStatus();
            int connType;
            // Connection type 2 maps to 0 and every other type to 1; the same value goes to both
            // router calls.
            if (this.extension.getConnectionType() == 2) {
                connType = 0;
            } else {
                connType = 1;
            }
            int errCode = -1;
            // Any exception leaves errCode at -1, so no follow-up starts, and the finally block
            // still calls performUsage for the same key and type.
            try {
                ConnectionRouter.getInstance(deviceKey).performAction(connType);
                errCode = PrinterConfigSender.sendConfiguration(ipAddr, protocolVer, this.deviceInfo);
            } catch (Exception e) {
            } finally {
                ConnectionRouter.getInstance(deviceKey).performUsage(connType);
            }
            final RomUpdateCallback listener = this.callback;
            // Only errCode 0 starts the follow-up; the new worker is stored in the view model's
            // configSender before connectPrinter is called.
            if (errCode == 0) {
                RomUpdateViewModel viewModel = listener.viewModel;
                PrinterConnectWorker task = new PrinterConnectWorker();
                viewModel.configSender = task;
                task.connectPrinter(listener.printer, "auto_rom_update_get_config", listener);
            }
            return null;
        }
    }
}
