package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.actions.PrinterActionHandler;
import R.PrinterSettingsAction;
import app.analytics.AnalyticsLogger;
import app.consent.VelvaNexPrefs;
import app.core2.Observers;
import app.core2.Supplier;
import app.init.SchedulerPool;
import app.prefs.PreferenceStore;
import app.presenter.HashCombiner;
import app.presenter.StatusContext;
import app.print.model.DetailItem;
import app.print.model.DeviceDetails;
import app.print.model.InkSetsItem;
import app.print.model.PageItem;
import app.print.model.PageMetaItem;
import app.print.model.PairContent;
import app.print.model.PrinterCommand;
import app.print.model.SectionItem;
import app.reactive.ResultCursor;
import app.reactive.TaskScheduler;
import app.reactive.conversion.ObservableWrapper;
import app.reactive.disposal.DisposeUtils;
import app.reactive.observers.CallbackObserver;
import app.reactive.observers.CompletionObserver;
import app.reactive.observers.ResultObserver;
import app.reactive.operators.CacheOperator;
import app.reactive.operators.DistinctOperator;
import app.reactive.operators.ErrorSwitchOperator;
import app.reactive.operators.JustOperator;
import app.reactive.operators.RetryOperator;
import app.reactive.operators.SubscribeOnOperator;
import app.reactive.operators.TimeoutOperator;
import app.reactive.operators.TimerOperator;
import app.zip.ObservableCombine;
import app.zip.ObservableMap;
import app.zip.SubscribeOperator;
import app.scheduler.UiSchedulers;
import app.state.StatusStore;
import app.ui.handlers.ModelDispatchListener;
import arc.network.ArcSystemUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.flow.ComposeNodeFactory;
import printer.flow.ComposeTargetResolver;
import printer.flow.ConnectionStreamMapper;
import printer.flow.EppeLaunchCallback;
import printer.flow.MessageIdComparer;
import printer.flow.PrinterSession;
import printer.flow.PrinterStatusSource;
import printer.flow.SessionDoneConsumer;
import printer.registration.PrinterRegistrar;
import util.NullChecks;

import java.util.concurrent.TimeUnit;

/**
 * Runs the printer connection and status polling streams, keeping each subscription in a field so
 * it starts once and can be disposed later.
 */
public final class PrinterViewModel2 extends ViewModel
{
    public CompletionObserver primaryDisposable;
    public CompletionObserver secondaryDisposable;
    public CallbackObserver pollingDisposable;
    public ResultObserver commandDisposable;
    public CallbackObserver velvaNexDisposable;
    public ResultObserver statusDisposable;

    public MutableLiveData<DetailItem> printerStateLiveData;
    public MutableLiveData printerState;
    public MutableLiveData<InkSetsItem> modeLiveData;
    public MutableLiveData mode;
    public MutableLiveData<PageItem> paperLiveData;
    public MutableLiveData paper;
    public MutableLiveData<SectionItem> commandLiveData;
    public MutableLiveData command;
    public MutableLiveData<PageMetaItem> operationLiveData;
    public MutableLiveData operation;
    public MutableLiveData<Integer> copiesLiveData;
    public MutableLiveData copies;
    public MutableLiveData<Void> dismissLiveData;
    public MutableLiveData dismiss;
    public MutableLiveData<String> nameLiveData;
    public MutableLiveData name;
    public MutableLiveData<Void> confirmLiveData;
    public MutableLiveData confirm;
    public MutableLiveData<Void> refreshLiveData;
    public MutableLiveData refresh;
    public MutableLiveData<Void> cancelRequestLiveData;
    public MutableLiveData cancelRequest;
    public MutableLiveData<Double> scaleLiveData;
    public MutableLiveData scale;
    public MutableLiveData<Long> timeoutLiveData;
    public MutableLiveData timeout;
    public MutableLiveData<Long> elapsedTimeLiveData;
    public MutableLiveData elapsedTime;
    public MutableLiveData<Void> startVelvaNexLiveData;
    public MutableLiveData velvaNexStarted;
    public MutableLiveData<Void> resetLiveData;
    public MutableLiveData reset;
    public MutableLiveData<Boolean> enabledLiveData;
    public MutableLiveData enabled;
    public MutableLiveData<Void> finishLiveData;
    public MutableLiveData finish;
    public MutableLiveData<String> messageTextLiveData;
    public MutableLiveData messageText;
    public MutableLiveData<String> deviceNameLiveData;
    public MutableLiveData deviceName;
    public MutableLiveData<Void> cancelLiveData;
    public MutableLiveData cancel;
    public MutableLiveData<Void> finishedLiveData;
    public MutableLiveData finished;

