/*
 * Builds ManualSettingUseCase for the printer connect screen. create makes a GatewayHolder over
 * preferences named "paper_setting_manual" and a CopySettingsHelper fed by a new SelectionStore,
 * and buildUseCase passes both to a new use case. SettingsComponent uses the same preferences
 * name.
 */
package app.di2;

import androidx.annotation.NonNull;

import app.consent.GeneralPrefs;
import app.presenter.CopySettingsHelper;
import app.presenter.GatewayHolder;
import app.state.SelectionStore;
import usecase.ManualSettingUseCase;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

/** Builds the ManualSettingUseCase with its repositories. */
public final class PrintSettingModule {
    public GatewayHolder settingsRepository;
    public CopySettingsHelper manualRepository;

    public static PrintSettingModule create(PrinterConnectActivity activity) {
        PrintSettingModule module = new PrintSettingModule();
        GeneralPrefs preferenceStore = new GeneralPrefs(activity, "paper_setting_manual");
        GatewayHolder settingsRepository = new GatewayHolder(preferenceStore);
        module.settingsRepository = settingsRepository;
        // The SelectionStore is referenced only by the helper, so its contents live as long as
        // that helper does.
        SelectionStore settingsProvider = new SelectionStore();
        CopySettingsHelper manualRepository = new CopySettingsHelper();
        manualRepository.settingsProvider = settingsProvider;
        module.manualRepository = manualRepository;
        return module;
    }

    @NonNull
    public final ManualSettingUseCase buildUseCase() {
        ManualSettingUseCase interactor = new ManualSettingUseCase();
        interactor.settingsRepository = settingsRepository;
        interactor.settingsHelper = manualRepository;
        return interactor;
    }
}
