package device;

import androidx.annotation.NonNull;

import java.util.HashMap;

import device.session.RemotePrinter;

/**
 * The printer device of a search result's key map; the print library's factory
 * (app.lantedor.ScanSupportFactory) creates its subclass bledevice.BleDevice.
 */
public class PrinterDevice extends RemotePrinter {

    public PrinterDevice() {
        super();
    }

    public PrinterDevice(@NonNull final HashMap data) {
        super(data);
    }
}
