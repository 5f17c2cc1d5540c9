package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.di2.SettingsComponent;
import app.dialog4.AnimatedDialogFragment;
import app.lantedor.ScanSupportFactory;
import app.printer.discovery2.PrinterDeviceInfo;
import app.printer.select3.PrinterSelectPresenter;
import app.printer2.ListLoader;
import app.printer2.LoadTask;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import l7.ScreenRouter;
import lanprinter.PrinterStandIn;
import printer.registration.PrinterRegistrar;

@RunWith(RobolectricTestRunner.class)
public class SearchPrinterActivityTest {

    /**
     * Points the printer searches at this machine's loopback broadcast address, on free ports, where
     * stand-in printers answer; nothing goes out to a network.
     */
    public static void searchThisMachine() throws IOException {
        System.setProperty("printer.search.host", "127.255.255.255");
        try (DatagramSocket snmp = new DatagramSocket(0); DatagramSocket bjnp = new DatagramSocket(0)) {
            System.setProperty("printer.snmp.port", String.valueOf(snmp.getLocalPort()));
            System.setProperty("printer.bjnp.port", String.valueOf(bjnp.getLocalPort()));
        }
    }

    public static void forgetTheSearchSettings() {
        System.clearProperty("printer.search.host");
        System.clearProperty("printer.snmp.port");
        System.clearProperty("printer.bjnp.port");
    }

    @Before
    public void searchOnlyThisMachine() throws IOException {
        searchThisMachine();
    }

    @After
    public void forgetTheSettings() {
        forgetTheSearchSettings();
        PrinterManager.currentPrinter = null;
    }

    /** A printer on this machine answering at address with its MAC address and model. */
    public static PrinterStandIn printer(String address, String mac, String model) throws IOException {
        return PrinterStandIn.start(address, mac, "MFG:Canon;CMD:IVEC;MDL:" + model + ";");
    }

    @Test
    public void aPrinterFoundByTheSearchIsListedWithItsAddress() {
        SearchPrinterActivity activity =
                Robolectric.buildActivity(SearchPrinterActivity.class, new Intent()).setup().get();
        IjCsPrinterExtension found = new IjCsPrinterExtension();
        found.setMacAddress("00:11:22:33:44:55");
        found.setModelName("TS8300");
        found.setNickname("TS8300 series");
        found.setIpAddress("192.168.0.5");
        // The presenter's callback is where the search sources report a printer.
        ((PrinterSelectPresenter) activity.presenter).searchCallback.onPrinterFound(found);
        ShadowLooper.idleMainLooper();

        ListView list = activity.findViewById(R.id.printerListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("TS8300 series (192.168.0.5)",
                ((TextView) row.findViewById(R.id.registListItemLabel)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.printerListTitle).getVisibility());
    }

    @Test
    public void withNoPrinterTheHomeTabStartsTheSearchThatListsThePrintersAround() throws Exception {
        try (PrinterStandIn first = printer("127.0.0.2", "00:11:22:33:44:55", "TS8300 series");
             PrinterStandIn second = printer("127.0.0.3", "00:11:22:33:44:66", "Office printer")) {
            BaseTabActivity home = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();
            ShadowLooper.idleMainLooper();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent search = shadowOf(home).getNextStartedActivity();
            assertEquals(SearchPrinterActivity.class.getName(), search.getComponent().getClassName());

            SearchPrinterActivity activity = Robolectric.buildActivity(SearchPrinterActivity.class, search).setup().get();
            ListView list = activity.findViewById(R.id.printerListView);
            for (int i = 0; i < 200 && list.getAdapter().getCount() < 2; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            List<String> labels = new ArrayList<>(((SearchPrinterActivity.PrinterListAdapter) list.getAdapter()).labels);
            Collections.sort(labels);
            assertEquals(Arrays.asList("Office printer (127.0.0.3)", "TS8300 series (127.0.0.2)"), labels);
        }
    }

    @Test
    public void theOtherWaysToRegisterOpenFromTheSearch() {
        SearchPrinterActivity activity =
                Robolectric.buildActivity(SearchPrinterActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.printerSelectTextView).performClick();
        ShadowActivity.IntentForResult choice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchSelectActivity.class.getName(), choice.intent.getComponent().getClassName());
        assertEquals(3, choice.requestCode);
        assertNotNull(activity.getPackageManager().resolveActivity(choice.intent, 0));

        SearchSelectActivity select = Robolectric.buildActivity(SearchSelectActivity.class, choice.intent).setup().get();
        select.findViewById(R.id.RouterConnection).performClick();
        Intent manual = shadowOf(select).getNextStartedActivity();
        assertEquals(ScreenRouter.ScreenType.DTC015_MANUAL_SEARCH, manual.getSerializableExtra("next_fragment"));
    }

    @Test
    public void onAChromebookAnUpdateThatCannotStartLeavesNoProgressBehind() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("org.chromium.arc", true);
        HashMap<String, String> found = new HashMap<>();
        found.put("MACAddress", "00:11:22:33:44:77");
        found.put("ModelName", "TS8300 series");
        found.put("Address", "127.0.0.2");
        found.put("IPAddress", "127.0.0.2");
        SearchPrinterActivity activity = Robolectric.buildActivity(SearchPrinterActivity.class, new Intent()).setup().get();

        activity.showProgressInfo(new PrinterDeviceInfo(new ScanSupportFactory().createDevice(found)));
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ADDITIONAL_UPDATING_TAG"));
    }

    @Test
    public void theSearchAgainDialogsFirstButtonChecksTheNetwork() throws InterruptedException {
        SearchPrinterActivity activity =
                Robolectric.buildActivity(SearchPrinterActivity.class, new Intent()).setup().get();
        assertEquals(activity.getString(R.string.search_printer_search_again),
                ((TextView) activity.findViewById(R.id.printerRefreshTextView)).getText().toString());
        assertEquals(activity.getString(R.string.search_printer_not_found_help),
                ((TextView) activity.findViewById(R.id.printerTutorialTextView)).getText().toString());
        activity.findViewById(R.id.printerRefreshTextView).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AnimatedDialogFragment); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AnimatedDialogFragment);
    }

    @Test
    public void aLoadStartedWhileAnotherLoadsTheRegisteredPrintersStillGetsTheList() {
        ListLoader loader = new ListLoader();
        PrinterRegistrar registrar = SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase();
        List<ArrayList> lists = new ArrayList<>();
        // Both tasks were started before the first one filled the cache.
        new LoadTask(loader, registrar, lists::add).run();
        new LoadTask(loader, registrar, lists::add).run();
        ShadowLooper.idleMainLooper();
        assertEquals(2, lists.size());
    }
}
