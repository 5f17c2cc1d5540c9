/*
 * Handles a LiveData change by kind. Kind 0 takes a CheckStateEvent for a PrintPreviewActivity,
 * hands the use case's shouldPromptResolution result to ProgressDismissObserver kind 0, and
 * acknowledges the settings only when the state is CHECKED. Any other kind ignores the value and
 * starts a session request for a SmartGettingStartFragment's printer. That request reports its
 * result and errors to the fragment's PrinterViewModel2 and keeps its subscription in
 * commandDisposable.
 */
package app.ui.handlers;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import printer.flow.ActivityCallbackAdapter;
import printer.flow.ConsumerAction;
import flow.KindedFunction;
import printer.flow.PrinterSession;
import flow.SessionFunction;
import flow.ViewModelConsumer;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrintPreviewActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;
import app.eula.ServiceCallbacks;
import app.meta.CheckStateEvent;
import app.viewmodel2.PrinterViewModel2;

public final class PreviewStateObserver implements Observer {
    public final int kind;
    public final Object target;

    public PreviewStateObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                CheckStateEvent checkStateEvent = (CheckStateEvent) value;
                PrintPreviewActivity printPreviewActivity = (PrintPreviewActivity) this.target;
                // The prompt value is read before onSettingsAcknowledged, so the observer gets the
                // state as it was before acknowledgement.
                new MutableLiveData<>(printPreviewActivity.viewModel.useCase.shouldPromptResolution()).observe(printPreviewActivity, new ProgressDismissObserver(printPreviewActivity, 0));
                if (checkStateEvent.getState() == CheckStateEvent.CheckStateValue.CHECKED) {
                    printPreviewActivity.viewModel.useCase.onSettingsAcknowledged();
                    return;
                }
                return;
            default:
                PrinterViewModel2 printerViewModel2 = ((SmartGettingStartFragment) this.target).viewModel;
                PrinterSession printerSession = printerViewModel2.printerSession;
                // This throws NullPointerException when printerSession is null, before any request
                // is built.
                printerSession.getClass();
                // The same counter instance goes to both the subscribe step and the callback
                // adapter, so the adapter restores the traffic tag that the subscribe step saved.
                AtomicInteger counter = new AtomicInteger();
                // Build the request chain: run on a background scheduler, deliver on the main thread
                Single sourceSingle = Single.just(printerSession.printer);
                Single sessionSingle = sourceSingle.flatMap(new SessionFunction(printerSession));
                // This step sits above subscribeOn, so it runs at subscription time on a
                // computation thread.
                Single countedSingle = sessionSingle.doOnSubscribe(new ConsumerAction(counter, 0));
                Single trackedSingle = countedSingle.doFinally(new ActivityCallbackAdapter(counter, 0));
                Scheduler scheduler = Schedulers.computation();
                Single backgroundSingle = trackedSingle.subscribeOn(scheduler);
                Scheduler mainScheduler = AndroidSchedulers.mainThread();
                Single mainThreadSingle = backgroundSingle.observeOn(mainScheduler);
                // Placed below subscribeOn, this doOnSubscribe runs at once on the thread that
                // calls subscribe, which here is the observer's thread.
                Single callbackSingle = mainThreadSingle.doOnSubscribe(new ServiceCallbacks(printerViewModel2));
                // This step sits below observeOn, so the error step and both subscribe callbacks
                // run on the main thread.
                Single resultSingle = callbackSingle.doOnError(new ConsumerAction(printerViewModel2, 2));
                // Each change starts a new request, and the Disposable returned by subscribe
                // replaces whatever the view model field held before.
                printerViewModel2.commandDisposable = resultSingle.subscribe(new ViewModelConsumer(printerViewModel2), new KindedFunction(printerViewModel2, 2));
                return;
        }
    }
}
