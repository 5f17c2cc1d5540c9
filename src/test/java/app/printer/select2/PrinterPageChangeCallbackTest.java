package app.printer.select2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.di2.SettingsComponent;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.registration.PrinterRegistrar;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrinterPageChangeCallbackTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    private static IjCsPrinterExtension printer(String mac, String model) {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress(mac);
        printer.setModelName(model);
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlCapPrint("<capability/>");
        printer.parseXmlCapPrintIfNecessary(1);
        return printer;
    }

    private static SelectFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof SelectFragment) {
                return (SelectFragment) fragment;
            }
            SelectFragment child = find(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Scrolls the pager to the page as a swipe does and lets it settle there (the scroll state goes back to idle). */
    private static void settleOn(ViewPager2 pager, int page) {
        pager.setCurrentItem(page, true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** Swiping the home tab's printer pager to another printer's page makes that printer the selected one. */
    @Test
    public void settlingOnAnotherPageSelectsItsPrinter() {
        PrinterRegistrar registrar = SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase();
        registrar.register(printer("00:11:22:33:44:55", "TS8300"));
        registrar.register(printer("00:11:22:33:44:66", "TS5300"));

        BaseTabActivity activity = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();
        SelectFragment fragment = find(activity.getSupportFragmentManager());
        // The printer registered last is selected and listed first, so the pager opens on its page.
        assertEquals(0, registrar.getSelectedIndex());
        assertEquals("00:11:22:33:44:66", registrar.getSelectedPrinter().getMacAddress());

        settleOn(fragment.getBinding().includedLayout.viewPager, 1);

        assertEquals("00:11:22:33:44:55", registrar.getSelectedPrinter().getMacAddress());
        assertEquals("00:11:22:33:44:55", fragment.printer.getMacAddress());
    }

    /** Removing the selected printer after a restart (nothing loaded yet) leaves no printer selected. */
    @Test
    public void removingTheSelectedPrinterAfterARestartLeavesNoneSelected() {
        PrinterRegistrar registrar = SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase();
        registrar.register(printer("00:11:22:33:44:55", "TS8300"));
        PrinterManager.currentPrinter = null;

        registrar.unregister(printer("00:11:22:33:44:55", "TS8300"));

        assertNull(registrar.getSelectedPrinter());
    }
}
