/*
 * Turns an incoming Firebase data message into a posted notification that opens EulaActivity, then
 * records it and logs receive events. The "canonij1" payload entry is JSON whose "body" string
 * must parse as JSON and give a non-null result from d.b, or nothing is shown. Each notification
 * gets an id from a counter kept in shared preferences, and that id is also the PendingIntent
 * request code. After posting, the same timestamp put in the intent is passed to d.a, a
 * "NOTIFICATION_ACTION" broadcast is sent, and analytics events are chosen from the body's
 * optional "test" key and notificationInfo.g.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.application;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import org.json.JSONObject;

public class GcmReceiver extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            remoteMessage.getFrom();
            Map<String, String> data = remoteMessage.getData();
            Bundle bundle = new Bundle();
            // The data map is copied into a Bundle, so a missing "canonij1" key makes getString
            // return null rather than fail here.
            for (Map.Entry next : data.entrySet()) {
                bundle.putString((String) next.getKey(), (String) next.getValue());
            }
            Context applicationContext = getApplicationContext();
            if (applicationContext != null) {
                JSONObject jSONObject = null;
                d.a_2 notificationInfo = null;
                try {
                    // A missing key gives new JSONObject(null), which throws; that, bad JSON, a
                    // missing "type" or "body", or a body that is not itself a JSON object all end
                    // in the catch below and post nothing.
                    String string = bundle.getString("canonij1");
                    JSONObject jSONObject2 = new JSONObject(string);
                    String string2 = jSONObject2.getString("type");
                    String string3 = jSONObject2.getString("body");
                    JSONObject jSONObject3 = new JSONObject(string3);
                    notificationInfo = d.b(string3);
                    if (notificationInfo != null) {
                        new StringBuilder("Contents : message : ").append(string).append("type: ").append(string2).append("\n msg: ").append(notificationInfo.a).append(" msg_org: ").append(notificationInfo.b).append(" lang: ").append(notificationInfo.c).append("\n url: ").append(notificationInfo.d).append(" name: ").append(notificationInfo.e).append(" name_org: ").append(notificationInfo.f);
                        jSONObject = jSONObject3;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    new StringBuilder("json err").append(e);
                    return;
                }
                Configuration configuration = applicationContext.getResources().getConfiguration();
                String str = notificationInfo.b;
                // The text defaults to field b and switches to field a only when the device
                // language code equals field c exactly, for example "ja" against "ja".
                if (configuration.locale.getLanguage().equals(notificationInfo.c)) {
                    str = notificationInfo.a;
                }
                // Notification ids cycle through 0..9
                SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("PREFERENCES_NOTIFICATION_PROC", 0);
                // The stored value is the last id used, so a first message gets 1 from the default
                // 0, and after a stored 9 the next id is 0.
                int i = sharedPreferences.getInt("PREFERENCES_NOTIFICATION_ID_PROC", 0) + 1;
                if (i >= 10) {
                    i = 0;
                }
                sharedPreferences.edit().putInt("PREFERENCES_NOTIFICATION_ID_PROC", i).apply();
                Intent intent = new Intent(applicationContext, EulaActivity.class);
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setFlags(335544320);
                long currentTimeMillis = System.currentTimeMillis();
                intent.setData(Uri.parse("notification_intent"));
                intent.putExtra("notification_data_key", currentTimeMillis);
                // Using the rotating id as the request code keeps up to ten pending intents apart,
                // since they share action, data and category and differ only in extras.
                PendingIntent activity = PendingIntent.getActivity(applicationContext, i, intent, 268435456);
                String string4 = applicationContext.getResources().getString(R.string.n100_3_app_name_short);
                NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService("notification");
                NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, "channel-01");
                NotificationCompat.Builder contentIntent = builder.setSmallIcon(R.drawable.notification_icon).setContentText(str).setTicker(string4).setContentIntent(activity);
                contentIntent.setStyle(new NotificationCompat.BigTextStyle().bigText(str)).setAutoCancel(true).setDefaults(7).setPriority(2);
                notificationManager.notify(i, builder.build());
                // currentTimeMillis here is the same value stored in the intent extra, linking the
                // record to the tapped notification.
                d.a(applicationContext, currentTimeMillis, notificationInfo);
                applicationContext.sendBroadcast(new Intent("NOTIFICATION_ACTION"));
                try {
                    // Failures in this optional block are swallowed so the receive event below is
                    // still logged; testFlag values other than "1" or "0" log nothing here.
                    if (!jSONObject.isNull("test")) {
                        String testFlag = d.a(jSONObject.getString("test"));
                        if ("1".equals(testFlag)) {
                            a_2.a().c("LfpNotificationRecieveTest").c();
                        } else if ("0".equals(testFlag)) {
                            a_2.a().c("LfpNotificationRecieve").c();
                        }
                    }
                } catch (Exception e2) {
                }
                a_2 analytics = a_2.a();
                // Exactly one of these two events is logged per posted notification, depending on
                // whether notificationInfo.g is set.
                if (notificationInfo.g) {
                    analytics.c("LfpNotificationReceiveWithLink");
                } else {
                    analytics.c("LfpNotificationReceiveMessageOnly");
                }
                analytics.c();
            }
        }
    }
}
