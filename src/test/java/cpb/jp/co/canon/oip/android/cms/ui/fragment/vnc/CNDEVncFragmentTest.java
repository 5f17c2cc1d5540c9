package cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import l7.ScreenRouter;

@RunWith(RobolectricTestRunner.class)
public class CNDEVncFragmentTest {

    @After
    public void tearDown() {
        ScreenRouter.instance.currentFragment = null;
        ScreenRouter.instance.currentScreen = ScreenRouter.ScreenType.DUMMY_VIEW;
        ScreenRouter.instance.activityRef = null;
    }

    /** The remote operation screen sizes its hard-key panel to its background image (30 x 100). */
    @Test
    public void theHardKeyPanelTakesItsBackgroundsProportions() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertTrue(ScreenRouter.instance.changeScreen(activity, ScreenRouter.ScreenType.DEVICE_VNC, null, null));
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            // After sizing the panel the screen reads its hard-key setting from the secure settings,
            // which stop there (README).
        }

        CNDEVncFragment screen = (CNDEVncFragment) ScreenRouter.instance.currentFragment;
        assertEquals((int) (CNMLACmnUtil.getDisplayWidthPixels(AppContextHolder.appContext) * 0.3f),
                screen.hardKeyBody.getLayoutParams().width);
    }
}
