/*
 * Turns a push data message into a status-bar notification that opens EulaActivity. The JSON
 * envelope under KEY_NOTIFICATION_TYPE is parsed and its body is handed to
 * NotificationHelper.parseNotification. A parse failure or a null result ends the method before
 * anything is shown. After posting, the parsed data is saved through NotificationHelper and a
 * NOTIFICATION_ACTION broadcast goes out. An optional Base64 "test" field in the body then selects
 * which action PrinterSettings records.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import org.json.JSONObject;

import app.printer.notify.NotificationHelper;
import app.printer.notify.PrinterSettings;

public class PushNotificationService extends FirebaseMessagingService {
    /**
     * Every notification here is posted to this channel id; on Android 8.0 and later the system
     * does not show a post to a channel that was never created.
     */
    private static final String CHANNEL_ID = "channel-01";
    private static final String KEY_NOTIFICATION_TYPE = "canonij1";

    @Override
    public final void onMessageReceived(@NonNull RemoteMessage message) {
        if (message == null) {
            throw new IllegalArgumentException();
        }

        Map<String, String> data = message.getData();
        if (data == null) {
            throw new IllegalArgumentException();
        }

        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        Context context = getApplicationContext();
        if (context == null) {
            return;
        }

        JSONObject body = null;
        NotificationHelper.NotificationData data2 = null;
        try {
            // The envelope must hold a "type" and a "body" string, and the body is itself JSON
            // text. It is parsed here for the later "test" lookup and again inside
            // parseNotification. A missing key or bad JSON throws into the catch, which returns
            // with nothing shown.
            String payload = bundle.getString(KEY_NOTIFICATION_TYPE);
            JSONObject jsonObject = new JSONObject(payload);
            jsonObject.getString("type");
            String bodyString = jsonObject.getString("body");
            JSONObject jsonObject2 = new JSONObject(bodyString);
            data2 = NotificationHelper.parseNotification(bodyString);
            if (data2 == null) {
                return;
            }
            body = jsonObject2;
        } catch (Exception e) {
            e.toString();
            return;
        }

        // The localized msg is used only when the device language equals data2.lang; for example,
        // a device set to "en" that receives lang "ja" shows msgOrg.
        String lang = context.getResources().getConfiguration().locale.getLanguage();

        String msg = data2.msgOrg;
        if (lang.equals(data2.lang)) {
            msg = data2.msg;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("PREFERENCES_NOTIFICATION_PROC", 0);
        // Notification ids cycle through 0..9: a stored 0 gives 1, and a stored 9 gives 10, which
        // wraps to 0. An eleventh notification therefore reuses an id and replaces the
        // notification still shown under it.
        int id = sharedPreferences.getInt("PREFERENCES_NOTIFICATION_ID_PROC", 0) + 1;
        if (id >= 10) {
            id = 0;
        }
        sharedPreferences.edit().putInt("PREFERENCES_NOTIFICATION_ID_PROC", id).apply();

        Intent intent = new Intent(context, EulaActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setFlags(335544320);

        // The same timestamp goes into the tap intent and into saveNotification below, tying the
        // saved entry to this notification.
        long currentTimeMillis = System.currentTimeMillis();
        intent.setData(Uri.parse("notification_intent"));
        intent.putExtra("notification_data_key", currentTimeMillis);

        // The rotating id is used as the request code, so up to ten distinct PendingIntents exist;
        // intents that differ only in their extras would otherwise match one another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, 335544320);

        String ticker = context.getResources().getString(R.string.app_name);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_stat_name_printer);
        mBuilder.setContentText(msg);
        mBuilder.setTicker(ticker);
        mBuilder.setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);

        mBuilder.setStyle(bigTextStyle);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(7);
        mBuilder.setPriority(1);

        notificationManager.notify(id, mBuilder.build());

        NotificationHelper.saveNotification(context, currentTimeMillis, data2);

        context.sendBroadcast(new Intent("NOTIFICATION_ACTION"));
        try {
            // body is non-null here because the try block either assigned it or returned. A
            // decoded "1" records the test receive action and "0" the normal one; any other value
            // records nothing. Exceptions are swallowed, so the notification already posted
            // stands.
            if (!body.isNull("test")) {
                String decodedBase64 = NotificationHelper.decodeBase64(body.getString("test"));
                if ("1".equals(decodedBase64)) {
                    PrinterSettings settings = PrinterSettings.getInstance();
                    settings.recordAction("LfpNotificationRecieveTest");
                    settings.initStorage();
                } else if ("0".equals(decodedBase64)) {
                    PrinterSettings settings = PrinterSettings.getInstance();
                    settings.recordAction("LfpNotificationRecieve");
                    settings.initStorage();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
