package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.printer.select3.SetupWizardPresenter;
import app.viewmodel2.ChatbotSignals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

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
}
