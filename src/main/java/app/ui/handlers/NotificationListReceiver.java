/*
 * Broadcast receiver bound to a notification list activity that reloads the activity's
 * notifications on every broadcast it receives, without reading the intent's action or extras.
 */
package app.ui.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NotificationListActivity;

public final class NotificationListReceiver extends BroadcastReceiver {
    public final NotificationListActivity activity;
    public NotificationListReceiver(NotificationListActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        int i = NotificationListActivity.INITIAL_VALUE;
        activity.loadNotifications();
    }
}
