package cpb.jp.co.canon.oip.android.cms.ui.fragment.provideaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import l7.ScreenRouter;

@RunWith(RobolectricTestRunner.class)
public class CNDEProvideAddressFragmentTest {

    /** Where in the stack the failure happened: the frame calling into the class, or null. */
    private static StackTraceElement frameOf(Throwable error, String className, String method) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            for (StackTraceElement frame : cause.getStackTrace()) {
                if (frame.getClassName().equals(className) && frame.getMethodName().equals(method)) {
                    return frame;
                }
            }
        }
        return null;
    }

    @Test
    public void theRouterBuildsTheScreenAndItStopsWhereTheSecureSettingsStop() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try {
            // As the business module's top screen opens it.
            ScreenRouter.instance.changeScreen(activity, ScreenRouter.ScreenType.SEND_PROVIDE_ADDRESS, null, null);
            fail("the screen seeds the secure settings, whose cipher the program hides");
        } catch (Fragment.InstantiationException e) {
            // The built screen is made and, on creation, seeds the module's settings; storing the
            // password setting needs the hidden cipher name (README "Hidden data"), so it ends there.
            assertNotNull(frameOf(e, CNDEProvideAddressFragment.class.getName(), "<init>"));
            assertNotNull(frameOf(e, "settings.SecurePrefs", "putSecureString"));
            assertEquals(NullPointerException.class, rootCause(e).getClass());
        }
    }

    private static Throwable rootCause(Throwable error) {
        Throwable cause = error;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }
}
