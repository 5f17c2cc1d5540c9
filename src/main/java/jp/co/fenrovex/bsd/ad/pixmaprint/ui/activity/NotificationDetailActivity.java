/*
 * Shows one stored notification, found by a long id that comes in the intent and also serves as
 * the title's timestamp. onResume looks up the item, picks the localized texts when the device
 * language matches the item's language, and closes the screen when the item is gone. The link,
 * when present, marks the item read on first tap, saves it, and opens the address in a browser; if
 * no app can open it, a dialog is shown.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import common.NotificationStore;
import common.ScreenTracker;
import launch.ActivityLaunchHelper;
import tracking.AnalyticsTracker;

public class NotificationDetailActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    public long notificationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // Falls back to -1 when the extra is missing.
        notificationId = intent.getLongExtra("notification_data_key", -1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Date date = new Date(notificationId);
        // The id is read as milliseconds since the epoch and formatted with an English locale.
        toolbar.setTitle(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(date));
        setSupportActionBar(toolbar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.trackScreen("NotificationDetail");
        AnalyticsTracker.trackEvent("NotificationDetail");

        // The item is looked up on each resume, so one removed in the meantime closes the screen.
        final NotificationStore.NotificationItem item = NotificationStore.find(this, notificationId);

        if (item == null) {
            finish();
        } else {
            String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
            String notificationText = item.text;
            String linkText = item.linkText;
            // Use the localized texts when they match the device language.
            if (language.equals(item.language)) {
                notificationText = item.localizedText;
                linkText = item.localizedLinkText;
            }

            TextView textView = findViewById(R.id.notification_text);
            textView.setText(notificationText);

            TextView linkTextView = findViewById(R.id.notification_link_text);
            if (item.hasLink) {
                final String link = item.link;
                linkTextView.setText(linkText);
                linkTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only the first tap marks the item read and saves it; later taps just
                        // open the link.
                        if (!item.read) {
                            item.read = true; // mark as read
                            NotificationStore.markAsRead(NotificationDetailActivity.this, notificationId);
                            NotificationStore.save(NotificationDetailActivity.this, notificationId, item);
                        }

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            NotificationDetailActivity.this.launch(intent, new ActivityLaunchHelper(), "LaunchBrowser");
                        } catch (ActivityNotFoundException e) {
                            // Shown when no app can handle the view intent.
                            new CannotOpenBrowserDialog().show(getSupportFragmentManager(), "dialog");
                        }
                    }
                });
            } else {
                // Without a link, the link text view is removed from the layout.
                linkTextView.setVisibility(View.GONE);
            }
        }
    }
}
