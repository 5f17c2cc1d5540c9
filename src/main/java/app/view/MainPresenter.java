package app.view;

import androidx.annotation.Nullable;

import printer.Printer;
import base.PresenterBase;

/**
 * Presenter for MainScreenView. Most selection callbacks take an index into the shown choices.
 * onSelectOrientation takes an orientation value, and onCopiesChanged takes a count.
 */
public abstract class MainPresenter extends PresenterBase<MainScreenView> {
    public abstract void onSubmit();

    public abstract void onPrintStart();

    public abstract void onScanStart();

    public abstract void onPreviewOpened();

    public abstract void onScanDone();

    public abstract void onPrintDone();

    public abstract void onFinish();

    public abstract void onLoad();

    public abstract void onSelectSize(int index);

    public abstract void onRefreshDevices();

    public abstract void onSelectPaper(int index);

    public abstract void onSelectQuality(int index);

    public abstract void onSettingsOpened();

    public abstract void onClear();

    public abstract void onSetEnabled(boolean enabled);

    public abstract void onReload();

    public abstract void onSelectTray(int index);

    public abstract void onHelp();

    public abstract void onDeviceChanged(Printer device);

    public abstract void onSelectItem(int index);

    public abstract void onSelectDevice(int index);

    public abstract void onGalleryOpened();

    public abstract void onDeviceSelected(Printer device);

    public abstract void onPageSelected(int page);

    public abstract void onRetry();

    public abstract void onConnect();

    public abstract void onSelectOrientation(int orientation);

    public abstract void onPrintCancel();

    public abstract void onPreviewClosed();

    public abstract void onSelectMode(int index);

    public abstract void onCopiesChanged(int value);

    public abstract void onSelectDuplex(int index);

    public abstract void onCameraOpened();

    public abstract void onToggle(boolean visible);

    public abstract void onDisconnect();

    /**
     * message, bytes and title are nullable. savePath carries no nullable mark, so callers should
     * pass a path. code and hasError are primitives and are always present.
     */
    public abstract void onPrintSettings(int code, boolean showSettings, String savePath, @Nullable String message, @Nullable byte[] bytes, @Nullable String title, boolean hasError);

}
