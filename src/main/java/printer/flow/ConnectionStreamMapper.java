package printer.flow;

import app.connection.PrinterController;
import app.eula.ModeNavigationListener;
import app.presenter.KindMapper;
import app.presenter.SourceMapper;
import app.presenter.StatusContext;
import app.presenter.TargetActionHandler;
import app.print.model.PairContent;
import app.print.model.PrinterCommand;
import app.repository.PrinterRepository;
import app.viewmodel2.ConnectionViewModel;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * Turns the session's current connectionType into a stream result each time apply runs; the
 * selected printer and the stores are read fresh on every call.
 */
public final class ConnectionStreamMapper implements j5.e {
    public final PrinterSession session;
    public final ConnectionViewModel.StartListener trigger;

    public ConnectionStreamMapper(PrinterSession session, ConnectionViewModel.StartListener trigger) {
        this.session = session;
        this.trigger = trigger;
    }

    /**
     * The incoming Long is cast, so any other input type throws ClassCastException, but its value
     * does not affect the result.
     */
    @Override
    public final Object apply(Object value) {
        Long tick = (Long) value;
        PrinterSession session = this.session;
        PrinterDevice printer = session.printer;
        StatusContext context = session.context;
        PrinterController printerStore = context.printerStore;
        PrinterCommand status = printerStore.connectionType;
        // The branch depends on enum declaration order, so reordering the PrinterCommand constants
        // changes which path runs.
        int i = status.ordinal();
        e5.s_2 result;
        if (i != 1) {
            if (i != 2) {
                // Any ordinal other than 1 or 2 is not thrown here; the exception travels inside
                // the returned result.
                IllegalStateException error = new IllegalStateException("Printer Connection Type is Illegal...");
                l5.a_2.g errorSupplier = new l5.a_2.g<>(error);
                result = new s5.h_2<>(errorSupplier);
            } else {
                context.printerRepository.getClass();
                // pendingContent is static, so the content comes from whatever setJobState stored
                // last, from any session.
                PairContent content = PrinterRepository.pendingContent;
                // The start listener fires while the chain is being built, before any part of it
                // has run.
                this.trigger.onStart();
                com.google.firebase.inappmessaging.internal.r_2 connectAction = new com.google.firebase.inappmessaging.internal.r_2(printer,
                        content);
                o5.b_2 connect = new o5.b_2(connectAction);
                androidx.fragment.app.a_2 statusAction = new androidx.fragment.app.a_2(printerStore, printer);
                o5.j_2 connectWithStatus = new o5.j_2(connect, statusAction, l5.a_2.d, l5.a_2.c);
                ModeNavigationListener connectionHandler = new ModeNavigationListener(printerStore, printer);
                o5.j_2 connectChain = new o5.c_2(connectWithStatus, connectionHandler).d(new TargetActionHandler(context));
                s5.c_2 statusSource = printerStore.createObservable(printer);
                // The printer's status stream and the connect chain are combined, and the result
                // is mapped with the same status value that chose this branch.
                s5.b_2 combined = new s5.b_2<>(statusSource, connectChain);
                result = new s5.l_2<>(combined, new KindMapper(context, status));
            }
        } else {
            s5.c_2 statusSource = printerStore.createObservable(printer);
            result = new s5.l_2<>(statusSource, new SourceMapper(context, status));
        }
        return result;
    }
}
