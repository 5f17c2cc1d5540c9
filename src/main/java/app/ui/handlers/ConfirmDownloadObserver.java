/*
 * Reacts to a LiveData event in one of two ways, picked by the type given at construction. Type 0
 * asks the search printer presenter to reload. Any other type handles a confirmed download on the
 * smart getting-start fragment: it closes the confirmation dialog if it is shown, then builds an
 * Rx chain that runs the printer session work on the computation scheduler and delivers its end on
 * the main thread. View-model callbacks are hooked to subscription, to finish, to completion and
 * to error.
 */
package app.ui.handlers;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.eula.ServiceCallbacks;
import app.viewmodel2.PrinterViewModel2;
import printer.flow.ConsumerAction;
import printer.flow.PrinterSession;
import printer.flow.ResolveIpCallbackAdapter;
import printer.flow.ResultHandler;
import printer.flow.SessionDoneConsumer;
import printer.flow.SessionStartConsumer;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;
import ui.dialog.FileSizeDialog;

public final class ConfirmDownloadObserver implements Observer {
    /**
     * Selects the branch in onChanged: 0 expects a SearchPrinterActivity target and any other
     * value expects a SmartGettingStartFragment, otherwise the cast fails.
     */
    public final int type;
    public final Object target;

    public ConfirmDownloadObserver(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        Object obj2 = this.target;
        int i = this.type;
        // The event carries no data, and a null Void passes the cast; only the event's arrival
        // matters.
        Void r3 = (Void) obj;
        switch (i) {
            case 0:
                ((SearchPrinterActivity) obj2).presenter.onReload();
                return;
            default:
                HashSet hashSet = SmartGettingStartFragment.waitingStates;
                SmartGettingStartFragment smartGettingStartFragment = (SmartGettingStartFragment) obj2;
                // The dialog is looked up by tag, and instanceof also covers a missing fragment,
                // since null is never an instance.
                Fragment findFragmentByTag = smartGettingStartFragment.getParentFragmentManager().findFragmentByTag("dialog_contents_download_confirm");
                if (findFragmentByTag instanceof FileSizeDialog) {
                    ((FileSizeDialog) findFragmentByTag).dismiss();
                }
                PrinterViewModel2 printerViewModel2 = smartGettingStartFragment.viewModel;
                PrinterSession printerSession = printerViewModel2.printerSession;
                // Dereferences the session, so a null session fails here before any stream is
                // built.
                printerSession.getClass();
                // One counter is shared by ConsumerAction and ResultHandler, so the result
                // handler restores the traffic tag that the consumer saved.
                AtomicInteger atomicInteger = new AtomicInteger();
                // The chain starts from the session's printer as it is at this moment, and
                // flatMapCompletable hands that printer to ServiceCallbacks to produce the
                // Completable that does the work.
                Single source = Single.just(printerSession.printer);
                Completable mapped = source.flatMapCompletable(new ServiceCallbacks(printerSession));
                // This doOnSubscribe runs when the inner chain is subscribed, and this doFinally
                // runs after completion, error or disposal.
                Completable counted = mapped.doOnSubscribe(new ConsumerAction(atomicInteger, 0)).doFinally(new ResultHandler(atomicInteger));
                Scheduler scheduler = Schedulers.computation();
                // subscribeOn moves the subscription, and so the session work, onto the
                // computation pool. observeOn sends completion and errors to the main thread, so
                // the outer doFinally and the subscriber's callbacks run there.
                Completable observable = counted.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new SessionStartConsumer(printerViewModel2)).doFinally(new ResolveIpCallbackAdapter(printerViewModel2));
                // Subscribing starts the work at once: the first consumer receives completion and
                // the second receives errors.
                Disposable observer = observable.subscribe(new SessionDoneConsumer(printerViewModel2), new androidx.constraintlayout.compose.DownloadErrorConsumer(printerViewModel2));
                // The view model keeps the subscribed observer itself.
                printerViewModel2.primaryDisposable = observer;
                return;
        }
    }
}
