package app.actions;

import java.util.concurrent.TimeUnit;

import app.viewmodel2.PrinterViewModel2;
import io.reactivex.Observable;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.flow.PrinterSession;

/**
 * Kind 1 holds a PrinterSession and is the retry handler of the connection stream: a failed step
 * is tried again after one second with the printer selected then, up to three times, then the error goes on. Kind 3 holds the
 * view model and takes the stream's error: it stops the stream and posts the connection error.
 */
public final class PrinterActionHandler implements io.reactivex.functions.Function, io.reactivex.functions.Consumer {
    public final Object target;
    public final int kind;
    public int retries;

    public PrinterActionHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object apply(Object obj) {
        Observable<Throwable> errors = (Observable<Throwable>) obj;
        PrinterSession session = (PrinterSession) this.target;
        return errors.flatMap(error -> {
            if (++this.retries > 3) {
                return Observable.error(error);
            }
            // The retry reads the selected printer again.
            session.printer = (PrinterDevice) session.provider.getSelectedPrinter();
            return Observable.timer(1L, TimeUnit.SECONDS);
        });
    }

    @Override
    public void accept(Object obj) {
        PrinterViewModel2 viewModel = (PrinterViewModel2) this.target;
        viewModel.disposeVelvaNex();
        viewModel.finishedLiveData.postValue(null);
    }
}
