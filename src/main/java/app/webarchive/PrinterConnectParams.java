/*
 * Pairs a connect runnable with its printer extension; PrinterConnectTask passes an instance as
 * the callback of the password Wi-Fi request.
 */
package app.webarchive;

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public final class PrinterConnectParams {
    public final PrinterConnectTask.PrinterConnectRunnable task;
    public final IjCsPrinterExtension printer;

    public PrinterConnectParams(PrinterConnectTask.PrinterConnectRunnable task, IjCsPrinterExtension printer) {
        this.task = task;
        this.printer = printer;
    }
}
