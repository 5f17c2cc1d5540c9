package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import app.di2.SettingsComponent;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import lanprinter.PrinterStandIn;
import reconnect.NsdModelFilter;

@RunWith(RobolectricTestRunner.class)
public class RestoreNetworkStatePhoneActivityTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
        ShadowWifiManager.setSignalLevelInPercent(1f);
    }

    @Test
    public void withWifiOffTheRestoreAsksToTurnItOn() throws InterruptedException {
        Application app = registerThePrinter();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        ActivityController<RestoreNetworkStatePhoneActivity> controller =
                Robolectric.buildActivity(RestoreNetworkStatePhoneActivity.class, new Intent()).setup();
        RestoreNetworkStatePhoneActivity activity = controller.get();
        // The task first waits up to 10 s for a Wi-Fi network to bind, which never comes with Wi-Fi off.
        for (int i = 0; i < 300 && activity.mSetupDialog == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.mSetupDialog != null && activity.mSetupDialog.isShowing());
        controller.pause();
    }

    @Test
    public void aWeakSignalIsToldApartFromTheDialogsButtons() throws InterruptedException {
        registerThePrinter();
        ShadowWifiManager.setSignalLevelInPercent(0f);

        ActivityController<RestoreNetworkStatePhoneActivity> controller =
                Robolectric.buildActivity(RestoreNetworkStatePhoneActivity.class, new Intent()).setup();
        RestoreNetworkStatePhoneActivity activity = controller.get();
        for (int i = 0; i < 300 && activity.mHelpDialog == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Set<String> texts = new HashSet<>();
        for (int id : new int[] {R.id.txt_msg, R.id.btn_source, R.id.btn_manual, R.id.btn_ok}) {
            texts.add(((TextView) activity.mHelpDialog.findViewById(id)).getText().toString());
        }
        assertEquals(4, texts.size());
        // The way out of the restore, as the older restore screen names it.
        assertEquals("Finish", ((TextView) activity.mHelpDialog.findViewById(R.id.btn_ok)).getText().toString());
        controller.pause();
    }

    /**
     * The restore asks for the other app's network only from its Wi-Fi settings step, which the host can't
     * reach: the printer side is handed that step's call. Its text names the button to tap.
     */
    @Test
    public void theOtherAppsNetworkTextNamesTheButtonToTap() {
        registerThePrinter();
        ActivityController<RestoreNetworkStateSelectPrinterActivity> controller =
                Robolectric.buildActivity(RestoreNetworkStateSelectPrinterActivity.class, new Intent()).setup();
        RestoreNetworkStateSelectPrinterActivity activity = controller.get();

        activity.setDialogTitle("Other app");
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(message, message.contains(activity.getString(R.string.RID_SELECT_PRINTER_AUTO_BTN)));
        controller.pause();
    }

    @Test
    public void aTurnedScreenStartsTheRestoreAgain() {
        registerThePrinter();
        ActivityController<RestoreNetworkStateSelectPrinterActivity> controller =
                Robolectric.buildActivity(RestoreNetworkStateSelectPrinterActivity.class, new Intent()).setup();

        controller.recreate();

        assertNotNull(controller.get().printDataTask);
        controller.pause();
    }

    private static Application registerThePrinter() {
        Application app = RuntimeEnvironment.getApplication();
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300");
        // As its registration leaves it: with the capabilities read from the printer.
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlCapPrint("<capability/>");
        printer.parseXmlCapPrintIfNecessary(1);
        SettingsComponent.create(app).buildUseCase().register(printer);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    @Test
    public void thePrintersInformationLeadsToTheRestoreThatFindsThePrinterAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchPrinterActivityTest.searchThisMachine();
        // The printer was registered at an address that it no longer has; on the network it answers at another.
        try (PrinterStandIn moved = SearchPrinterActivityTest.printer("127.0.0.2", "00:11:22:33:44:55", "TS8300 series")) {
            PrinterFunctionMenuActivityTest.registerPrinter("127.0.0.9");
            WifiInfo home = ShadowWifiInfo.newInstance();
            shadowOf(home).setSSID("home");
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
            ActivityController<PrinterFunctionMenuActivity> menuController = PrinterFunctionMenuActivityTest.openTheMenu();
            PrinterFunctionMenuActivity menu = menuController.get();
            menu.findViewById(R.id.modelName).performClick();
            Intent phoneSide = shadowOf(menu).getNextStartedActivity();
            assertEquals(RestoreNetworkStatePhoneActivity.class.getName(), phoneSide.getComponent().getClassName());

            // The phone side hands on to the printer side once the phone's Wi-Fi network is bound, which the
            // host can't do; it starts it with a copy of its intent.
            Intent printerSide = new Intent(phoneSide).setClass(app, RestoreNetworkStateSelectPrinterActivity.class);
            ActivityController<RestoreNetworkStateSelectPrinterActivity> controller =
                    Robolectric.buildActivity(RestoreNetworkStateSelectPrinterActivity.class, printerSide).setup();
            RestoreNetworkStateSelectPrinterActivity activity = controller.get();
            for (int i = 0; i < 400 && activity.guideDialog == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // The router restart guide: its box is ticked, then OK.
            ((CheckBox) activity.guideDialog.findViewById(R.id.check_box)).setChecked(true);
            activity.guideDialog.findViewById(R.id.ok_button).performClick();
            for (int i = 0; i < 400 && activity.messageDialog == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(activity.messageDialog.isShowing());
            assertEquals("127.0.0.2", menu.printerRepository.getSelectedPrinter().getIpAddress());
            controller.pause();
            menuController.pause().stop().destroy();
        } finally {
            SearchPrinterActivityTest.forgetTheSearchSettings();
        }
    }

    /** The restore's search (PrinterSearcher) looks up the printer it finds on the network. */
    @Test
    public void theRestoresSearchLooksUpThePrinterItFinds() {
        List<PrinterInfo> lookedUp = new ArrayList<>();
        PrinterInfo found = new PrinterInfo();
        found.host = "127.0.0.2";
        found.uuid = "e3248000-80ce-11db-8000-001122334455";
        found.model = "TS8300 series";
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setNsdMdl("TS8300 series");

        new NsdModelFilter(new ResolveQueue((info, queue) -> lookedUp.add(info)), printer).onPrinterFound(found);

        assertEquals(Collections.singletonList(found), lookedUp);
    }
}
