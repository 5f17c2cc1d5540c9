package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.di2.SettingsComponent;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class PrinterFunctionMenuActivityTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    private static void registerPrinter() {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300");
        printer.setNickname("TS8300 series");
        printer.setIpAddress("127.0.0.1");
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlConfDevice("<configuration/>");
        printer.parseXmlConfDeviceIfNecessary();
        // What the printer's capability tells (the parser is native): remote UI, its maintenance page, a web manual.
        printer.getCapDevice().flg_remote_ui = true;
        printer.getCapDevice().remoteui_link = new String[]{"rui/index.html", "rui/maintenance.html"};
        printer.getCapDevice().flg_web_manual = true;
        printer.getCapDevice().pdrID = "1234";
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
    }

    @Test
    public void tappingThePrinterOnTheHomeTabOpensItsMenu() {
        registerPrinter();
        BaseTabActivity home = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        home.findViewById(R.id.job_status_view1).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PrinterFunctionMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.getSharedPreferences("printer_icon_tap", 0).getBoolean("key_printer_icon_tap", false));

        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("TS8300", ((TextView) menu.findViewById(R.id.modelName)).getText().toString());
        assertEquals(menu.getString(R.string.str_remote_ui), menu.mLeftMainMenuTitle.getText().toString());
        assertEquals(menu.getString(R.string.maintenance), menu.mCenterMainMenuTitle.getText().toString());
        assertEquals(menu.getString(R.string.str_web_manual), menu.mRightMainMenuTitle.getText().toString());
    }

    @Test
    public void theServiceRegistrationLinkReachesThePrintersMenuWithItsReferrerAndQuery() {
        registerPrinter();
        // As the registration page hands it to the app: the scheme, with the referrer and query as extras (a
        // referrer that starts no registration, so the test stays off the printer connection).
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("canonij1serviceregistration://registration"))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .putExtra("ikkyu.ikkyuReferrer", 2).putExtra("ikkyu.ikkyuQuery", "&ref=web");

        String screen = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name;
        assertEquals(PrinterFunctionMenuActivity.class.getName(), screen);
        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class,
                link.setClassName(RuntimeEnvironment.getApplication(), screen)).setup().get();

        assertEquals(2, menu.mPrinterFunctionMenuViewModel.getResultMode());
        assertEquals("&ref=web", menu.mPrinterFunctionMenuViewModel.getIkkyuUrlSuffix());
    }
}
