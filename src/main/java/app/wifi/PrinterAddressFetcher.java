package app.wifi;

import app.printer.discovery.PrinterSearchUtil;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class PrinterAddressFetcher implements Callable {
    public final String ipAddress;
    public final PrinterDevice printer;

    public PrinterAddressFetcher(String str, PrinterDevice printerDevice) {
        this.ipAddress = str;
        this.printer = printerDevice;
    }

    @Override
    public final Object call() throws Exception {
        return PrinterSearchUtil.resolvePrinter(5000, 20000, this.ipAddress, this.printer);
    }
}
