/*
 * Lists up to ten saved notifications and also handles launches that should open one stored
 * notification directly. onCreate sets up the notification channel, the sign-up button and a
 * broadcast receiver. It opens NotificationDetailActivity when the launching intent asks for it,
 * then fills the list through loadNotifications. loadNotifications reads the slot preference files
 * notificationData0 upward, stops at the first empty one, and turns each saved timestamp into a
 * NotificationItem shown by NotificationAdapter. Row taps and row-button taps all reach
 * NotificationListClickListener. The receiver registered in onCreate is released in onDestroy.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.analytics.AnalyticsLogger;
import app.dialog.AlertDialogBuilder;
import app.print.intent.PrintIntentHelper;
import app.printer.notify.NotificationHelper;
import app.ui.handlers.NotificationListReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class NotificationListActivity extends PrinterConnectActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy; the null checks keep each side to one
     * call per instance.
     */
    @Nullable
    public NotificationListReceiver notificationReceiver = null;
    /**
     * Assigned anew each time loadNotifications runs; null before the first load.
     */
    public ListView listView;

    public static final int INITIAL_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = getResources().getString(R.string.AppName);

        // The app name is the channel's user-visible label; the system keeps one channel per id,
        // so repeating this on every onCreate adds no second channel.
        NotificationChannel channel = new NotificationChannel(
                "channel-01", channelName, NotificationManager.IMPORTANCE_DEFAULT);

        notificationManager.createNotificationChannel(channel);

        setContentView(R.layout.activity_notificationlist);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.NotificationConfigScanTitle);
        setSupportActionBar(toolbar);

        // Builds the sign-up intent from the launching intent via PrintIntentHelper.copyIntent,
        // points it at NotificationSignUpActivity and starts it; overridePendingTransition(0, 0)
        // turns off the switch animation.
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = PrintIntentHelper.copyIntent(getIntent());
                intent.setClass(NotificationListActivity.this,
                        NotificationSignUpActivity.class);
                NotificationListActivity.this.startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });


        // The field is null in every new instance, so the receiver is registered once per
        // activity; RECEIVER_NOT_EXPORTED keeps NOTIFICATION_ACTION broadcasts from other apps
        // out.
        if (notificationReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("NOTIFICATION_ACTION");
            notificationReceiver = new NotificationListReceiver(this);
            // Android 13 and later take the export flag in registerReceiver itself; ContextCompat
            // applies the same flag on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextCompat.registerReceiver(this, notificationReceiver, filter,
                        ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }

        Intent intent = this.getIntent();
        // String.valueOf turns a missing data Uri into the text "null", so the comparison never
        // throws; only data printing as notification_intent triggers the lookup.
        String url = String.valueOf(intent.getData());
        if (url.equals("notification_intent")) {
            intent = this.getIntent();
            // A missing notification_data_key extra yields -1, which findByDate then receives as
            // the date to look up.
            NotificationHelper.NotificationData data =
                    NotificationHelper.findByDate(this,
                            intent.getLongExtra("notification_data_key", -1L));
            if (data == null) {
                // エラーダイアログ： Not found notification.
                AlertDialogBuilder dialog = new AlertDialogBuilder(this);
                dialog.setTitle(null).setMessage(getString(R.string.ScanErrorNotFoundNotification))
                        .setPositiveButton(R.string.CommonOk, new CancelClickListener()).create()
                        .show();
            } else {
                // The same intent, extras included, is re-aimed at NotificationDetailActivity;
                // loadNotifications still runs below, so the list is filled behind the detail
                // screen.
                intent.setClass(this, NotificationDetailActivity.class);
                startActivity(intent);
            }
        }

        loadNotifications();
    }

    @Override
    public void onDestroy() {
        // 受信機の解放
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsLogger.logScreenView("NotificationList");
    }

    public void loadNotifications() {

        ArrayList<NotificationItem> items = new ArrayList<>();
        long[] timeStamp = null;
        SharedPreferences pref;
        int cnt;

        NotificationHelper.sortSlots(this);

        // 10件チェック(スロット空き状態を取得)
        NotificationHelper.sortSlots(this);
        // Counts slots from 0 up to the first whose date_key is 0 (absent), so cnt ends between 0
        // and 10; with dates in slots 0 to 2 and none in 3, cnt is 3 and no later slot is read.
        for (cnt = 0; cnt < 10; cnt++) {
            pref = getSharedPreferences("notificationData" + cnt, Context.MODE_PRIVATE);

            long ref = pref.getLong("date_key", 0L);

            if (ref == 0L) {
                break;
            }
        }
        timeStamp = new long[cnt];

        for (int cnt2 = 0; cnt2 < cnt; cnt2++) {
            // 保存パラメーター取得
            pref = getSharedPreferences("notificationData" + cnt2, Context.MODE_PRIVATE);

            timeStamp[cnt2] = pref.getLong("date_key", 0L);
        }

        // 格納ループ
        for (int cnt3 = 0; cnt3 < timeStamp.length; cnt3++) {
            long date = timeStamp[cnt3];

            NotificationItem item = new NotificationItem();

            // Formatted in the device's default time zone; Locale.ENGLISH keeps Western digits
            // whatever the device language.
            item.date = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH)
                    .format(new Date(date)); // 表示用日時
            item.timestamp = date; // 保存日時
            // The saved timestamp is also the key used to find the notification's stored data.
            NotificationHelper.NotificationData data = NotificationHelper.findByDate(this, date);
            String message;
            // Without stored data the row still appears, showing its date and an empty message.
            if (data == null) {
                message = "";
            } else {
                String lang = getApplicationContext().getResources()
                        .getConfiguration().locale.getLanguage();
                message = data.msgOrg;
                // The translated msg is used only when the device language code equals data.lang;
                // otherwise the row shows msgOrg.
                if (lang.equals(data.lang)) {
                    message = data.msg;
                }
            }
            // Each CR or LF becomes one space so the text stays on one row; "a\r\nb" becomes "a
            // b" with two spaces.
            item.message = message.replaceAll("[\r\n]", " ");
            items.add(item);
        }

        // xml読み込み

        TextView message = findViewById(R.id.text);

        // アイテムゼロの場合メッセージを変更する
        if (items.size() == 0) {
            // The empty-state text shows only when no slot held a date.
            message.setVisibility(View.VISIBLE);
            message.setText(R.string.MessageNoNotification);
        } else {
            message.setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(R.id.list);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        // A new adapter is built on every load; items and inflater must be set before setAdapter,
        // since getCount and getView read them.
        NotificationAdapter adapter = new NotificationAdapter();
        adapter.items = items;
        adapter.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        listView.setAdapter(adapter);
        // Row taps and the row buttons' taps (detail icon, delete) reach this listener. Button taps
        // arrive with the id R.id.notification_detail.
        listView.setOnItemClickListener(new NotificationListClickListener(this));
    }

    /**
     * Row model: the formatted date, the one-line message and the raw timestamp that findByDate
     * uses as its key.
     */
    public final class NotificationItem {

        public String date;  // 日時
        public String message; // メッセージ
        public long timestamp; // timestamp
    }

    /**
     * Its fields are filled by loadNotifications; items must hold only NotificationItem objects,
     * because getView casts each one.
     */
    public static final class NotificationAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public ArrayList items;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * viewGroup here is the ListView itself, which ItemClickListener relies on when it casts
         * it.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            NotificationItem item = (NotificationItem) items.get(position);
            view = inflater.inflate(R.layout.list_notification, null);

            TextView date = view.findViewById(R.id.notification_date); // 日時
            TextView message = view.findViewById(R.id.notification_title); // 通知メッセージ
            ImageView button = view.findViewById(R.id.notification_detail); // 詳細

            // データの表示
            date.setText(item.date);
            message.setText(item.message);

            // The detail icon and the delete button replay the list's item click for this position.
            button.setOnClickListener(new ItemClickListener(viewGroup, position));
            view.findViewById(R.id.btn_delete_notification).setOnClickListener(new ItemClickListener(viewGroup, position));
            return view;
        }
    }
}
