package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.printer.notify.NotificationHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationListActivityTest {

    private static final long DATE = 1700000000000L;

    /** Stores a notification as the push service does after parsing it. */
    private void storeNotification() {
        NotificationHelper.NotificationData data = new NotificationHelper.NotificationData();
        data.msg = "Ink is low";
        data.msgOrg = "Ink is low (original)";
        data.lang = "en";
        NotificationHelper.saveNotification(RuntimeEnvironment.getApplication(), DATE, data);
    }

    @Test
    public void aStoredNotificationIsListedAndOpensItsDetail() {
        storeNotification();
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class,
                new Intent()).setup().get();
        ListView rows = list.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Ink is low", ((TextView) row.findViewById(R.id.notification_title)).getText().toString());

        rows.performItemClick(row, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), next.getComponent().getClassName());

        NotificationDetailActivity detail =
                Robolectric.buildActivity(NotificationDetailActivity.class, next).setup().get();
        assertEquals("Ink is low",
                ((TextView) detail.findViewById(R.id.notification_text)).getText().toString());
    }

    @Test
    public void thePushLaunchOpensTheStoredNotification() {
        storeNotification();
        Intent launch = new Intent().setData(Uri.parse("notification_intent"))
                .putExtra("notification_data_key", DATE);
        NotificationListActivity list =
                Robolectric.buildActivity(NotificationListActivity.class, launch).setup().get();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DATE, next.getLongExtra("notification_data_key", -1L));
    }

    @Test
    public void theRowsDeleteButtonRemovesTheNotificationAfterConfirmation() {
        storeNotification();
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class,
                new Intent()).setup().visible().get();
        ListView rows = list.findViewById(R.id.list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);

        rows.getChildAt(0).findViewById(R.id.btn_delete_notification).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, rows.getAdapter().getCount());
        assertNull(NotificationHelper.findByDate(list, DATE));
    }
}
