package printer.flow;

import app.presenter.StatusContext;
import io.reactivex.Observable;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * Reads the device status of the printer that runs its setup on its own panel, through the status
 * context's connector.
 */
public final class ConfigSender {
    public final PrinterDevice printer;
    public final StatusContext context;

    public ConfigSender(PrinterDevice printer, StatusContext context) {
        this.printer = printer;
        this.context = context;
    }

    /** Each read starts once the one before has answered, for as long as it is subscribed. */
    public final Observable<CLSSStatusResponseDevice> requestStatus() {
        return context.printerConnector.createObservable(printer).toObservable().repeat();
    }
}
