package cpb.jp.co.canon.oip.android.opal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;
import android.view.KeyEvent;

import com.fenrovex.oip.android.cms.service.CNDEService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import announce.ServiceLocator;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.information.CNDEInformationFragment;
import hub.JobListStarterTest;
import l7.ScreenRouter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityServiceTest {

    @After
    public void tearDown() {
        ScreenRouter.instance.currentFragment = null;
        ScreenRouter.instance.currentScreen = ScreenRouter.ScreenType.DUMMY_VIEW;
        ScreenRouter.instance.activityRef = null;
    }

    /** Back on the about screen goes to the information screen; Menu is taken by the screen. */
    @Test
    public void theBackAndMenuKeysGoToTheShownScreen() {
        MainActivity activity = JobListStarterTest.startModule();
        ScreenRouter.instance.showScreen(ScreenRouter.ScreenType.ABT006_ABOUT_APPLICATION, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

        assertTrue(ScreenRouter.instance.currentFragment instanceof CNDEInformationFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theServiceThatTheModuleBindsShowsItsProgressNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: binding reaches the service that the manifest declares.
        CNDEService service = Robolectric.buildService(CNDEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CNDEService.class), service.onBind(null));
        try {
            Robolectric.buildActivity(MainActivity.class).create();
        } catch (RuntimeException e) {
            // The module's start stops at its secure settings (README), after the service is bound.
        }
        shadowOf(Looper.getMainLooper()).idle();

        ServiceLocator.announce("Scanning");

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Scanning", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
