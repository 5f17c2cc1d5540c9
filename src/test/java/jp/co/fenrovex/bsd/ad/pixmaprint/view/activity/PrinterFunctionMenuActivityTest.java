package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.di2.SettingsComponent;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class PrinterFunctionMenuActivityTest {

    @Before
    public void searchOnlyThisMachine() throws IOException {
        SearchPrinterActivityTest.searchThisMachine();
    }

    /** The menu's printer check reports on the main thread; a destroyed menu drops what comes late. */
    @After
    public void forgetTheSelectedPrinter() {
        if (menu != null) {
            menu.pause().stop().destroy();
        }
        PrinterManager.currentPrinter = null;
        SearchPrinterActivityTest.forgetTheSearchSettings();
    }

    private ActivityController<PrinterFunctionMenuActivity> menu;

    /**
     * Registers a printer at address as its registration leaves it, with what its capability tells (the
     * parser is native): remote UI, its maintenance page, a web manual, the network settings.
     */
    public static IjCsPrinterExtension registerPrinter(String address) {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300");
        printer.setNickname("TS8300 series");
        printer.setIpAddress(address);
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlCapPrint("<capability/>");
        printer.parseXmlCapPrintIfNecessary(1);
        printer.setXmlConfDevice("<configuration/>");
        printer.parseXmlConfDeviceIfNecessary();
        printer.getCapDevice().flg_remote_ui = true;
        printer.getCapDevice().remoteui_link = new String[]{"rui/index.html", "rui/maintenance.html"};
        printer.getCapDevice().flg_web_manual = true;
        printer.getCapDevice().flg_network_settings = true;
        printer.getCapDevice().pdrID = "1234";
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
        return printer;
    }

    /** Taps the registered printer on the home tab and opens the menu that the tap starts. */
    public static ActivityController<PrinterFunctionMenuActivity> openTheMenu() {
        BaseTabActivity home = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        home.findViewById(R.id.job_status_view1).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PrinterFunctionMenuActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PrinterFunctionMenuActivity> menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /** Taps the menu's item titled title. */
    private static void tapItem(PrinterFunctionMenuActivity menu, int title) {
        ViewGroup items = menu.findViewById(R.id.printerMenu);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.menuTitle);
            if (text.getText().toString().equals(menu.getString(title))) {
                items.getChildAt(i).findViewById(R.id.btnOpen).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + menu.getString(title));
    }

    @Test
    public void tappingThePrinterOnTheHomeTabOpensItsMenu() {
        registerPrinter("127.0.0.1");
        menu = openTheMenu();
        PrinterFunctionMenuActivity menu = this.menu.get();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("printer_icon_tap", 0).getBoolean("key_printer_icon_tap", false));
        assertEquals("TS8300", ((TextView) menu.findViewById(R.id.modelName)).getText().toString());
        assertEquals(menu.getString(R.string.str_remote_ui), menu.mLeftMainMenuTitle.getText().toString());
        assertEquals(menu.getString(R.string.maintenance), menu.mCenterMainMenuTitle.getText().toString());
        assertEquals(menu.getString(R.string.str_web_manual), menu.mRightMainMenuTitle.getText().toString());
    }

    @Test
    public void thePaperSettingManualItemOpensThePrintersLoadPaperPage() {
        registerPrinter("127.0.0.1");
        menu = openTheMenu();
        tapItem(menu.get(), R.string.str_paper_setting_manual_title);
        Intent page = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().contains("CHA=LOADPAPER") && page.getDataString().contains("DEV=TS8300&RES=1234"));
    }

    @Test
    public void theReduceInkSmudgesResultKeepsItsMessageOverARecreation() {
        ActivityController<ReduceInkSmudgesSettingActivity> screen = Robolectric.buildActivity(ReduceInkSmudgesSettingActivity.class).setup();
        ReduceInkSmudgesSettingActivity.Companion.showSettingCompleteDialog(screen.get(), "Set");
        ShadowLooper.idleMainLooper();

        DialogFragment result = (DialogFragment) screen.recreate().get().getSupportFragmentManager().findFragmentByTag("SETTING_COMPLETE");
        assertEquals("Set", shadowOf((AlertDialog) result.getDialog()).getMessage().toString());
    }

    @Test
    public void theNetworkSettingGuideShowsItsTwoItems() {
        registerPrinter("127.0.0.1");
        menu = openTheMenu();
        tapItem(menu.get(), R.string.str_common_network_setting_title);
        Intent next = shadowOf(menu.get()).getNextStartedActivity();
        IJPrinterSetupNetworkSettingGuideActivity guide =
                Robolectric.buildActivity(IJPrinterSetupNetworkSettingGuideActivity.class, next).setup().visible().get();

        LinearLayout tutorial = guide.findViewById(R.id.ij_printer_setup_network_setting_guide_activity_on_create);
        assertEquals(guide.getString(R.string.ij_printer_setup_network_setting_guide_activity_text),
                ((TextView) tutorial.findViewById(R.id.text)).getText().toString());
        LinearLayout search = guide.findViewById(R.id.ij_printer_setup_network_setting_guide_activity_on_click);
        assertEquals(guide.getString(R.string.ij_printer_setup_network_setting_guide_activity_text_5e8),
                ((TextView) search.findViewById(R.id.text)).getText().toString());
        // The title and the two items each say what they are.
        assertEquals(3, new HashSet<>(Arrays.asList(((Toolbar) guide.findViewById(R.id.toolbar_6b0)).getTitle().toString(),
                ((TextView) tutorial.findViewById(R.id.text)).getText().toString(),
                ((TextView) search.findViewById(R.id.text)).getText().toString())).size());
        tutorial.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_VIEW, shadowOf(guide).getNextStartedActivity().getAction());
    }

    @Test
    public void theServiceRegistrationLinkReachesThePrintersMenuWithItsReferrerAndQuery() {
        registerPrinter("127.0.0.1");
        // As the registration page hands it to the app: the scheme, with the referrer and query as extras (a
        // referrer that starts no registration, so the test stays off the printer connection).
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("canonij1serviceregistration://registration"))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .putExtra("ikkyu.ikkyuReferrer", 2).putExtra("ikkyu.ikkyuQuery", "&ref=web");

        String screen = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name;
        assertEquals(PrinterFunctionMenuActivity.class.getName(), screen);
        menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class,
                link.setClassName(RuntimeEnvironment.getApplication(), screen)).setup();

        assertEquals(2, menu.get().mPrinterFunctionMenuViewModel.getResultMode());
        assertEquals("&ref=web", menu.get().mPrinterFunctionMenuViewModel.getIkkyuUrlSuffix());
    }
}