    public PrinterSession repository;

    /**
     * Returns early while a subscription is held, so disposeVelvaNex must run before another start
     * takes effect.
     */
    public final void startVelvaNex()
    {
        if (this.velvaNexDisposable != null) {
            return;
        }
        Runnable onStarted = new Runnable() {
            public final void run()
            {
                PrinterViewModel2.this.startVelvaNexLiveData.postValue(null);
            }
        };
        PrinterSession session = this.repository;
        PreferenceStore prefs = new VelvaNexPrefs(MyApplication.getAppContext());
        AnalyticsLogger.logEventWithPrinter("sgs_start", session.printer);
        String runningKey = "velvanex_running_state" + session.printer.getProductSerialnumber();
        // Logged only when this printer serial has no running state stored yet
        if (!prefs.preferences.getBoolean(runningKey, false)) {
            AnalyticsLogger.logEventWithPrinter("sgs_start_serial", session.printer);
        }
        // The flag is written only after the check above, so the per-serial start event fires only
        // while the stored flag is still false.
        String serialKey = "velvanex_running_state" + session.printer.getProductSerialnumber();
        prefs.setFlag(Boolean.TRUE, serialKey);
        StatusContext statusContext = session.context;
        // Publishes a details object with every field null before the connection stream starts,
        // replacing whatever StatusStore.details held.
        DeviceDetails details = new DeviceDetails();
        details.deviceName = null;
        details.modelName = null;
        details.serialNumber = null;
        details.ipAddress = null;
        details.supportedItems = null;
        StatusStore.details = details;
        PrinterRegistrar registrar = session.provider;
        session.printer = (PrinterDevice) registrar.getSelectedPrinter();
        // The start signal is posted once here, and the same runnable is handed to the mapper,
        // which may run it again.
        onStarted.run();
        // The connection chain begins 100 ms after subscription.
        TimerOperator timer = ResultCursor.timer(100L, TimeUnit.MILLISECONDS);
        ConnectionStreamMapper mapper = new ConnectionStreamMapper(session, onStarted);
        TimeoutOperator mapped = new TimeoutOperator<>(timer, mapper);
        MessageIdComparer comparer = new MessageIdComparer();
        DistinctOperator distinct = new DistinctOperator<>(mapped, comparer);
        PrinterActionHandler sessionHandler = new PrinterActionHandler(session, 1);
        ResultCursor connection = new RetryOperator<>(distinct, sessionHandler).handleWith(new PrinterSettingsAction(session));
        // The selected printer is read again, and this instance is the one whose status is
        // observed.
        PrinterDevice printer = session.printer = (PrinterDevice) registrar.getSelectedPrinter();
        ObservableCombine statusStream = statusContext.printerStore.observe(printer);
        HashCombiner combiner = new HashCombiner();
        SubscribeOperator combined = new SubscribeOperator<>(statusStream, combiner);
        ComposeTargetResolver resolver = new ComposeTargetResolver();
        SubscribeOperator resolved = new SubscribeOperator<>(combined, resolver);
        ComposeNodeFactory nodeFactory = new ComposeNodeFactory();
        ObservableMap nodes = new ObservableMap<>(resolved, nodeFactory);
        // Uses the node stream's own results when it is a Supplier, otherwise wraps it.
        ResultCursor nodeSource = (Object) nodes instanceof Supplier ? ((Supplier) (Object) nodes).getResults()
                : new ObservableWrapper<>(nodes);
        Observers.Adapter adapter = new Observers.Adapter<>(nodeSource);
        CacheOperator cached = new CacheOperator<>(connection, adapter);
        TaskScheduler computation = SchedulerPool.computation;
        // Throws if the computation scheduler has not been set.
        NullChecks.requireNotNull(computation, "scheduler is null");
        // Work runs on the computation scheduler, and callbacks reach this view model on the main
        // thread.
        ResultCursor observed = new SubscribeOnOperator<>(cached, computation).observeOn(UiSchedulers.getMainScheduler());
        ModelDispatchListener dispatchListener = new ModelDispatchListener(this);
        PrinterActionHandler errorHandler = new PrinterActionHandler(this, 3);
        PrinterSettingsAction completionAction = new PrinterSettingsAction(this);
        CallbackObserver observer = new CallbackObserver<>(dispatchListener, errorHandler, completionAction);
        observed.subscribe(observer);
        // Stored so later calls return early and disposal can reach the subscription.
        this.velvaNexDisposable = observer;
    }

