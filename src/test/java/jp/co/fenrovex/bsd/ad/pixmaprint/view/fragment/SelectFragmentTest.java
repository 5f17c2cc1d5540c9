package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.agreement.AgreementManager;
import app.agreement.AgreementState;
import app.di2.SettingsComponent;
import app.monitoring.notification.NotificationStore;
import app.net.NetworkBinder;
import app.printer.notify.WebServicesTest;
import app.printer.ui.FunctionItemClickHandler;
import function.FunctionItem;
import function.FunctionResources;
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivityTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.DocumentSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PhotoSelectActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.flow.EppeLaunchCallback;

@RunWith(RobolectricTestRunner.class)
public class SelectFragmentTest {

    /** The selected printer is held in a static field that outlives the test's application. */
    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
        if (services != null) {
            services.stop(0);
            System.clearProperty("services.port");
        }
        AgreementManager.INSTANCE.setPolicyVersion(0);
        AgreementManager.INSTANCE.setServiceAgreement(AgreementState.DISAGREE);
    }


    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private IjCsPrinterExtension printer;
    private BaseTabActivity home;
    private View card;
    private HttpServer services;

    /** Registers a printer as its registration leaves it, opens the home tabs and taps the function's card. */
    private Intent openFromTheHomeTab(FunctionItem item) {
        printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300");
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlCapPrint("<capability/>");
        printer.parseXmlCapPrintIfNecessary(1);
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);

        BaseTabActivity activity = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();
        home = activity;
        RecyclerView menu = activity.findViewById(R.id.menu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 1920);

        String title = activity.getString(FunctionResources.INSTANCE.getTitleResId(item, printer));
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = menu.getChildAt(i).findViewById(R.id.card_item_label);
            if (label != null && label.getText().toString().equals(title)) {
                card = menu.getChildAt(i);
                return tapTheCard();
            }
        }
        throw new AssertionError("no card for " + item);
    }

    /** Taps the card and waits for the screen it starts (the cloud item's policy check runs on a thread). */
    private Intent tapTheCard() {
        shadowOf(home).clearNextStartedActivities();
        card.performClick();
        long deadline = System.currentTimeMillis() + 10_000;
        Intent next;
        while ((next = shadowOf(home).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return next;
    }

    /** The policy's version document comes from the services stand-in, over a validated Wi-Fi network. */
    private void startServices() throws Exception {
        // An earlier print test leaves its status polling's Wi-Fi binding in the process-wide network state.
        NetworkBinder.statesByPid.clear();
        services = WebServicesTest.startServices(
                new File(getClass().getResource("/services/rmds").toURI()).getParentFile(), folder.newFolder());
    }

    @Test
    public void theShownHomeScreenTellsTheMonitoringNotifications() {
        NotificationStore store = EulaActivityTest.markMonitoringSnapshot();

        Robolectric.buildActivity(BaseTabActivity.class).setup().visible();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertNotEquals("before", store.getLatestSnapShot().getUriChannel());
    }

    @Test
    public void theChatbotBadgeOpensTheBalloonAndItsCloseIconFoldsIt() {
        BaseTabActivity activity = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        SelectFragment home = (SelectFragment) host.getChildFragmentManager().getFragments().get(0);

        home.binding.badgeView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, home.binding.contentLayout.getVisibility());
        assertEquals(View.INVISIBLE, home.binding.badgeView.getVisibility());

        home.binding.iconView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, home.binding.contentLayout.getVisibility());
        assertEquals(View.VISIBLE, home.binding.badgeView.getVisibility());
    }

    @Test
    public void photoPrintOpensFromTheHomeTab() {
        Intent next = openFromTheHomeTab(FunctionItem.PHOTO_PRINT);
        assertEquals(PhotoSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void documentPrintOpensFromTheHomeTab() {
        Intent next = openFromTheHomeTab(FunctionItem.DOCUMENT_PRINT);
        assertEquals(DocumentSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theCloudItemOfAnInkjetGoesThroughTheAgreementToItsCloudLogin() throws Exception {
        startServices();
        Intent agreement = openFromTheHomeTab(FunctionItem.CLOUD);
        assertEquals(AbpActivity.class.getName(), agreement.getComponent().getClassName());

        // The printer reports cloud support, an account is known but not logged in, the agreement is accepted.
        printer.setCpcSupport(1);
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);
        RuntimeEnvironment.getApplication().getSharedPreferences("canon_id_preferences", 0).edit()
                .putString("KEY_CANON_ID", "{\"uuid\":\"u1\",\"email\":\"user@example.com\",\"products\":null}").commit();
        AgreementManager.INSTANCE.setServiceAgreement(AgreementState.AGREE);
        shadowOf(home).receiveResult(agreement, Activity.RESULT_OK, new Intent().putExtra("abp_activity_result", 0));

        long deadline = System.currentTimeMillis() + 10_000;
        while (home.getSupportFragmentManager().findFragmentByTag("cpc_login_dialog") == null
                && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("cpc_login_dialog"));
    }

    @Test
    public void aSecondCloudTapWithTheAgreementsStoredOpensThemAsNotUpdated() throws Exception {
        startServices();
        Intent first = openFromTheHomeTab(FunctionItem.CLOUD);
        assertEquals("ABP_PP_UPDATE", first.getStringExtra("ABP_SITUATION"));
        // The agreement screen stores the policy's version with the user's answers (AgreementSubmitter).
        RuntimeEnvironment.getApplication().getSharedPreferences("AgreementByPurposeSettings", 0).edit()
                .putInt("key_privacy_policy_version", AgreementManager.INSTANCE.getPolicyVersion()).commit();

        Intent second = tapTheCard();
        assertEquals("ABP_PP_NOT_UPDATE", second.getStringExtra("ABP_SITUATION"));
    }

    @Test
    public void scanAsksForTheSaveFolderFirst() {
        Intent next = openFromTheHomeTab(FunctionItem.SCAN);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, next.getAction());
    }

    /** A store app that opens market: pages, as a device with the store has. */
    private static void installStore() {
        ComponentName store = new ComponentName("store", "store.Details");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    @Test
    public void theEditorOffersItsStorePageWhenItIsMissing() {
        openFromTheHomeTab(FunctionItem.PHOTO_PRINT);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installStore();
        BaseTabActivity activity = Robolectric.buildActivity(BaseTabActivity.class).setup().get();

        // What the editor's home item runs once the printer has answered; the editor is missing.
        new EppeLaunchCallback(new FunctionItemClickHandler(activity)).dispatch();

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_install_eppe_text), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.photoeditor", next.getDataString());
    }

    @Test
    public void theSubscriptionItemOpensThePrintersDashboard() {
        IjCsPrinterExtension subscribed = new IjCsPrinterExtension();
        subscribed.setMacAddress("00:11:22:33:44:77");
        subscribed.setModelName("TS8300");
        subscribed.setXmlCapDevice("<capability/>");
        subscribed.parseXmlCapDeviceIfNecessary();
        // What the printer's capability reports for a printer with a subscription plan.
        subscribed.getCapDevice().flg_printer_subscription_status = true;
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(subscribed);

        BaseTabActivity activity = Robolectric.buildActivity(BaseTabActivity.class).setup().visible().get();
        RecyclerView menu = activity.findViewById(R.id.menu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 1920);
        String title = activity.getString(
                FunctionResources.INSTANCE.getTitleResId(FunctionItem.PRINTER_SUBSCRIPTION, subscribed));
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = menu.getChildAt(i).findViewById(R.id.card_item_label);
            if (label != null && label.getText().toString().equals(title)) {
                menu.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(next.getDataString(), next.getDataString().contains("FNC=DBOARD") && next.getDataString().contains("DEV=TS8300"));
    }
}
