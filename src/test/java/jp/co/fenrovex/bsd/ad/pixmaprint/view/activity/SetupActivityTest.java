package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;
import app.printer.select3.SetupWizardPresenter;
import app.printer2.DiscoveryResultAdapter;
import app.viewmodel2.ChatbotSignals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    @Before
    public void searchOnlyThisMachine() throws IOException {
        SearchPrinterActivityTest.searchThisMachine();
    }

    @After
    public void forgetTheSearchSettings() {
        SearchPrinterActivityTest.forgetTheSearchSettings();
    }

    @Test
    public void startingTheAutoSetupGoesOnToTheWirelessGuidePage() {
        // As PrinterConnectActivity.startSetupActivity builds it.
        Intent intent = new Intent()
                .putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", true)
                .putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", false);
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.confirmbutton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
    }

    /** The view of the setup's page index, as its pager holds it. */
    private static View page(SetupActivity activity, int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SetupActivity.SetupPageFragment && ((SetupActivity.SetupPageFragment) fragment).getPageIndex() == index) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    @Test
    public void theSetupPagesShowTheirChoicesAndTheStartWaitsForTheConfirmation() {
        // The search screen's "search again" dialog: its second button opens the wireless setup.
        SearchPrinterActivity search = Robolectric.buildActivity(SearchPrinterActivity.class, new Intent()).setup().get();
        search.findViewById(R.id.printerRefreshTextView).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent setup = Shadows.shadowOf(search).getNextStartedActivity();
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, setup).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.pager);

        TextView automatic = page(activity, 0).findViewById(R.id.confirmbutton);
        assertEquals(activity.getString(R.string.setup_page_auto_setup), automatic.getText().toString());
        assertEquals(activity.getString(R.string.setup_page_other_methods),
                ((TextView) page(activity, 0).findViewById(R.id.cancelbutton)).getText().toString());
        automatic.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());

        TextView next = page(activity, 1).findViewById(R.id.start_next_connect_screen);
        assertEquals(activity.getString(R.string.gl_Next), next.getText().toString());
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());

        CheckBox confirmed = page(activity, 2).findViewById(R.id.switch3);
        View start = page(activity, 2).findViewById(R.id.start);
        assertEquals(activity.getString(R.string.setup_page_settings_checked), confirmed.getText().toString());
        assertFalse(start.isEnabled());
        confirmed.performClick();
        assertTrue(start.isEnabled());
    }

    private static SetupActivity startSetup() {
        Intent intent = new Intent().putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", true);
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ChatbotSignals signals(SetupActivity activity) {
        return new ViewModelProvider(activity).get(ChatbotSignals.class);
    }

    @Test
    public void noRouterGoesBackWithTheSetupOptionWithoutRouter() {
        SetupActivity activity = startSetup();
        signals(activity).getNoRouterSelected().postValue(null);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(4, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void badIntensityOkSkipsTheSignalCheck() {
        SetupActivity activity = startSetup();
        signals(activity).getConfirmActionClicked().postValue(null);
        ShadowLooper.idleMainLooper();
        assertTrue(((SetupWizardPresenter) activity.getPresenter()).isWifiUnavailable());
    }

    @Test
    public void mismatchedIntensityContinueGoesOnWithTheSetup() {
        SetupActivity activity = startSetup();
        signals(activity).getSignal06().postValue(null);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void theOtherConnectionOfAPasswordCheckRestoredByARecreationClosesIt() {
        Intent intent = new Intent().putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", true);
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class, intent).setup().visible();
        controller.get().showPasswordConfirmation("PrinterAP");
        ShadowLooper.idleMainLooper();
        SetupActivity activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        Dialog check = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();

        check.findViewById(R.id.try_other_connection_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(check.isShowing());
    }

    /**
     * The waiting and the printer network's texts come after the printer answered, which the stand-in doesn't:
     * the setup is handed its presenter's calls. Each text shows the value it is given.
     */
    @Test
    public void theWaitAndThePrintersNetworkShowTheirValues() {
        SetupActivity activity = startSetup();
        activity.setSetupFlag(3, false);
        ShadowLooper.idleMainLooper();
        Dialog waiting = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(((TextView) waiting.findViewById(R.id.txt_item_state)).getText().toString().contains("30"));

        activity.showSetupTitle("PrinterAP");
        ShadowLooper.idleMainLooper();
        AlertDialog ssid = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(Shadows.shadowOf(ssid).getMessage().toString().contains("PrinterAP"));
    }

    /** After the setup the printer is searched for on the network; each printer found is looked up. */
    @Test
    public void aPrinterFoundAfterTheSetupIsLookedUp() {
        List<PrinterInfo> lookedUp = new ArrayList<>();
        PrinterInfo found = new PrinterInfo();
        found.name = "TS8300 series";
        found.host = "127.0.0.2";
        found.uuid = "e3248000-80ce-11db-8000-001122334455";
        found.model = "TS8300 series";

        new DiscoveryResultAdapter(new ResolveQueue((info, queue) -> lookedUp.add(info))).onPrinterFound(found);

        assertEquals(Collections.singletonList(found), lookedUp);
    }
}
