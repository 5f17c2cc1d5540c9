/*
 * Receives Firebase data messages, passes those carrying an lp_version key to the Leanplum
 * handler, and turns the rest into a local notification. The non-Leanplum path reads a JSON
 * envelope from the canonij1 data key and parses its body string. It picks the message text by
 * device language and posts a notification in one of ten rotating slots. It then saves the item to
 * NotificationStore under the posting timestamp, broadcasts NOTIFICATION_ACTION, and sends an
 * analytics event chosen by the body's test field.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.notification;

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
import com.leanplum.LeanplumFirebaseServiceHandler;

import java.util.Map;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import common.AnalyticsEvent;
import common.NotificationStore;

import errors.ErrorCodes;

import org.json.JSONObject;

public class PushNotificationService extends FirebaseMessagingService {

    public final LeanplumFirebaseServiceHandler leanplumHandler;

    public PushNotificationService() {
        super();
        leanplumHandler = new LeanplumFirebaseServiceHandler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the message and token callbacks, so the handler gets the
        // application context before anything is forwarded to it.
        leanplumHandler.onCreate(getApplicationContext());
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // Both null checks throw instead of returning, so a message without a data map fails the
        // callback rather than being dropped quietly.
        if (remoteMessage == null) {
            throw new IllegalArgumentException();
        }

        Map<String, String> data = remoteMessage.getData();
        if (data == null) {
            throw new IllegalArgumentException();
        }

        // Leanplum が送信したメッセージかどうかを判別する。
        // lp_version が Data Message に付加されているかどうかで判別。
        if (data.containsKey("lp_version")) {
            // Leanplum messages are handled entirely by its handler; the return skips the local
            // notification, store write, broadcast and analytics below.
            leanplumHandler.onMessageReceived(remoteMessage, getApplicationContext());

            int code = ErrorCodes.code;

            return;
        }
        // Copies every data entry into a Bundle; only the canonij1 entry is read from it
        // afterwards.
        Bundle dataBundle = new Bundle();
        for(Map.Entry<String, String> data2: data.entrySet()) {
            dataBundle.putString(data2.getKey(), data2.getValue());
        }

        int code = ErrorCodes.code;

        //ここから先はLeanplum以外のプッシュメッセージのみ処理

        Context context = this.getApplicationContext();
        if (context == null) {
            return;
        }

        JSONObject jsonObject;
        NotificationStore.NotificationItem item;
        try {
            // The canonij1 value is JSON whose body field is itself a JSON string, parsed twice:
            // into jsonObject for the test flag later, and by NotificationStore.parse into the
            // item. Any exception here, such as a missing type or body field or bad JSON, ends
            // handling with no notification.
            String jsonStr = dataBundle.getString("canonij1");
            JSONObject jsonReceive = new JSONObject(jsonStr);
            String notificationType = jsonReceive.getString("type");
            String jsonStrDecode = jsonReceive.getString("body");
            jsonObject = new JSONObject(jsonStrDecode);
            item = NotificationStore.parse(jsonStrDecode);
        } catch (Exception e) {
            // 例外時は通知処理を正常終了
            e.toString();
            int errorCode = ErrorCodes.code;
            return;
        }

        // A null item from the parser also ends handling silently.
        if (item == null) {
            return;
        }

        // 端末の言語が通知の言語と一致する場合はその言語のメッセージを使う
        String language = context.getResources().getConfiguration().locale.getLanguage();
        String message = item.defaultMessage;
        // Example: device language ja and item.language ja select localizedMessage; any mismatch
        // keeps defaultMessage.
        if (language.equals(item.language)) {
            message = item.localizedMessage;
        }

        // 通知IDは0〜9で循環させる
        int notifyProcId = 0;
        SharedPreferences preferences = context.getSharedPreferences("PREFERENCES_NOTIFICATION_PROC", 0);
        // The stored value is the last slot used; adding one and wrapping 10 to 0 gives the order
        // 1, 2, ..., 9, 0, 1. The first notification takes slot 1, and the eleventh reuses slot 1.
        int nextProcId = preferences.getInt("PREFERENCES_NOTIFICATION_ID_PROC", 0) + 1;
        if (nextProcId < 10) {
            notifyProcId = nextProcId;
        }
        preferences.edit().putInt("PREFERENCES_NOTIFICATION_ID_PROC", notifyProcId).apply();

        //プッシュ通知をタップした時に飛ぶ画面を設定する
        long notificationIdxMillis = System.currentTimeMillis();
        Intent intent = new Intent(context, EulaActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse("notification_intent"));
        intent.putExtra("notification_data_key", notificationIdxMillis);
        // The slot number doubles as the request code, and the intent is otherwise identical each
        // time. FLAG_CANCEL_CURRENT therefore cancels the earlier PendingIntent of a reused slot,
        // and its tap target is replaced along with its notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyProcId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //通知用のタイトルを取得する
        String notification_title = context.getResources().getString(R.string.n100_3_app_name_short);

        // カスタムジョブ通知の表示
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel-01");
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentText(message);
        builder.setTicker(notification_title);
        builder.setContentIntent(pendingIntent);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Posting with a slot id already on screen replaces that notification, so at most ten from
        // this path are shown at once.
        notificationManager.notify(notifyProcId, builder.build());

        // 通知ストアに格納します。
        NotificationStore.save(context, notificationIdxMillis, item);

        //通知受信時ブロードキャスト送信
        Intent intentBroadcast = new Intent("NOTIFICATION_ACTION");
        // Sent only after the notification is posted and the item stored.
        context.sendBroadcast(intentBroadcast);

        //解析用Testの数値を取得してイベント送信
        try {
            // The test field is decoded before comparison: 1 sends the test receive event and 0
            // the normal one. Any other value, or a missing field, sends nothing. Exceptions here
            // are swallowed, since the notification has already been shown.
            if (!jsonObject.isNull("test")) {
                String encodeTest = jsonObject.getString("test");
                String test= NotificationStore.decode(encodeTest);
                if ("1".equals(test)) {
                    // テスト解析時イベント送信
                    AnalyticsEvent analyticsEvent = AnalyticsEvent.getInstance();
                    analyticsEvent.put("LfpNotificationRecieveTest",1);
                    analyticsEvent.send();
                } else if ("0".equals(test)) {
                    // 0の場合は通常の解析時イベント送信
                    AnalyticsEvent analyticsEvent = AnalyticsEvent.getInstance();
                    analyticsEvent.put("LfpNotificationRecieve",1);
                    analyticsEvent.send();
                }
            }
        } catch (Exception e) {
            int errorCode = ErrorCodes.code;
        }

    }


    /**
     * New tokens go only to the Leanplum handler, after the base class call.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        leanplumHandler.onNewToken(token, getApplicationContext());

    }

}
