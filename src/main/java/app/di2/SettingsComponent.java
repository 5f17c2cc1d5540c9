/*
 * Assembles the three repositories that PrinterRegistrar needs, and buildUseCase hands them to a
 * new registrar. The printer list repository and the content resolver come from the application
 * context via MyApplication. The paper preferences use the context passed to create, under the
 * name "paper_setting_manual". create must run before buildUseCase, and each buildUseCase call
 * returns a new registrar sharing the same three repositories.
 */
package app.di2;

import android.content.Context;

import androidx.annotation.NonNull;

import app.consent.GeneralPrefs;
import app.platform.ContentResolverHolder;
import app.prefs.PrinterRemote;
import app.presenter.GatewayHolder;
import app.presenter.PrinterDataWriter;
import app.presenter.PrinterListRepository;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import printer.registration.PrinterRegistrar;

/** Wires the repositories used by PrinterRegistrar. */
public final class SettingsComponent {
    public PrinterListRepository printerListRepository;
    public PrinterDataWriter providerRepository;
    public GatewayHolder paperRepository;

    public static SettingsComponent create(Context context) {
        SettingsComponent component = new SettingsComponent();
        // Built from the application context, not from the passed context; only the paper
        // preferences below use the passed one.
        PrinterManager printerManager = new PrinterManager(MyApplication.getAppContext());
        PrinterRemote remoteData = new PrinterRemote(printerManager);
        component.printerListRepository = new PrinterListRepository(remoteData);
        ContentResolverHolder contentResolverHolder = new ContentResolverHolder();
        // The content resolver also comes from the application context.
        contentResolverHolder.contentResolver = MyApplication.getAppContext().getContentResolver();
        PrinterDataWriter providerRepository = new PrinterDataWriter();
        providerRepository.contentResolverHolder = contentResolverHolder;
        component.providerRepository = providerRepository;
        GeneralPrefs preferenceStore = new GeneralPrefs(context, "paper_setting_manual");
        component.paperRepository = new GatewayHolder(preferenceStore);
        return component;
    }

    /**
     * The list repository fills printerManager, the data writer fills printerDataWriter and the
     * paper preferences fill gatewayHolder.
     */
    @NonNull
    public final PrinterRegistrar buildUseCase() {
        PrinterRegistrar printerSetting = new PrinterRegistrar();
        printerSetting.printerManager = printerListRepository;
        printerSetting.printerDataWriter = providerRepository;
        printerSetting.gatewayHolder = paperRepository;
        return printerSetting;
    }
}
