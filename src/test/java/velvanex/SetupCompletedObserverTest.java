package velvanex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.di2.SettingsComponent;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.LcdSmartGettingStartActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.registration.PrinterRegistrar;

@RunWith(RobolectricTestRunner.class)
public class SetupCompletedObserverTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    /** When the printer reports its panel setup done, the printer is stored as set up and the screen closes. */
    @Test
    public void setupCompletedIsStoredAndTheScreenCloses() {
        PrinterRegistrar registrar = SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase();
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:77");
        printer.setModelName("TS8300");
        printer.setIsSetupCompleted(false);
        registrar.register(printer);
        assertFalse(((PrinterDevice) registrar.getSelectedPrinter()).isSetUpCompleted());

        LcdSmartGettingStartActivity activity = Robolectric.buildActivity(LcdSmartGettingStartActivity.class).get();
        activity.printerRepository = registrar;
        new SetupCompletedObserver(activity, printer).onChanged(null);

        PrinterRegistrar reread = SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase();
        PrinterManager.currentPrinter = null;
        assertTrue(((PrinterDevice) reread.getSelectedPrinter()).isSetUpCompleted());
        assertTrue(activity.isFinishing());
    }
}
