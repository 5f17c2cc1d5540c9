/*
 * Builds two independent chains for the IJ print setting screen from one activity and one printer.
 * One chain wraps the given IjPrinterManager in a PrinterHolder and pairs it with a
 * ScanSettingsController whose settings come from a PrintSettingContext bound to the activity. The
 * other puts a PrinterListRepository over a PrinterRemote.
 */
package app.di2;

import app.prefs.PrinterRemote;
import app.presenter.DependencyHolder;
import app.presenter.PrinterListRepository;
import app.printsetting.PrintSettingContext;
import app.scan.control.PrinterHolder;
import app.scan.control.ScanSettingsController;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;

/** Creates the printer and settings repositories for the IJ print setting screen. */
public final class IJPrintSettingModule {
    public DependencyHolder dependencyHolder;
    public PrinterListRepository printerListRepository;

    /**
     * dependencyHolder pairs the given printer with a settings controller reading from the
     * activity. printerListRepository wraps a new PrinterManager bound to the activity.
     */
    public static IJPrintSettingModule create(IJPrintSettingActivity activity, IjPrinterManager printer) {
        IJPrintSettingModule module = new IJPrintSettingModule();
        PrinterHolder printerRepository = new PrinterHolder();
        printerRepository.printer = printer;
        PrintSettingContext settingsSource = new PrintSettingContext();
        settingsSource.activity = activity;
        ScanSettingsController settingsRepository = new ScanSettingsController();
        settingsRepository.settingsSource = settingsSource;
        DependencyHolder dependencyHolder = new DependencyHolder();
        dependencyHolder.printerHolder = printerRepository;
        dependencyHolder.scanSettingsController = settingsRepository;
        module.dependencyHolder = dependencyHolder;
        // A new PrinterManager is created on every create call. The IjPrinterManager passed in is
        // not reused for the list repository.
        PrinterManager printerManager = new PrinterManager(activity);
        PrinterRemote remoteData = new PrinterRemote(printerManager);
        module.printerListRepository = new PrinterListRepository(remoteData);
        return module;
    }

}
