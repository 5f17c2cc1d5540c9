/*
 * Maps each tick to a Single of the printer's status, choosing the route by the connector's
 * current command. For ordinal 1 it reads the status observable directly; for ordinal 2 it first
 * runs a connect Completable that sends StatusStore.pair to the printer, and subscribes to the
 * status only after that completes. Any other command gives an error Single. The trigger runs each
 * time the connect route is built.
 */
package printer.flow;

import app.eula.ModeNavigationListener;
import app.presenter.KindMapper;
import app.presenter.SourceMapper;
import app.presenter.StatusContext;
import app.presenter.TargetActionHandler;
import app.print.model.PairContent;
import app.print.model.PrinterCommand;
import app.state.StatusStore;
import io.reactivex.Completable;
import io.reactivex.Single;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.connection.PrinterConnector;
import printer.connection.PrinterStatusConsumer;

/**
 * Turns the session's current status into a stream result each time apply runs; the
 * selected printer and the stores are read fresh on every call.
 */
public final class ConnectionStreamMapper implements io.reactivex.functions.Function {
    public final PrinterSession session;
    public final Runnable trigger;

    public ConnectionStreamMapper(PrinterSession session, Runnable trigger) {
        this.session = session;
        this.trigger = trigger;
    }

    @Override
    public final Object apply(Object value) {
        // The tick value is only cast; the result depends on session state read on each call.
        Long tick = (Long) value;
        PrinterSession session = this.session;
        PrinterDevice printer = session.printer;
        StatusContext context = session.context;
        PrinterConnector printerConnector = context.printerConnector;
        PrinterCommand status = printerConnector.status;
        int i = status.ordinal();
        Single result;
        // Ordinal 1 maps the status with SourceMapper, ordinal 2 connects first and maps with
        // KindMapper, and any other ordinal fails.
        if (i != 1) {
            if (i != 2) {
                IllegalStateException error = new IllegalStateException("Printer Connection Type is Illegal...");
                result = Single.error(error);
            } else {
                context.statusStore.getClass();
                // StatusStore.pair is static, so the content comes from whatever setJobState stored
                // last, from any session.
                PairContent content = StatusStore.pair;
                // Runs while the chain is being built, before anything subscribes to it.
                this.trigger.run();
                com.google.firebase.inappmessaging.internal.SendGuideReplyOnSubscribe connectAction = new com.google.firebase.inappmessaging.internal.SendGuideReplyOnSubscribe(printer,
                        content);
                Completable connect = Completable.create(connectAction);
                PrinterStatusConsumer statusAction = new PrinterStatusConsumer(printerConnector, printer);
                Completable connectWithStatus = connect.doOnSubscribe(statusAction);
                ModeNavigationListener connectionHandler = new ModeNavigationListener(printerConnector, printer);
                // ModeNavigationListener runs on completion, error or disposal, while
                // TargetActionHandler runs only when the connect step completes.
                Completable connectChain = connectWithStatus.doFinally(connectionHandler).doOnComplete(new TargetActionHandler(context));
                Single statusSource = printerConnector.createObservable(printer);
                // The status Single is subscribed only after connectChain completes; a connect
                // error reaches the subscriber instead of a status.
                Single combined = statusSource.delaySubscription(connectChain);
                result = combined.map(new KindMapper(context, status));
            }
        } else {
            Single statusSource = printerConnector.createObservable(printer);
            result = statusSource.map(new SourceMapper(context, status));
        }
        return result;
    }
}
