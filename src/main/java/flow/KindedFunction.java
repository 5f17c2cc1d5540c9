package flow;

import app.viewmodel2.PrinterViewModel2;

/**
 * Error end of a view model request; kind 2, the contents size request: its detail is posted to
 * messageTextLiveData.
 */
public final class KindedFunction implements io.reactivex.functions.Consumer<Throwable> {
    public final Object target;
    public final int kind;

    public KindedFunction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        ((PrinterViewModel2) this.target).messageTextLiveData.postValue(error.getMessage());
    }
}
