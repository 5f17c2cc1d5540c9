/*
 * Lets the user pick a document either from the device, through the system document picker, or
 * from a cloud service list, then routes the picked file to the next screen. The device button
 * starts the picker with request code 100, and onActivityResult handles that same code. It copies
 * the launching intent, chooses the target activity from the printer type and the file's MIME
 * type, stores the picked URI in the print parameters and starts that activity. Each resume
 * records the screen for analytics and runs the device check again.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.util.ArrayList;

import devices.NetworkDevice;
import documents.CacheDirs;
import documents.DeviceChecker;
import documents.DocumentUtil;
import eventlog.EventLogger;
import eventlogfactory.EventLoggerBuilder;
import events.AnalyticsEvent;
import intents.IntentHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import models.PrintParams;
import navigation.Screens;
import printer.PrinterInfoLoader;
import statistics.AnalyticsTracker;
import tracking.EventReporter;
import tracking.ScreenTracker;
import views.LayoutHelper;

/**
 * Document Select Activity<br>
 *
 */
public final class DocumentSelectActivity extends BaseActivity {

	/**
	 * Class member variables.
	 */
	/** Event group manager **/
    public EventLogger analytics;

    /**
     * Check the activity result of choosing a document.
     *
     * @param intent intent parameters.
     * @param requestCode Request Code.
     * @param resultCode Result Code.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only results from the picker started with code 100 in the device button listener are
        // handled; a cancelled pick or a missing intent leads to no navigation at all.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && intent != null) {

                Uri uri = intent.getData();
                if (uri == null) {
                    return;
                }

                // The next intent is built from the one that started this screen, so the extras it
                // carried, including the print parameters read back below, travel on to the next
                // activity.
                Intent next = IntentHelper.fromIntent(getIntent());
                // The printer decides the route: a NetworkDevice goes straight to the local
                // preview screen in MainActivity without conversion, while any other result goes
                // through a converter chosen by file type.
                if (new PrinterInfoLoader(MyApplication.getAppContext()).getDevice() instanceof NetworkDevice) {
                    next.setClass(this, MainActivity.class);
                    next.putExtra("next_fragment", Screens.Id.SCN007_PREVIEW_LOCAL);
                } else {
                    // The MIME type is resolved through the content resolver; a file type of 1
                    // uses the local converter, and every other value uses the remote converter.
                    String mime = DocumentUtil.getMimeType(getContentResolver(), uri);
                    if (DeviceChecker.getFileType(mime) == 1) {
                        next.setClass(this, LocalFileConverterActivity.class);
                    } else {
                        next.setClass(this, RemoteFileConverterActivity.class);
                    }
                }

                // The parameters are read from next, given the picked URI and written back; the
                // putParams call is what makes the new URI reach the started activity.
                PrintParams params = IntentHelper.getParams(next);
                params.fileUri = uri;

                IntentHelper.putParams(next, params);
                startActivity(next);
            }
        }
    }

	/**
	 * Override activity creation calls.
	 *
	 * @param savedInstanceState savedInstanceState from Android OS.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_document_select);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n61_1_where_to_choose);
        setSupportActionBar(toolbar);

        Application app = getApplication();
        // Built on each creation and used by the device button listener to log a screen view after
        // the picker starts.
        analytics = new EventLoggerBuilder(app).build();

        // デバイスから選ぶ
        LayoutHelper.setupButton(
                (LinearLayout) findViewById(R.id.device),
                R.drawable.vid0201_file,
                R.drawable.id1001_04_1,
                R.string.n52_3_doc_device,
                new View.OnClickListener() {
					@Override
                    public void onClick(View view) {
                        ScreenTracker.setScreenName("OSFiler");
                        AnalyticsTracker.trackScreen("OSFiler");

                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        intent.setType("*/*");

                        ArrayList<String> typeList = new ArrayList<>();

                        for (int i = 0; i < CacheDirs.mimeTypeCodes.length; ++i) {
                            int code = CacheDirs.mimeTypeCodes[i];

                            if (code == 1 ||
                                    code == 2 ||
                                    code == 3 ||
                                    code == 4) {

                                typeList.add(CacheDirs.mimeTypes[i]);
                            }
                        }
                        typeList = typeList.size() == 0 ? null : typeList;
                        intent.putExtra(Intent.EXTRA_MIME_TYPES,
                                typeList.toArray(new String[typeList.size()]));
                        // Single selection means the result's getData carries the one picked URI
                        // that onActivityResult reads.
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

                        // The request code must match the check in onActivityResult, or the pick
                        // is ignored.
                        startActivityForResult(intent, 100);
                        analytics.log(AnalyticsEvent.SCREEN_VIEW);
                    }
                }
        );

        // クラウドから選ぶ
        LayoutHelper.setupButton(
                (LinearLayout) findViewById(R.id.cloud),
                R.drawable.vid0201_cloud,
                R.drawable.id1001_04_1,
                R.string.n90_1_cloud_service,
                new View.OnClickListener() {
					@Override
                    public void onClick(View view) {
                        String eventName = "DocumentCloudServiceSelect";
                        EventReporter event = EventReporter.getInstance();
                        event.addEvent(eventName, 1);
                        event.send();

                        Intent intent = new Intent(DocumentSelectActivity.this, CloudServiceListActivity.class);
                        // The same "target" value is passed by the cloud menu action in
                        // FileSelectActivity.
                        intent.putExtra("target", 1);
                        startActivity(intent);
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        ScreenTracker.setScreenName("DocumentGroups");
        AnalyticsTracker.trackScreen("DocumentGroups");

        // Runs on every resume, including the return from the picker or a converter screen.
        DeviceChecker.checkDevice(this);
    }
}
