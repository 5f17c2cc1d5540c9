package cpb.jp.co.canon.oip.android.opal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;

import com.fenrovex.oip.android.cms.service.CNDEService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import announce.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityServiceTest {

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
