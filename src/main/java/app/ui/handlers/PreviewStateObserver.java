package app.ui.handlers;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicInteger;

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

/**
 * Kind 0 expects a PrintPreviewActivity and a CheckStateEvent. Any other kind expects a
 * SmartGettingStartFragment, ignores the value and starts a printer command whose handle is kept
 * on the view model.
 */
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
                // The new LiveData already holds the current shouldPromptResolution result.
                // ProgressDismissObserver kind 0 therefore receives it once the activity is
                // started. Every event registers another such observer.
                new MutableLiveData<>(printPreviewActivity.viewModel.repository.shouldPromptResolution()).observe(printPreviewActivity, new ProgressDismissObserver(printPreviewActivity, 0));
                // Only CHECKED acknowledges the settings. Other states change nothing beyond the
                // observer registered above.
                if (checkStateEvent.getState() == CheckStateEvent.CheckStateValue.CHECKED) {
                    printPreviewActivity.viewModel.repository.onSettingsAcknowledged();
                    return;
                }
                return;
            default:
                PrinterViewModel2 printerViewModel2 = ((SmartGettingStartFragment) this.target).viewModel;
                PrinterSession printerSession = printerViewModel2.repository;
                printerSession.getClass();
                // The same counter instance goes to both the subscribe step and the callback
                // adapter, so the adapter restores the traffic tag that the subscribe step saved.
                AtomicInteger counter = new AtomicInteger();
                // Build the request chain: run on a background scheduler, deliver on the main thread
                s5.k_2 sourceSingle = e5.s_2.e(printerSession.printer);
                s5.i_2 sessionSingle = new s5.i_2<>(sourceSingle, new SessionFunction(printerSession));
                s5.f countedSingle = new s5.f<>(sessionSingle, new ConsumerAction(counter, 0));
                s5.c_2 trackedSingle = new s5.c_2<>(countedSingle, new ActivityCallbackAdapter(counter, 0));
                e5.r_2 scheduler = z5.a_2.b;
                f2.f.e(scheduler, "scheduler is null");
                s5.o_2 backgroundSingle = new s5.o_2<>(trackedSingle, scheduler);
                f5.b_2 mainScheduler = f5.a_2.a();
                s5.m_2 mainThreadSingle = new s5.m_2<>(backgroundSingle, mainScheduler);
                s5.f callbackSingle = new s5.f<>(mainThreadSingle, new ServiceCallbacks(printerViewModel2));
                e5.s_2 resultSingle = new s5.e<>(callbackSingle, new ConsumerAction(printerViewModel2, 2));
                n5.g observer = new n5.g<>(new ViewModelConsumer(printerViewModel2), new KindedFunction(printerViewModel2, 2));
                // Subscribing starts the chain. Keeping the observer as commandDisposable lets the
                // view model dispose it and stop delivery.
                resultSingle.a(observer);
                printerViewModel2.commandDisposable = observer;
                return;
        }
    }
}
