/*
 * A subscribe-time callback that asks the connector's ConnectionRouter to perform the action for
 * the printer's usage flag. PrinterConnector.createObservable registers it through doOnSubscribe,
 * so it runs when the status Single is subscribed.
 */
package printer.connection;

import app.webarchive.ConnectionRouter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class PrinterStatusConsumer implements Consumer {
    public final PrinterConnector manager;
    public final PrinterDevice printer;

    public PrinterStatusConsumer(PrinterConnector printerConnector, PrinterDevice printerDevice) {
        this.manager = printerConnector;
        this.printer = printerDevice;
    }

    @Override
    public final void accept(Object obj) {
        Disposable disposable = (Disposable) obj;
        ConnectionRouter connectionState = this.manager.connectionState;
        PrinterDevice printerDevice = this.printer;
        // The getClass call throws NullPointerException here if the connector has no router.
        connectionState.getClass();
        int usageFlag = ConnectionRouter.toUsageFlag(printerDevice);
        connectionState.performAction(usageFlag);
    }
}
