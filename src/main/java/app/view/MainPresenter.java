/*
 * Abstract presenter typed to MainScreenView through PresenterBase. It holds no state or code and
 * declares only abstract void methods for a subclass to implement, so all behavior, and any call
 * order between attach, resume, detach and releaseResources, is set by that subclass.
 */
package app.view;

import androidx.annotation.Nullable;

import printer.Printer;
import base.PresenterBase;
import base.TaskContext;

/**
 * Presenter for MainScreenView. Most selection callbacks take an index into the shown choices.
 * onSelectOrientation takes an orientation value, and the dialog callbacks take the answer.
 */
public abstract class MainPresenter extends PresenterBase<MainScreenView> {
    /**
     * Accepts any TaskContext, a wider type than the MainScreenView this presenter is
     * parameterized with, so an implementation that needs MainScreenView methods must check or
     * cast the argument.
     */
    public abstract void attach(TaskContext view);

    public abstract void detach();

    public abstract void releaseResources();

    public abstract void resume();

    public abstract void onSubmit();

    public abstract void onRetryDiagnosis();

    public abstract void onResetup();

    public abstract void onResetupFromGuide();

    public abstract void onStopDiagnosis();

    public abstract void onShowApSetup();

    public abstract void onFinish();

    public abstract void onLoad();

    public abstract void onSelectSize(int index);

    public abstract void onRefreshDevices();

    public abstract void onSelectPaper(int index);

    public abstract void onSelectQuality(int index);

    public abstract void onOpenHelp();

    public abstract void onClear();

    public abstract void onSetEnabled(boolean enabled);

    public abstract void onReload();

    public abstract void onSelectTray(int index);

    public abstract void onHelp();

    public abstract void onDeviceChanged(Printer device);

    public abstract void onNetworkDialogResult(int index);

    public abstract void onSelectDevice(int index);

    public abstract void onRecheckNetwork();

    public abstract void onDeviceSelected(Printer device);

    public abstract void onTrimmingRemoveResult(int page);

    public abstract void onRetry();

    public abstract void onConnect();

    public abstract void onSelectOrientation(int orientation);

    public abstract void onRecheckPrinter();

    public abstract void onOpenSettings();

    public abstract void onSelectMode(int index);

    public abstract void onOtherConnectionGuideResult(int value);

    public abstract void onSelectDuplex(int index);

    public abstract void onCancelSelection();

    public abstract void onToggle(boolean visible);

    public abstract void onDisconnect();

    /**
     * message, bytes and title may each be null independently, so an implementation must handle
     * any combination of them being absent; code and the two booleans are primitives and are
     * always supplied.
     */
    public abstract void updateCablelessSettings(int code, boolean showSettings, String savePath, @Nullable String message, @Nullable byte[] bytes, @Nullable String title, boolean hasError);

}
