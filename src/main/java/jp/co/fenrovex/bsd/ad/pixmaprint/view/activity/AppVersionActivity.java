package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.analytics.AnalyticsLogger;

public class AppVersionActivity extends PrinterConnectActivity {

    /**
     * Kept as fields because the click listener reads both to decide which one to show next.
     */
    public String               versionText;
    public String               buildText;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);

        final Toolbar aToolbar = findViewById(R.id.toolbar);
        aToolbar.setTitle(R.string.common_string_version_display);
        setSupportActionBar(aToolbar);

        final PackageManager pm = getPackageManager();
        final String packageName = getPackageName();
        try {
            final ApplicationInfo ai =
                    pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai.metaData != null && !ai.metaData.isEmpty()) {
                // EPP_COPY_RIGHT may be a number or a string in the manifest metadata. getInt
                // falls back to -1 for a non-integer value, and the string form is then read. A
                // number such as 5 is shown as "5".
                int rightNumber = ai.metaData.getInt("EPP_COPY_RIGHT", -1);
                final String textCopyRight;
                if (rightNumber < 0) {
                    textCopyRight = ai.metaData.getString("EPP_COPY_RIGHT");
                } else {
                    textCopyRight = String.valueOf(rightNumber);
                }

                final TextView tvCopyRight = findViewById(R.id.about_text_desc);
                tvCopyRight.setText(getString(R.string.about_text_copyright, textCopyRight));
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.toString();
        }

        versionText = getString(R.string.about_rowtitle_version);
        try {
            final PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionText += " " + pi.versionName;

            // Concatenation: "Build ", then the integer versionCode, then the about_title_build
            // string, with no space added before the suffix.
            buildText =
                    "Build " + Integer.toString(pi.versionCode) +
                            getString(R.string.about_title_build);

        } catch (final PackageManager.NameNotFoundException e) {
            e.toString();
            // If the package lookup fails, versionText stays as the bare label and buildText is
            // empty. A tap then blanks the line, and a second tap restores the label.
            buildText = "";
        }

        // version
        final TextView viewVersion = (TextView) findViewById(R.id.about_text_version);
        viewVersion.setText(versionText);
        viewVersion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (view instanceof TextView) {
                    final TextView infoVersion = (TextView)view;
                    final CharSequence titleSequence = infoVersion.getText();

                    /* Toggles between the version and the build text on click */
                    if (titleSequence.equals(versionText)) {
                        infoVersion.setText(buildText);
                    } else {
                        infoVersion.setText(versionText);
                    }
                }
            }
        });
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsLogger.logScreenView("Version");
    }
}
