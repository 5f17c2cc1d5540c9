package app.viewmodel2;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.webarchive.ConnectionRouter;
import app.webarchive.PrinterConnectWorker;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterConfigSender;
import printer.registration.PrinterRegistrar;

/**
 * The ROM update dialog's choice: the number of the item button pressed (2 or 3).
 */
public final class RomUpdateViewModel extends ViewModel
{
    public final MutableLiveData<Integer> result = new MutableLiveData<>();

    /** The worker that reads the printer's configuration for the automatic update, while it runs. */
    public PrinterConnectWorker configSender;

    /**
     * Sends the automatic update setting (mode: 2 on, 3 off) to the printer in the background; once
     * the printer has taken it, its configuration is read again and stored, as after the first read.
     */
    public void startRomUpdate(@NonNull IjCsPrinterExtension printer, int mode, @NonNull PrinterRegistrar registrar) {
        final CLSSConfigurationDeviceInfo deviceInfo = new CLSSConfigurationDeviceInfo();
        deviceInfo.auto_printer_rom_update = mode;
        final PrinterConnectWorker worker = new PrinterConnectWorker();
        configSender = worker;
        worker.start2(() -> {
            final String key = "auto_rom_update_set_config";
            // Connection type 2 (direct) uses route 0, any other route 1, as the configuration read does.
            final int usage = printer.getConnectionType() == 2 ? 0 : 1;
            int status = -1;
            try {
                ConnectionRouter.getInstance(key).performAction(usage);
                status = PrinterConfigSender.sendConfiguration(printer.getIpAddress(), printer.getProtocolGettingStatus(), deviceInfo);
            } catch (Exception e) {
                // counts as not sent
            } finally {
                ConnectionRouter.getInstance(key).performUsage(usage);
            }
            if (status != 0) {
                configSender = null;
                return null;
            }
            PrinterConnectWorker.ConnectCallable read = new PrinterConnectWorker.ConnectCallable();
            read.printer = printer;
            read.printerKey = "auto_rom_update_get_config";
            read.listener = new RomUpdateCallback(this, printer, registrar);
            read.updateType = 16;
            return read.call();
        });
    }
}
