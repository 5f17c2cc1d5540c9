package jp.co.fenrovex.bsd.ad.pixmaprint.model.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NotificationDetailActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NotificationListActivity;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void aPushMessageIsPostedAndItsTapOpensTheStoredNotification() throws Exception {
        JSONObject body = new JSONObject().put("msg", b64("Ink is low"))
                .put("msg_org", b64("Ink is low (original)")).put("lang", b64("en"));
        Bundle data = new Bundle();
        data.putString("canonij1", new JSONObject().put("type", "1").put("body", body.toString()).toString());

        // The messaging library hands push messages to the service that the manifest registers for them.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(PushNotificationService.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveService(event, 0).serviceInfo.name);

        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ink is low", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap starts the launcher with the stored notification's key.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(EulaActivity.class.getName(), tap.getComponent().getClassName());

        // The launcher, past the agreement, opens the notification list, which shows that notification.
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        EulaActivity launcher = Robolectric.buildActivity(EulaActivity.class, tap).setup().get();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), opened.getComponent().getClassName());
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class, opened).setup().get();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tap.getLongExtra("notification_data_key", -1L), next.getLongExtra("notification_data_key", 0L));
    }
}
