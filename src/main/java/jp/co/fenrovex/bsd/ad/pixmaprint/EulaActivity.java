package jp.co.fenrovex.bsd.ad.pixmaprint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.splashscreen.SplashScreen;

import app.eula.SplashScreenCallback;
import base.Contract;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

/**
 * The launcher: the agreement on a first run, then on to the home tabs or to the screen that the
 * incoming intent names.
 */
public class EulaActivity extends PrinterConnectActivity implements Contract.Owner {

    public SplashScreen mSplashScreen;

    /** The intent this screen was started with. */
    public Intent mIntentSetting;

    /** An intent waiting for the user's answer in a dialog. */
    @Nullable
    public Intent pendingIntent;

    /** The screen to go on to; null goes to the home tabs. */
    @Nullable
    public Intent nextScreen;

    @Nullable
    public WebView mWebView;

    @Nullable
    public View mLoadingView;

    public boolean mIsLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSplashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        mIntentSetting = getIntent();
        new SplashScreenCallback(this, 0).invoke(null);
    }

    public void showEula() {
        setContentView(R.layout.activity_eula);
        mWebView = findViewById(R.id.web_view);
        mLoadingView = findViewById(R.id.loading);
        findViewById(R.id.eula_agreement_button_layout).setOnClickListener(view -> {
            getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2026.10", true).apply();
            onEulaAccepted();
        });
    }

    public void onEulaAccepted() {
        goToNextScreen(nextScreen);
    }

    public void goToNextScreen(@Nullable Intent next) {
        if (next == null) {
            returnToTabs();
            return;
        }
        startActivity(next);
        finish();
    }

    public void showActivityNotFound() {
        Toast.makeText(this, R.string.n22_21_msg_cant_open_web_browser, Toast.LENGTH_SHORT).show();
    }
}