    /**
     * Uses the same one-at-a-time guard as startVelvaNex, cleared by disposePolling.
     */
    public final void startPolling()
    {
        if (this.pollingDisposable != null) {
            return;
        }
        PrinterSession session = this.repository;
        session.printer = (PrinterDevice) session.provider.getSelectedPrinter();
        ResultCursor statusSource;
        // ARC devices get a single emission from the status source; elsewhere the status is driven
        // by a 500 ms timer.
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            PrinterStatusSource source = new PrinterStatusSource(session);
            statusSource = new JustOperator<>(source);
        } else {
            TimerOperator timer = ResultCursor.timer(500L, TimeUnit.MILLISECONDS);
            SessionDoneConsumer consumer = new SessionDoneConsumer(session);
            statusSource = new ErrorSwitchOperator<>(timer, consumer);
        }

        TaskScheduler computation = SchedulerPool.computation;
        NullChecks.requireNotNull(computation, "scheduler is null");
        ResultCursor observed = new SubscribeOnOperator<>(statusSource, computation).observeOn(UiSchedulers.getMainScheduler());
        EppeLaunchCallback callback = new EppeLaunchCallback(this);
        // Errors go to the shared onErrorMissing consumer, and completion does nothing.
        Observers.ErrorConsumer onError = Observers.onErrorMissing;
        Observers.CompletionAction onComplete = Observers.emptyCompletion;
        CallbackObserver observer = new CallbackObserver<>(callback, onError, onComplete);
        observed.subscribe(observer);
        this.pollingDisposable = observer;
    }

    /**
     * Disposes only if not yet disposed, but always clears the field so startVelvaNex can subscribe
     * again.
     */
    public final void disposeVelvaNex()
    {
        CallbackObserver observer = this.velvaNexDisposable;
        if (observer != null) {
            if (!observer.isDisposed()) {
                DisposeUtils.dispose(this.velvaNexDisposable);
            }

            this.velvaNexDisposable = null;
        }
    }

    /**
     * Same pattern as disposeVelvaNex, applied to the status subscription.
     */
    public final void disposeStatus()
    {
        ResultObserver observer = this.statusDisposable;
        if (observer != null) {
            if (!observer.isDisposed()) {
                DisposeUtils.dispose(this.statusDisposable);
            }

            this.statusDisposable = null;
        }
    }

    /**
     * Same pattern as disposeVelvaNex; clearing the field lets startPolling run again.
     */
    public final void disposePolling()
    {
        CallbackObserver observer = this.pollingDisposable;
        if (observer != null) {
            if (!observer.isDisposed()) {
                DisposeUtils.dispose(this.pollingDisposable);
            }

            this.pollingDisposable = null;
        }
    }

    /**
     * Stores device name, IP address and model name as the pair, then sets SEND_COMMAND on the
     * store. Expects getStatus to return a non-null details object.
     */
    public final void sendPrimaryCommand()
    {
        StatusContext statusContext = this.repository.context;
        DeviceDetails details = statusContext.getStatus();
        PairContent pair = new PairContent(details.deviceName, details.ipAddress, details.modelName);
        StatusStore.pair = pair;
        PrinterCommand sendCommand = PrinterCommand.SEND_COMMAND;
        statusContext.printerStore.command = sendCommand;
    }

    /**
     * Differs from sendPrimaryCommand only in pairing the serial number instead of the IP address.
     */
    public final void sendSecondaryCommand()
    {
        StatusContext statusContext = this.repository.context;
        DeviceDetails details = statusContext.getStatus();
        PairContent pair = new PairContent(details.deviceName, details.serialNumber, details.modelName);
        StatusStore.pair = pair;
        PrinterCommand sendCommand = PrinterCommand.SEND_COMMAND;
        statusContext.printerStore.command = sendCommand;
    }

    /**
     * Cancels every held subscription when the view model is destroyed.
     */
    @Override
    public final void onCleared()
    {
        super.onCleared();
        this.disposeVelvaNex();
        this.disposeStatus();
        this.disposePolling();
        // Here a field is nulled only when it was disposed in this call; an observer that was
        // already disposed stays referenced.
        CompletionObserver primary = this.primaryDisposable;
        if (primary != null && !primary.isDisposed()) {
            DisposeUtils.dispose(this.primaryDisposable);
            this.primaryDisposable = null;
        }
        ResultObserver commandObserver = this.commandDisposable;
        if (commandObserver != null && !commandObserver.isDisposed()) {
            DisposeUtils.dispose(this.commandDisposable);
            this.commandDisposable = null;
        }
        CompletionObserver secondary = this.secondaryDisposable;
        if (secondary != null && !secondary.isDisposed()) {
            DisposeUtils.dispose(this.secondaryDisposable);
            this.secondaryDisposable = null;
        }
    }
}
