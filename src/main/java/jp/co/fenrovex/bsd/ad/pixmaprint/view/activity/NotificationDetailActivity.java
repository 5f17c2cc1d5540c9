/*
 * Shows one stored notification, keyed by a time value from the launching intent that also becomes
 * the toolbar title. onResume looks the record up and picks localized or original text by device
 * language. If the record has a URL, the link opens a browser view and stores that it was tapped.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.analytics.AnalyticsLogger;
import app.printer.notify.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class NotificationDetailActivity extends PrinterConnectActivity {
    public static final int NO_FLAGS = 0;
    public long notificationId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // Defaults to -1 when the extra is missing; the same value is the millisecond timestamp
        // shown in the title and the lookup key used in onResume.
        this.notificationId = intent.getLongExtra("notification_data_key", -1L);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        Date date = new Date(this.notificationId);
        // Locale.ENGLISH keeps the digits and format the same whatever the device locale:
        // two-digit month and day, and a 24-hour clock.
        toolbar.setTitle(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(date));
        setSupportActionBar(toolbar);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsLogger.logScreenView("NotificationDetail");
        // Looked up again on every resume, so a record that has been removed closes this screen.
        final NotificationHelper.NotificationData data = NotificationHelper.findByDate(this, this.notificationId);
        if (data == null) {
            finish();
            return;
        }
        String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        String message = data.msgOrg;
        String linkText = data.nameOrg;
        // Translated text is used only when the device language equals the record's lang;
        // otherwise the original message and link name are shown.
        if (language.equals(data.lang)) {
            message = data.msg;
            linkText = data.name;
        }
        ((TextView) findViewById(R.id.notification_text)).setText(message);
        TextView urlView = (TextView) findViewById(R.id.notification_url);
        if (data.hasUrl) {
            final String url = data.url;
            urlView.setText(linkText);
            urlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Only the first tap writes to storage: the record is removed and saved again
                    // under the same id, so hasTapped persists.
                    if (!data.hasTapped) {
                        data.hasTapped = true;
                        long id = NotificationDetailActivity.this.notificationId;
                        NotificationHelper.removeByDate(NotificationDetailActivity.this, id);
                        NotificationHelper.saveNotification(NotificationDetailActivity.this, id, data);
                    }
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        NotificationDetailActivity.this.openIntent(intent, "LaunchBrowser");
                    } catch (ActivityNotFoundException e) {
                        // If no app can handle the VIEW intent, an error dialog fragment is shown
                        // instead.
                        new PrinterConnectActivity.ErrorDialogFragment().show(NotificationDetailActivity.this.getSupportFragmentManager(), "dialog");
                    }
                }
            });
        } else {
            // Without a URL the link view is hidden.
            urlView.setVisibility(8);
        }
    }
}
