package R;

import androidx.annotation.NonNull;

import app.print.model.PrinterCommand;
import app.viewmodel2.PrinterViewModel2;
import printer.flow.PrinterSession;

/**
 * Final step of the VelvaNex connection stream: with a session it puts the connector back on
 * GET_STATUS once the stream ends; with the view model it clears the finished subscription so the
 * next start can run.
 */
public final class PrinterSettingsAction implements io.reactivex.functions.Action {
    public final int kind;
    public final Object target;

    public PrinterSettingsAction(@NonNull PrinterSession session) {
        this.kind = 0;
        this.target = session;
    }

    public PrinterSettingsAction(@NonNull PrinterViewModel2 viewModel) {
        this.kind = 1;
        this.target = viewModel;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((PrinterSession) this.target).context.printerConnector.status = PrinterCommand.GET_STATUS;
                return;
            default:
                ((PrinterViewModel2) this.target).disposeVelvaNex();
                return;
        }
    }
}
