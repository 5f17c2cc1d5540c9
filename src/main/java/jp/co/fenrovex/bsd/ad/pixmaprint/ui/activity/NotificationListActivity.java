/*
 * Shows the saved notification history as a list and lets the user open or delete each entry.
 * loadNotifications reads up to ten consecutive "notificationData" preference files and wraps each
 * stored timestamp in a NotificationItem, which formats the date and looks up preview text through
 * NotificationStore. NotificationListAdapter draws the rows, and its cross icon sends clicks to
 * the list's single item listener, which tells a delete apart from an open by the clicked view's
 * id. onCreate sets up the notification channel, the sign-up button and a broadcast receiver, may
 * forward a "notification_intent" launch to the detail screen, and then loads the list; onDestroy
 * unregisters the receiver.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import bb.AnalyticsTracker;
import bc.IntentHelper;
import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import la.NotificationStore;
import la.ScreenTracker;
import od.ErrorCodes;
import pc.NotificationReceiver;

public class NotificationListActivity extends BaseActivity {
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Inner, not static, because it calls NotificationStore.find with the enclosing activity and
	 * reads the activity's locale; it must therefore be built from inside the activity.
	 */
	public class NotificationItem {
		public String dateText;
        public long timestamp;
		public String previewText;

		public NotificationItem(long registDate) {
			Date dDate = new Date(registDate);
			// SimpleDateFormat uses the device's default time zone, so the same stored millis can
			// show different clock times on different devices.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm", Locale.ENGLISH);
			dateText = simpleDateFormat.format(dDate);
			timestamp = registDate;
            
            NotificationStore.NotificationData entry = NotificationStore.find(NotificationListActivity.this, registDate);
            final String itemText;
            // A timestamp with no matching store entry still gets a row, with the date and an
            // empty preview.
            if (entry == null) {
                int errorCode = ErrorCodes.ERROR_CODE;
            	itemText = "";
            } else {
                String myLang = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
                String storeLang = entry.languageCode;
                // Picks the localized text only when the device language matches the stored code
                // exactly, e.g. device "ja" with stored "ja" uses text, while device "en" uses
                // defaultText.
                if (myLang.equals(storeLang)) {
                    itemText = entry.text;
                } else {
                    itemText = entry.defaultText;
                }
            }
			// Each CR and LF becomes one space so the preview fits on one line, e.g. "a\r\nb"
			// becomes "a  b" with two spaces.
			previewText = itemText.replaceAll("[\r\n]", " ");
		}
	}
    
    public ListView listView;

	/**
	 * Holds a reference to the caller's list and reports each position as its own item id.
	 */
	public static class NotificationListAdapter extends BaseAdapter {
		public LayoutInflater inflater = null;
		public List<NotificationItem> items;

		public NotificationListAdapter(Context context,
				List<NotificationItem> items) {
			super();
			this.items = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return (long) i;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final NotificationItem item = items.get(position);
			// Inflates a new row on every call and ignores convertView.
			View view = inflater.inflate(
							R.layout.list_item_notification, null);
			TextView dateText = (TextView) view
					.findViewById(R.id.text_notification_date);
			TextView previewText = (TextView) view
					.findViewById(R.id.text_notification_1bun);
			dateText.setText(item.dateText);
			previewText.setText(item.previewText);
			
			ImageView batsu = (ImageView) view.findViewById(R.id.batsu_image);
			// Routes the cross-icon tap through the ListView's item click with the icon as the
			// clicked view, so the listener in loadNotifications sees view.getId() equal to
			// R.id.batsu_image and treats it as a delete rather than an open.
			batsu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ListView)parent).performItemClick(v, position, R.id.batsu_image);
				}});

			return view;
		}
	}

    /**
     * Rebuilds the data list, empty message, adapter and click listener from stored preferences
     * each time it runs; it runs from onCreate, after a confirmed delete, and when a clicked
     * position yields no item.
     */
    public final void loadNotifications() {
        List<NotificationItem> dataList = new ArrayList<NotificationItem>();
        NotificationStore.init(this);
        NotificationStore.init(this);

        // Only the leading run of filled files counts, e.g. files 0 and 1 set, file 2 with
        // date_key 0 and file 3 set gives count 2, so file 3 is never shown.
        final int historyCount = 10;
        int count = 0;

        // Stored notifications occupy consecutive preference files; stop at the first empty one
        for (int i = 0; i < historyCount; i++) {
            SharedPreferences key = getSharedPreferences("notificationData" + i, Context.MODE_PRIVATE);
            long storeKey = key.getLong("date_key", 0);
            if (storeKey == 0) break;
            count++;
        }

        // A second pass reads the same files again to fill an array of exactly count keys, in file
        // order.
        long[] storeKeys = new long[count];
        for (int i = 0; i < count; i++) {
            SharedPreferences data = getSharedPreferences("notificationData" + i, Context.MODE_PRIVATE);
            storeKeys[i] = data.getLong("date_key", 0);
        }

        for (int i = 0; i < count; i++) {
            dataList.add(new NotificationItem(storeKeys[i]));
        }

        TextView noticeMessage = (TextView) findViewById(R.id.no_notification_text);
        // With no entries, the placeholder text is shown; otherwise it is hidden so only the list
        // shows.
        if (dataList.size() == 0) {
            noticeMessage.setVisibility(View.VISIBLE);
            noticeMessage.setText(R.string.n163_4_no_notification);
        } else {
            noticeMessage.setVisibility(View.GONE);
        }

        listView = (ListView)findViewById(R.id.notification_select_list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(new NotificationListAdapter(this, dataList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                final NotificationItem item = (NotificationItem)listView.getAdapter().getItem(i);
                if (item == null) {
                	loadNotifications();
                	return;
                }
                // A delete needs confirmation; only the positive button removes the entry by its
                // timestamp and reloads, so the adapter drops the row once the store no longer has
                // it.
                if (view.getId() == R.id.batsu_image) {
                    new AlertDialogBuilder(NotificationListActivity.this)
                    								.setTitle(null)
                    								.setMessage(getString(R.string.n163_3_delete_notification))
                                                    .setPositiveButton(R.string.n7_18_ok,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    NotificationStore.delete(NotificationListActivity.this, item.timestamp);
                                                                    loadNotifications();
                                                                }
                                                            }
                                                    )
                                                    .setNegativeButton(R.string.n6_3_cancel,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                }
                                                            }
                                                    )
                                                    .create().show();
                }
                else {
                    // Opening an entry passes its timestamp under "notification_data_key", the
                    // same extra name that onCreate reads from a "notification_intent" launch.
                    Intent intent = new Intent();
                    intent.setClass(NotificationListActivity.this, NotificationDetailActivity.class);

                    intent.putExtra("notification_data_key", item.timestamp);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Notification channels exist only from API 26, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel-01"; 
            String name = getResources().getString(R.string.n100_3_app_name_short);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        setContentView(R.layout.activity_notification_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n163_2_check_notification);
        setSupportActionBar(toolbar);
        
        View signUp = findViewById(R.id.id_registered_notification_sign_up);
        signUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The sign-up screen gets an intent that IntentHelper builds from this activity's
                // launch intent; the two zero arguments to overridePendingTransition turn off the
                // transition animation.
                Intent conveyIntent = IntentHelper.createConveyIntent(getIntent());
                conveyIntent.setClass(NotificationListActivity.this, NotificationSignUpActivity.class);
                startActivity(conveyIntent);
				overridePendingTransition(DEFAULT_VALUE, DEFAULT_VALUE);
			}
		});

        // Registers only while the field is null; onDestroy unregisters it and clears the field,
        // so each registration has one matching unregister.
        if (notificationReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("NOTIFICATION_ACTION");
            notificationReceiver = new NotificationReceiver(this);
            this.registerReceiver(notificationReceiver, filter);
        }
        
        // String.valueOf turns missing intent data into the text "null", so the equals check works
        // without a null test.
        String scheme = String.valueOf(getIntent().getData());
        if (scheme.equals("notification_intent")) {
            int errorCode = ErrorCodes.ERROR_CODE;
            Intent intent = getIntent();
        	// A missing extra defaults to -1, which is then looked up like any other key; if
        	// nothing is found, the user sees the missing-notification dialog.
        	NotificationStore.NotificationData entry = NotificationStore.find(this, intent.getLongExtra("notification_data_key", -1));
            if (entry == null) {
                new AlertDialogBuilder(this)
                										.setTitle(null)
                										.setMessage(getString(R.string.n163_5_missing_specified_notification))
                                                        .setPositiveButton(R.string.n7_18_ok,
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                    }
                                                                }
                                                        )
                                                        .create().show();
            }
            else {
            	// Reuses the launch intent itself, retargeted to the detail screen, so its extras,
            	// including the key, carry over unchanged.
            	intent.setClass(NotificationListActivity.this, NotificationDetailActivity.class);
            	startActivity(intent);
            }
        }

        // The list loads even after the detail screen has started, so returning from it shows the
        // current entries.
        loadNotifications();
    }
    
    @Override
    public void onDestroy() {
        int errorCode = ErrorCodes.ERROR_CODE;
        if (notificationReceiver != null) {
            this.unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the same screen name to both trackers on every resume, not only on first
        // creation.
        ScreenTracker.trackScreen("NotificationList");
        AnalyticsTracker.trackScreen("NotificationList");
    }
    
    /**
     * Holds the registered receiver between onCreate and onDestroy; null means none is registered.
     */
    public BroadcastReceiver notificationReceiver;
}
