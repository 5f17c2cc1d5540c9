/*
 * Portrait-only host screen with a toolbar that closes itself the second time it resumes, that is,
 * when the user returns after leaving it. The back key and the options menu are suppressed, and
 * finish() throws, so the screen ends through closeActivity().
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.Nullable;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.BaseActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class SmartGettingStartActivity extends BaseActivity {
    /**
     * False until the first onResume; closeActivity resets it.
     */
    public boolean resumedOnce = false;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_getting_start);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only sets the flag; any later resume, which must follow a pause, closes
        // the screen.
        if (resumedOnce) {
            closeActivity();
        } else {
            resumedOnce = true;
        }
    }

    @Override
    public void onBackPressed() {
        // nothing to do, cannot back
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

    public void closeActivity() {
        resumedOnce = false;
        // Must call super.finish()
        super.finish();
    }

    /**
     * Direct finishing is rejected; this screen is closed through closeActivity().
     */
    @Override
    public void finish() {
        throw new IllegalStateException("error");
    }

}
