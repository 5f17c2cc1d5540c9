package app.viewmodel2;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.webarchive.PrinterConnectWorker;
import app.webarchive.RomUpdateWorker;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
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
        final RomUpdateWorker.RomUpdateCallable send = new RomUpdateWorker.RomUpdateCallable();
        send.extension = printer;
        send.deviceInfo = deviceInfo;
        send.printerKey = "auto_rom_update_set_config";
        send.callback = new RomUpdateCallback(this, printer, registrar);
        new RomUpdateWorker().start2(send);
    }
}
