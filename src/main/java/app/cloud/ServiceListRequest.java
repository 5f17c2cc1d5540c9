package app.cloud;

import app.printer.select3.PrinterValidator;

/**
 * One service-list request: the parser it runs on and the listener that receives its outcome.
 * It travels as the dispatcher of the status callback through initialisation and the list call.
 */
public final class ServiceListRequest {
    public final PrinterValidator.ServiceListListener listener;

    public final CloudParser parser;

    public ServiceListRequest(PrinterValidator.ServiceListListener listener, CloudParser parser) {
        this.listener = listener;
        this.parser = parser;
    }
}
