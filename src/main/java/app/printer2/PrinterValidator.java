package app.printer2;

import java.util.Arrays;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.Printer;

/**
 * Checks that a found printer is the one a setup or update was made for: a PrinterDevice whose
 * device ID carries the expected serial number.
 */
public final class PrinterValidator {

    private PrinterValidator() {
    }

    public static boolean isValid(Printer printer, byte[] serialNumber) {
        if (printer instanceof PrinterDevice) {
            byte[] found = ((PrinterDevice) printer).parseSerialNumber();
            return found != null && Arrays.equals(found, serialNumber);
        }
        return false;
    }

    public static boolean matches(Printer printer, byte[] serialNumber) {
        return isValid(printer, serialNumber);
    }
}
