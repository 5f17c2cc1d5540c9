package usecase;

import app.presenter.CopySettingsHelper;
import app.presenter.GatewayHolder;
import app.printer.notify.ServerUrls;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;
import keys.ModelKeys;
import printer.Printer;

/** The paper-setting manual of the current printer and its "don't show again" flag. */
public final class ManualSettingUseCase {
    public GatewayHolder settingsRepository;
    public CopySettingsHelper settingsHelper;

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
        settingsRepository.executor.putBoolean(true, ModelKeys.build("key_is_not_showing_paper_setting_manual_dialog_never", modelName));
    }
}
