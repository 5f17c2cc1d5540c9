package cpnp;

import printer.Printer;

/**
 * A CAPM printer (device category 2) as PrinterManager stores and loads it; its fields are the
 * common ones that Printer.load reads.
 */
public class CpnpDevice extends Printer {

    public CpnpDevice() {
        setDeviceCategory(2);
    }
}
