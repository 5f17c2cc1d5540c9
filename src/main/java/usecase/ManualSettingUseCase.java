package usecase;

import android.content.Context;

import app.meta.ImageMeta;
import app.presenter.CopySettingsHelper;
import app.presenter.GatewayHolder;
import app.printer.notify.ServerUrls;
import app.webarchive.ForceDialogEvent;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;
import keys.ModelKeys;
import params.ContentKind;
import printer.Printer;

/** The paper-setting manual of the current printer and its "don't show again" flag. */
public final class ManualSettingUseCase {
    public GatewayHolder settingsRepository;
    public CopySettingsHelper settingsHelper;
    /** The printer and the kind of content of the print screen the confirmations are for. */
    public final Selection selection = new Selection();

    public static final class Selection {
        public final Target target = new Target();
    }

    public static final class Target {
        public Printer printer;
        public ContentKind contentKind = ContentKind.NONE;
    }

    /** The paper-setting manual page of the current printer. */
    public final String shouldPromptResolution() {
        Printer printer = new IjPrinterManager(MyApplication.getAppContext()).getCurrentPrinter();
        String model = printer == null ? "" : printer.getModelName().replace(" ", "%20");
        String pdrId = printer instanceof PrinterDevice ? ((PrinterDevice) printer).getPdrID() : "";
        return String.format(ServerUrls.INSTANCE.getLoadPaperFormatUrl(), model, pdrId, ServerUrls.INSTANCE.getOsVersion());
    }

    /** Stops the manual dialog for the current printer's model, under the key the registrar clears. */
    public final void onSettingsAcknowledged() {
        Printer printer = new IjPrinterManager(MyApplication.getAppContext()).getCurrentPrinter();
        if (printer == null) return;
        String modelName = printer.getModelName().replace(" series", "");
        settingsRepository.generalPrefs.putBoolean(true, ModelKeys.build("key_is_not_showing_paper_setting_manual_dialog_never", modelName));
    }

    /** The paper-setting confirmation shown once per model when its print screen opens. */
    public final ForceDialogEvent currentSettings() {
        return paperSettingEvent("key_is_shown_paper_setting_manual_dialog", true);
    }

    /** The paper-setting confirmation after the print settings changed, until the user stops it. */
    public final ForceDialogEvent loadSettings() {
        return paperSettingEvent("key_is_not_showing_paper_setting_manual_dialog_never", false);
    }

    /** Forgets the print screen's printer. */
    public final void release() {
        selection.target.printer = null;
    }

    /** SHOW with the model, paper size and paper type unless the model's flag is set; markShown sets it. */
    private ForceDialogEvent paperSettingEvent(String flag, boolean markShown) {
        Target target = selection.target;
        if (!(target.printer instanceof IjCsPrinterExtension) || target.contentKind == ContentKind.NONE) {
            return new ForceDialogEvent(ForceDialogEvent.ForceDialogAction.NONE, null);
        }
        IjCsPrinterExtension printer = (IjCsPrinterExtension) target.printer;
        String key = ModelKeys.build(flag, printer.getModelName().replace(" series", ""));
        if (!printer.getWebManualSupport() || printer.isImagePrografPrinter()
                || settingsRepository.generalPrefs.preferences.getBoolean(key, false)) {
            return new ForceDialogEvent(ForceDialogEvent.ForceDialogAction.NONE, null);
        }
        if (markShown) {
            settingsRepository.generalPrefs.putBoolean(true, key);
        }
        Context context = MyApplication.getAppContext();
        boolean isImage = target.contentKind == ContentKind.PHOTO;
        IjCsPrinterExtension.PrintSettingChoice size = printer.getAvailablePrintSettings(context, 0, isImage);
        IjCsPrinterExtension.PrintSettingChoice type = printer.getAvailablePrintSettings(context, 1, isImage);
        return new ForceDialogEvent(ForceDialogEvent.ForceDialogAction.SHOW, new ImageMeta(printer.getModelName(),
                size == null ? "" : size.getSelectedDisplayName(), type == null ? "" : type.getSelectedDisplayName()));
    }
}
