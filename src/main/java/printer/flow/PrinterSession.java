/*
 * Holds the status context, manager, registrar and selected printer for a status session, and
 * switches the connector into the send-command state with setJobState.
 */
package printer.flow;

import androidx.annotation.NonNull;

import app.presenter.StatusContext;
import app.presenter.StatusManager;
import app.print.model.PairContent;
import app.print.model.PrinterCommand;
import app.state.StatusStore;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.registration.PrinterRegistrar;

public final class PrinterSession {
    public final StatusContext context;
    public final StatusManager manager;
    public final PrinterRegistrar provider;
    public PrinterDevice printer;

    public PrinterSession(@NonNull StatusContext context, @NonNull StatusManager manager, @NonNull PrinterRegistrar provider) {
        this.context = context;
        this.manager = manager;
        this.provider = provider;
        // The printer is read once here; a later change of selection is only seen if this field is
        // reassigned.
        this.printer = (PrinterDevice) provider.getSelectedPrinter();
    }

    /**
     * Stores the content in the static StatusStore.pair and switches status to SEND_COMMAND,
     * which ConnectionStreamMapper reads on its next apply.
     */
    public final void setJobState(PairContent pairContent) {
        StatusContext statusContext = this.context;
        statusContext.statusStore.getClass();
        StatusStore.pair = pairContent;
        // ConnectionStreamMapper takes the connect-and-send route for this command, using the pair
        // stored just above.
        PrinterCommand printerCommand = PrinterCommand.SEND_COMMAND;
        statusContext.printerConnector.status = printerCommand;
    }
}
