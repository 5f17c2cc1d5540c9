package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import bb.AnalyticsTracker;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import la.ScreenTracker;
import od.ErrorCodes;
import uc.LayoutHelper;

/**
 * This activity will display the version of the application.
 */
public class AppVersionActivity extends BaseActivity {

    /**
     * version is the localized label plus versionName; buildVersion is "Build " plus versionCode
     * plus a resource suffix, or empty when the package info cannot be read.
     */
    public String version;
    public String buildVersion;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        final int pixelFormat = 1; // PixelFormat.RGBA_8888

        getWindow().setFormat(pixelFormat);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_version);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n65_2_application_version);
        setSupportActionBar(toolbar);

        PackageManager packageManager = getPackageManager();

        String packageName = getPackageName();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null && !metaData.isEmpty()) {
                // The copyright may be stored either as a number or as a string.
                int copyrightNumber = applicationInfo.metaData.getInt("EPP_COPY_RIGHT", -1);
                String copyright = copyrightNumber < 0
                        ? applicationInfo.metaData.getString("EPP_COPY_RIGHT")
                        : String.valueOf(copyrightNumber);
                TextView copyrightView = (TextView) findViewById(R.id.app_version_copyright);
                copyrightView.setText(getString(R.string.n19_7_copyright_1, copyright));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
            int nonNls = ErrorCodes.CODE;
        }

        version = getString(R.string.n19_2_version);
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            // For example, a versionCode of 42 makes buildVersion "Build 42" followed by the
            // build_version string.
            version = version + " " + packageInfo.versionName;
            buildVersion = ""
                    + "Build " + Integer.toString(packageInfo.versionCode)
                    + getString(R.string.build_version);
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
            int nonNls = ErrorCodes.CODE;
            buildVersion = "";
        }

        TextView tv;
        tv = (TextView) findViewById(R.id.app_version_version);
        tv.setText(version);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    TextView text = ((TextView) v);
                    CharSequence sequence = text.getText();

                    // When the current text matches version, the build string is shown; any other
                    // text, including the build string, switches back to version.
                    if (sequence.equals(version)) {
                        text.setText(buildVersion);
                    } else {
                        text.setText(version);
                    }
                }
            }
        });

        LinearLayout ll;
        ll = (LinearLayout) findViewById(R.id.app_version_about_app_button);
        LayoutHelper.setupButton(ll, -1, R.drawable.id1001_04_1,
                R.string.n51_5_submenu_aboutapp,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The About screen receives the intent returned by
                        // bc.IntentHelper.copyIntent for this screen's intent, with only its
                        // target class changed.
                        Intent intent = bc.IntentHelper.copyIntent(getIntent());
                        intent.setClass(AppVersionActivity.this, AboutActivity.class);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen and event are both recorded as "Version" on every resume.
        ScreenTracker.trackScreen("Version");
        AnalyticsTracker.trackEvent("Version");
    }
}
