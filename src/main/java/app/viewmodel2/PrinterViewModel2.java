/*
 * Drives a printer connection and status polling with RxJava and exposes results through LiveData
 * fields that views observe. startVelvaNex logs analytics, sets a per-serial preference flag and
 * clears StatusStore.details. It then subscribes a timed connection stream that retries through a
 * handler; if the stream still fails, it falls back to a status stream mapped into nodes.
 * startPolling instead reads status once or after a 500 ms delay, depending on an ARC feature
 * check. Each start stores its Disposable, which blocks a second start until the matching dispose
 * method clears it; the send methods write StatusStore.pair and flag a command on the shared
 * connector, and onCleared disposes every held subscription.
 */
package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.actions.PrinterActionHandler;
import R.PrinterSettingsAction;
import app.analytics.AnalyticsLogger;
import app.consent.VelvaNexPrefs;
import app.prefs.AnalyticsLoggerBase;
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

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class PrinterViewModel2 extends ViewModel
{
    /**
     * These are six subscription handles. Only velvaNexDisposable and pollingDisposable are
     * assigned in this class, and onCleared disposes all six.
     */
    public Disposable primaryDisposable;
    public Disposable secondaryDisposable;
    public Disposable pollingDisposable;
    public Disposable commandDisposable;
    public Disposable velvaNexDisposable;
    public Disposable statusDisposable;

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
    /**
     * resultLiveData is the one String LiveData without a raw twin. The initializer gives it its
     * own instance, separate from nameLiveData.
     */
    public MutableLiveData<String> resultLiveData;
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

    /**
     * Must be set before any start or send method runs, because each one dereferences the session
     * and its printer, provider or context without a null check.
     */
    public PrinterSession printerSession;

    /**
     * Returns early while a subscription is held, so disposeVelvaNex must run before another start
     * takes effect.
     */
    public final void startVelvaNex()
    {
        if (this.velvaNexDisposable != null) {
            return;
        }
        // Posts rather than sets, so it can be called from the computation thread. It runs once
        // directly below and is also handed to ConnectionStreamMapper.
        Runnable onStarted = new Runnable() {
            public final void run()
            {
                PrinterViewModel2.this.startVelvaNexLiveData.postValue(null);
            }
        };
        PrinterSession session = this.printerSession;
        // These preferences are used both to test and to set the per-serial running flag below.
        AnalyticsLoggerBase prefs = new VelvaNexPrefs(MyApplication.getAppContext());
        // These calls read session.printer as it stands on entry, before the registrar reassigns
        // it further down. A null printer throws here.
        AnalyticsLogger.logEventWithPrinter("sgs_start", session.printer);
        // The key is the fixed prefix followed directly by the product serial: for example, serial
        // ABC123 gives velvanex_running_stateABC123.
        String runningKey = "velvanex_running_state" + session.printer.getProductSerialnumber();
        // Logged only when this printer serial has no running state stored yet
        if (!prefs.preferences.getBoolean(runningKey, false)) {
            AnalyticsLogger.logEventWithPrinter("sgs_start_serial", session.printer);
        }
        String serialKey = "velvanex_running_state" + session.printer.getProductSerialnumber();
        // Storing true here is what makes the check above skip the serial event on every later
        // start for the same serial.
        prefs.putBoolean(Boolean.TRUE, serialKey);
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
        // The registrar is read here and again before the status stream is built. Both reads write
        // session.printer, and the value of the second one is what createObservable receives.
        session.printer = (PrinterDevice) registrar.getSelectedPrinter();
        // Posts to startVelvaNexLiveData before any stream work begins.
        onStarted.run();
        // Observable.timer emits once after 100 ms. Because retryWhen below resubscribes
        // everything upstream of it, each retry waits another 100 ms before ConnectionStreamMapper
        // runs again.
        Observable timer = Observable.timer(100L, TimeUnit.MILLISECONDS);
        ConnectionStreamMapper mapper = new ConnectionStreamMapper(session, onStarted);
        Observable mapped = timer.flatMapSingle(mapper);
        MessageIdComparer comparer = new MessageIdComparer();
        // The cast lets MessageIdComparer act as the equality test, so an item is dropped when it
        // compares equal to the one just before it within a subscription.
        Observable distinct = mapped.distinctUntilChanged((io.reactivex.functions.BiPredicate) comparer);
        PrinterActionHandler sessionHandler = new PrinterActionHandler(session, 1);
        // The handler decides whether an error leads to another attempt. doFinally runs
        // PrinterSettingsAction on the session once this chain completes, errors or is disposed.
        Observable connection = distinct.retryWhen(sessionHandler).doFinally(new PrinterSettingsAction(session));
        PrinterDevice printer = session.printer = (PrinterDevice) registrar.getSelectedPrinter();
        Single statusStream = statusContext.printerConnector.createObservable(printer);
        HashCombiner combiner = new HashCombiner();
        Single combined = statusStream.map(combiner);
        ComposeTargetResolver resolver = new ComposeTargetResolver();
        Single resolved = combined.map(resolver);
        ComposeNodeFactory nodeFactory = new ComposeNodeFactory();
        Single nodes = resolved.map(nodeFactory);
        // The node stream is turned into an Observable, reusing its own one when it has one.
        Observable nodeSource = nodes.toObservable();
        // The chain switches to the status-derived node stream only when the retried connection
        // finally errors. The fallback is subscribed at that point, not before.
        Observable cached = connection.onErrorResumeNext(nodeSource);
        Scheduler computation = Schedulers.computation();
        // Upstream work runs on the computation pool, while the three callbacks below receive
        // their signals on the main thread.
        Observable observed = cached.subscribeOn(computation).observeOn(AndroidSchedulers.mainThread());
        ModelDispatchListener dispatchListener = new ModelDispatchListener(this);
        PrinterActionHandler errorHandler = new PrinterActionHandler(this, 3);
        PrinterSettingsAction completionAction = new PrinterSettingsAction(this);
        // ModelDispatchListener takes each item, the PrinterActionHandler built with this and 3
        // takes the terminal error, and PrinterSettingsAction runs on completion.
        Disposable observer = observed.subscribe(dispatchListener, errorHandler, completionAction);
        // Storing the handle arms the guard at the top. Within this class only disposeVelvaNex
        // clears it, so a stream that has ended still blocks a restart until that call.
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
        PrinterSession session = this.printerSession;
        // Refreshes session.printer from the registrar before either status source reads the
        // session.
        session.printer = (PrinterDevice) session.provider.getSelectedPrinter();
        Observable statusSource;
        // With the ARC feature, status is read once by calling PrinterStatusSource on
        // subscription. Otherwise a 500 ms timer fires once and SessionDoneConsumer supplies the
        // inner stream, with errors held back until that stream terminates.
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            PrinterStatusSource source = new PrinterStatusSource(session);
            statusSource = Observable.fromCallable(source);
        } else {
            Observable timer = Observable.timer(500L, TimeUnit.MILLISECONDS);
            SessionDoneConsumer consumer = new SessionDoneConsumer(session);
            statusSource = timer.switchMapDelayError(consumer);
        }

        Scheduler computation = Schedulers.computation();
        Observable observed = statusSource.subscribeOn(computation).observeOn(AndroidSchedulers.mainThread());
        EppeLaunchCallback callback = new EppeLaunchCallback(this);
        // Only an onNext callback is given, so an error from either source goes to RxJava's global
        // error handler rather than to this view model.
        Disposable observer = observed.subscribe(callback);
        this.pollingDisposable = observer;
    }

    /**
     * Disposes only if not yet disposed, but always clears the field so startVelvaNex can subscribe
     * again.
     */
    public final void disposeVelvaNex()
    {
        Disposable observer = this.velvaNexDisposable;
        if (observer != null) {
            if (!observer.isDisposed()) {
                this.velvaNexDisposable.dispose();
            }

            this.velvaNexDisposable = null;
        }
    }

    /**
     * Same pattern as disposeVelvaNex, applied to the status subscription.
     */
    public final void disposeStatus()
    {
        Disposable observer = this.statusDisposable;
        if (observer != null) {
            if (!observer.isDisposed()) {
                this.statusDisposable.dispose();
            }

            this.statusDisposable = null;
        }
    }

    /**
     * Same pattern as disposeVelvaNex; clearing the field lets startPolling run again.
     */
    public final void disposePolling()
    {
        Disposable observer = this.pollingDisposable;
        if (observer != null) {
            if (!observer.isDisposed()) {
                this.pollingDisposable.dispose();
            }

            this.pollingDisposable = null;
        }
    }

    /**
     * The connection error is shown: the stream is stopped and polling waits for the printer,
     * which starts VelvaNex again once it is found.
     */
    public final void onConnectError()
    {
        // Disposing also runs the doFinally action of the connection chain, and it does so before
        // polling is subscribed.
        this.disposeVelvaNex();
        this.startPolling();
    }

    public final void sendPrimaryCommand()
    {
        StatusContext statusContext = this.printerSession.context;
        DeviceDetails details = statusContext.getStatus();
        // The pair takes name, IP address and model, whereas sendSecondaryCommand puts the serial
        // number in the middle slot.
        PairContent pair = new PairContent(details.deviceName, details.ipAddress, details.modelName);
        StatusStore.pair = pair;
        PrinterCommand sendCommand = PrinterCommand.SEND_COMMAND;
        // StatusStore.pair is static, so each send overwrites the previous pair before the
        // connector status is switched to SEND_COMMAND.
        statusContext.printerConnector.status = sendCommand;
    }

    public final void sendSecondaryCommand()
    {
        StatusContext statusContext = this.printerSession.context;
        DeviceDetails details = statusContext.getStatus();
        PairContent pair = new PairContent(details.deviceName, details.serialNumber, details.modelName);
        StatusStore.pair = pair;
        PrinterCommand sendCommand = PrinterCommand.SEND_COMMAND;
        statusContext.printerConnector.status = sendCommand;
    }

    @Override
    public final void onCleared()
    {
        super.onCleared();
        // These three helpers null their fields whether or not the handle was already disposed.
        // The inline blocks below null a field only when the handle was still live, so an already
        // disposed handle stays referenced.
        this.disposeVelvaNex();
        this.disposeStatus();
        this.disposePolling();
        Disposable primary = this.primaryDisposable;
        if (primary != null && !primary.isDisposed()) {
            this.primaryDisposable.dispose();
            this.primaryDisposable = null;
        }
        Disposable commandObserver = this.commandDisposable;
        if (commandObserver != null && !commandObserver.isDisposed()) {
            this.commandDisposable.dispose();
            this.commandDisposable = null;
        }
        Disposable secondary = this.secondaryDisposable;
        if (secondary != null && !secondary.isDisposed()) {
            this.secondaryDisposable.dispose();
            this.secondaryDisposable = null;
        }
    }

    /** Read by SmartGettingStartFragment: the download succeeded. */
    public MutableLiveData<Void> jobLiveData = new MutableLiveData<>();
    /** Read by SmartGettingStartFragment: the progress dialog closes. */
    public MutableLiveData<Void> printerLiveData = new MutableLiveData<>();
    /** Read by SmartGettingStartFragment: the guide dialog shows. */
    public MutableLiveData<Void> statusLiveData = new MutableLiveData<>();

    // Each LiveData is made with the view model; a typed field and its plain twin hold the same one.
    {
        printerState = printerStateLiveData = new MutableLiveData<>();
        mode = modeLiveData = new MutableLiveData<>();
        paper = paperLiveData = new MutableLiveData<>();
        command = commandLiveData = new MutableLiveData<>();
        operation = operationLiveData = new MutableLiveData<>();
        copies = copiesLiveData = new MutableLiveData<>();
        dismiss = dismissLiveData = new MutableLiveData<>();
        name = nameLiveData = new MutableLiveData<>();
        resultLiveData = new MutableLiveData<>();
        confirm = confirmLiveData = new MutableLiveData<>();
        refresh = refreshLiveData = new MutableLiveData<>();
        cancelRequest = cancelRequestLiveData = new MutableLiveData<>();
        scale = scaleLiveData = new MutableLiveData<>();
        timeout = timeoutLiveData = new MutableLiveData<>();
        elapsedTime = elapsedTimeLiveData = new MutableLiveData<>();
        velvaNexStarted = startVelvaNexLiveData = new MutableLiveData<>();
        reset = resetLiveData = new MutableLiveData<>();
        enabled = enabledLiveData = new MutableLiveData<>();
        finish = finishLiveData = new MutableLiveData<>();
        messageText = messageTextLiveData = new MutableLiveData<>();
        deviceName = deviceNameLiveData = new MutableLiveData<>();
        cancel = cancelLiveData = new MutableLiveData<>();
        finished = finishedLiveData = new MutableLiveData<>();
    }
}
