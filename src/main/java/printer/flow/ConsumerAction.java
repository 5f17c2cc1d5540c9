package printer.flow;

import app.util.ThreadTag;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The type of target depends on kind: an AtomicInteger for kind 0, a PrinterViewModel2 for kind 2;
 * a mismatch throws ClassCastException.
 */
public final class ConsumerAction implements io.reactivex.functions.Consumer {
    public final int kind;
    public final Object target;

    public ConsumerAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object obj) {
        // Kind 0 saves the current thread tag, which ResultHandler.run can restore through the
        // same AtomicInteger.
        switch (this.kind) {
            case 0:
                io.reactivex.disposables.Disposable disposable = (io.reactivex.disposables.Disposable) obj;
                int tag = ThreadTag.current();
                ((AtomicInteger) this.target).set(tag);
                return;
            case 2:
                // Kind 2: a view model request failed, so its progress is closed.
                ((app.viewmodel2.PrinterViewModel2) this.target).finishLiveData.postValue(null);
                return;
        }
    }
}
