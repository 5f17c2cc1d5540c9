package device;

import androidx.annotation.NonNull;

import java.util.HashMap;

import device.session.RemotePrinter;

/**
 * The printer device that the print library creates from a search result's key map
 * (app.lantedor.ScanSupportFactory).
 */
public class PrinterDevice extends RemotePrinter {

    public PrinterDevice() {
        super();
    }

    public PrinterDevice(@NonNull final HashMap data) {
        super(data);
    }
}
