package printer.flow;

import app.viewmodel2.PrinterViewModel2;
import io.reactivex.Observable;

/**
 * With a PrinterSession, maps a polling tick to whether the session's printer is found on the
 * network. With the view model, it ends the contents download: the result is posted as success and
 * VelvaNex starts.
 */
public final class SessionDoneConsumer implements io.reactivex.functions.Function, io.reactivex.functions.Action {
    public final Object target;

    public SessionDoneConsumer(Object target) {
        this.target = target;
    }

    @Override
    public Object apply(Object tick) {
        PrinterSession session = (PrinterSession) this.target;
        return Observable.fromCallable(() -> session.context.printerConnector.isPrinterFound(session.printer));
    }

    @Override
    public void run() {
        PrinterViewModel2 viewModel = (PrinterViewModel2) this.target;
        viewModel.enabledLiveData.postValue(Boolean.TRUE);
        viewModel.startVelvaNex();
    }
}
