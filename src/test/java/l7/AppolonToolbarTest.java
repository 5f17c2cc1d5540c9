package l7;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.copy.CopyJobFragment;
import app.fax.settings.FaxJobSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppolonToolbarTest {

    private AppCompatActivity open(ScreenRouter.ScreenType type) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertTrue(ScreenRouter.instance.changeScreen(activity, type, "none", null));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theCopyJobAndFaxSettingScreensSetTheirToolbarsAsTheActionBar() {
        AppCompatActivity copy = open(ScreenRouter.ScreenType.APPOLON013_COPY_PERFORM_JOB);
        assertTrue(ScreenRouter.instance.currentFragment instanceof CopyJobFragment);
        assertNotNull(copy.getSupportActionBar());

        AppCompatActivity fax = open(ScreenRouter.ScreenType.APPOLON022_FAX_SETTING);
        assertTrue(ScreenRouter.instance.currentFragment instanceof FaxJobSettingsFragment);
        assertNotNull(fax.getSupportActionBar());
    }
}
