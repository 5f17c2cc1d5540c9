package helper;

import app.tasks3.PrinterStatus;

/**
 * Reads the printer state from the error code of a copy job.
 */
public class CopyHelper {

    /** No error code (0 or less) is OK; any other code is a printer error. */
    public static PrinterStatus getErrorKind(int errorCode) {
        return errorCode <= 0 ? PrinterStatus.OK : PrinterStatus.ERROR;
    }
}
