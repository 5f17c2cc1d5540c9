package jp.co.fenrovex.bsd.ad.pixmaprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.fragment.app.DialogFragment;

import androidx.startup.InitializationProvider;

import app.agreement.AgreementManager;
import app.agreement.AgreementState;
import app.cpc2.CpcConstants;
import app.di2.ServiceLocator;
import app.di2.SettingsComponent;
import app.media.AppStorage;
import app.monitoring.notification.MonitoringNotificationLatestSnapShot;
import app.monitoring.notification.NotificationStore;
import app.prefs.AnalyticsLoggerBase;
import app.print.intent.PrintIntentHelper;
import app.printer.notify.SingleUseGate;
import app.renneria.cpc.CreativeParkLinks;
import app.viewmodel2.EulaActivityViewModel;
import icp.ICPPrintingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CreativeParkContentsDownloadActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import app.viewmodel2.CloudAppInfoViewModel;
import printer.registration.PrinterRegistrar;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

    @After
    public void resetTheStartUpChecksStatics() {
        AgreementManager.INSTANCE.setServiceAgreement(AgreementState.DISAGREE);
        CpcConstants.INSTANCE.setDefaultCatalogVersion("-1");
    }

    @Test
    public void firstRunShowsTheAgreement() throws Exception {
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.web_view));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // The page shows the agreement document that the app ships.
        String page = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (InputStream document = activity.getAssets().open(page.replace("file:///android_asset/", ""))) {
            assertTrue(document.read() > 0);
        }
    }

    @Test
    public void acceptedAgreementGoesOnToTheHomeTabs() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();

        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity",
                next.getComponent().getClassName());
    }

    @Test
    public void aReturningUsersStartUpCheckWithNoServerWithdrawsTheAgreements() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        AgreementManager.INSTANCE.setServiceAgreement(AgreementState.AGREE);

        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 20_000;
        while (!activity.mSplashScreenViewModel.getCheckedOnce() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // The app info, support status and privacy policy fetches all fail here, which the check
        // takes as a policy it cannot confirm.
        assertTrue(activity.mSplashScreenViewModel.getCheckedOnce());
        assertEquals(CloudAppInfoViewModel.StartupState.Pending.INSTANCE, activity.mSplashScreenViewModel.getState());
        assertEquals(AgreementState.DISAGREE, AgreementManager.INSTANCE.getServiceAgreement());
    }

    @Test
    public void aNotificationTapGoesOnToTheHomeTabsWithItsExtras() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("notification_data_key", 42L).putExtra("KEY_FROM_NOTIFICATION", "cloud");

        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class, tap).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(42L, next.getLongExtra("notification_data_key", -1L));
        assertEquals("cloud", next.getStringExtra("KEY_FROM_NOTIFICATION"));
    }

    @Test
    public void anOpenUrlNotificationOpensItsPageAfterTheAgreement() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("action_type", "open_url").putExtra("url", "https://example.com/news");

        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class, tap).setup().get();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://example.com/news"), page.getData());
    }

    @Test
    public void sharedImageGoesOnToThePrintSettingsAfterTheAgreement() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        Uri image = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);

        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IJPrintSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(image, PrintIntentHelper.getPrintParams(next).items.get(0).uri);
    }

    @Test
    public void aSharedImageIsPrintedFromThePrintSettingsOfTheSelectedPrinter() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:77");
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setImgPrintAutoSetting(1);
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
        Uri image = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);

        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        IJPrintSettingActivity settings = Robolectric.buildActivity(IJPrintSettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.custom_setting_auto_print_button).performClick();
        PrinterManager.currentPrinter = null;
        SingleUseGate.release();

        Intent printing = shadowOf(settings).getNextStartedActivity();
        assertEquals(IJPrintingActivity.class.getName(), printing.getComponent().getClassName());
        assertEquals(image, PrintIntentHelper.getPrintParams(printing).items.get(0).uri);
    }

    @Test
    public void aSharedImageGoesStraightToTheCompactPrintersPrinting() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        app.obratia.PrinterDevice printer = new app.obratia.PrinterDevice();
        printer.setMacAddress("00:11:22:33:44:66");
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
        Uri image = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);

        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PrinterManager.currentPrinter = null;

        assertEquals(ICPPrintingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Starts WorkManager's provider as Android does at process start (Robolectric creates providers only when asked),
     * and stores a snapshot that the monitoring notifications' run replaces; returns the store.
     */
    public static NotificationStore markMonitoringSnapshot() {
        Robolectric.setupContentProvider(InitializationProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".androidx-startup");
        NotificationStore store = (NotificationStore) ServiceLocator.appInfoStore.getValue();
        store.saveSnapShot(new MonitoringNotificationLatestSnapShot("before", Collections.emptyList(), false));
        return store;
    }

    @Test
    public void aShareClearsWeekOldShareFilesAndTellsTheMonitoringNotifications() throws Exception {
        new AnalyticsLoggerBase(RuntimeEnvironment.getApplication(), "AppVersion").put(false, "key_first_launch_after_update");
        NotificationStore store = markMonitoringSnapshot();
        File old = new File(AppStorage.workShareDir, "old.jpg");
        old.getParentFile().mkdirs();
        old.createNewFile();
        old.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        Uri pdf = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.pdf"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, pdf);

        Robolectric.buildActivity(EulaActivity.class, send).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertFalse(old.exists());
        assertNotEquals("before", store.getLatestSnapShot().getUriChannel());
    }

    @Test
    public void theFirstStartAfterAnUpdateTellsTheMonitoringNotifications() {
        new AnalyticsLoggerBase(RuntimeEnvironment.getApplication(), "AppVersion").put(true, "key_first_launch_after_update");
        NotificationStore store = markMonitoringSnapshot();

        Robolectric.buildActivity(EulaActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertNotEquals("before", store.getLatestSnapShot().getUriChannel());
    }

    @Test
    public void sharedPdfGoesOnToItsConverterAfterTheAgreement() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        Uri pdf = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.pdf"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, pdf);

        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class, send).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalFileConverterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pdf, PrintIntentHelper.getPrintParams(next).imageUri);
    }

    @Test
    public void theCvGuideDeclinedIsStoredForThePrinterAndGoesOn() {
        PrinterRegistrar registrar = SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase();
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:88");
        registrar.register(printer);
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();
        activity.printerRepository = registrar;

        Bundle result = new Bundle();
        result.putString("result", "NEGATIVE");
        result.putBoolean("dont_show_again", true);
        activity.getSupportFragmentManager().setFragmentResult("tag_cv_guide_dialog", result);
        shadowOf(Looper.getMainLooper()).idle();
        PrinterManager.currentPrinter = null;

        assertTrue(activity.getSharedPreferences("cv_service_agreement_guide", 0)
                .getBoolean("key_is_never_show_00:11:22:33:44:88", false));
        assertTrue(activity.getSharedPreferences("cv_agreement_preference", 0)
                .contains("cv_agreement_00:11:22:33:44:88"));
        assertEquals(BaseTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The launcher's intent for a link from outside, as the package manager resolves it. */
    private static Intent link(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        String screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        return link.setClassName(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void theAccountLoginsReturnWaitsOnTheLauncherForItsCodesTradeThenGoesOn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        Intent back = link("canonij1cpc://?src=0&code=c0de");
        assertEquals(EulaActivity.class.getName(), back.getComponent().getClassName());

        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class, back).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // What the trade posts once the account server has answered with tokens.
        activity.getViewModel().postEvent(EulaActivityViewModel.EulaEventsHandler.NavigateNext.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAccountLoginsFailedTradeShowsTheRetryMessageThenReturnsToTheTabs() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();

        markMonitoringSnapshot();
        // No account server answers here, so the code's trade fails.
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class, link("canonij1cpc://?src=0&code=c0de")).setup().get();
        long deadline = System.currentTimeMillis() + 20_000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.PrnSMsg0013), shadowOf(message).getMessage().toString());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BaseTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCraftContentLinkGoesOnToItsDownloadForAPrinterThatTheCraftSiteServes() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        String content = CreativeParkLinks.baseUrl + "/contents?contentsId=c1&fileId=f1.pdf&isParts=false&langCode=en";
        // The portal's own page, which the home tab's craft item opens, stays with the browser.
        assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(CreativeParkLinks.INSTANCE.getPromotionUrl())), 0));

        EulaActivity without = Robolectric.buildActivity(EulaActivity.class, link(content)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(without).getNextStartedActivity());
        assertNotNull(without.getSupportFragmentManager().findFragmentByTag("creative_park_web_failure_dialog"));

        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:99");
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class, link(content)).setup().get();
        PrinterManager.currentPrinter = null;

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreativeParkContentsDownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("CONTENTS_ID"));
        assertEquals("f1.pdf", next.getStringExtra("FILE_ID"));
        assertEquals("false", next.getStringExtra("IS_PARTS"));
    }

    @Test
    public void theCraftFailureMessageComesBackWhenTheScreenIsRecreated() {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        String content = CreativeParkLinks.baseUrl + "/contents?contentsId=c1&fileId=f1.pdf&isParts=false&langCode=en";
        ActivityController<EulaActivity> controller = Robolectric.buildActivity(EulaActivity.class, link(content)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("creative_park_web_failure_dialog");
        assertEquals(controller.get().getString(R.string.PrnSMsg_130),
                shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString());
    }
}
