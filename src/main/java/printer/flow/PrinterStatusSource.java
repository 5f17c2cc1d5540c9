package printer.flow;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher;

/**
 * Asks the session's printer for its status directly, without a broadcast search; true when it
 * answers with a device status.
 */
public final class PrinterStatusSource implements Callable<Boolean> {
    public final PrinterSession session;

    public PrinterStatusSource(PrinterSession session) {
        this.session = session;
    }

    @Override
    public Boolean call() {
        PrinterDevice printer = this.session.printer;
        return PrinterStatusFetcher.getDeviceStatus(printer.getIpAddress(), printer.getProtocolGettingStatus(), false, false).deviceStatus != null;
    }
}
