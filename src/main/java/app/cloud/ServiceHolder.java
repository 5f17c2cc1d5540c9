/*
 * Holds a CloudParser alongside a PrinterValidator callback, with no logic.
 */
package app.cloud;

import app.printer.select3.PrinterValidator;

public final class ServiceHolder {
    public CloudParser parser;
    public PrinterValidator.Callback callback;
}
