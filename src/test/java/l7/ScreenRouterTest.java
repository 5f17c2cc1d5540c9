package l7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import ui.settings.PrintSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenRouterTest {

    @Test
    public void theBusinessModulesPrintSettingButtonOpensTheBuiltPrintSettingScreen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ScreenRouter router = ScreenRouter.instance;
        assertTrue(router.changeScreen(activity, ScreenRouter.ScreenType.DUMMY_VIEW, null, null));

        // The preview's print-setting button calls its base fragment's switchFragment.
        assertTrue(((CNDEBaseFragment) router.currentFragment).switchFragment(ScreenRouter.ScreenType.PRINT_SETTING_VIEW));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(router.currentFragment instanceof PrintSettingFragment);
        assertEquals(ScreenRouter.ScreenType.PRINT_SETTING_VIEW, router.currentScreen);
    }
}
