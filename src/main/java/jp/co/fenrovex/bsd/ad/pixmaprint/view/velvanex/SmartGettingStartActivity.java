/*
 * Portrait-only host activity for the smart getting-started screen: it shows its own toolbar as
 * the action bar, offers no options menu and ignores the back key. Its finish() throws, so the
 * screen closes only through closeWithoutCheck, which onResume calls on every resume after the
 * first.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

/**
 * スマートフォン便利印刷画面
 */
public final class SmartGettingStartActivity extends PrinterConnectActivity {

    /**
     * Set on the first onResume; any later resume, such as returning from another screen, closes
     * the activity.
     */
    public boolean resumedOnce = false; /** 起動済みか */

    /**
     * Activity が最初に生成された時に呼び出されます。<br>
     *
     * @param savedInstanceState このアクティビティ前回の状態
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_velvanex);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Toolbar toolbar = findViewById(R.id.c_toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Activity がバックキーが押された時に呼び出されます。<br>
     * <p>バックキー押下イベントを無視します</p>
     */
    @Override
    public final void onBackPressed() {
    }

    /**
     * Activity がユーザが終了した時に呼び出されます。<br>
     * このActivityでは直接の終了を許可せず、例外を送出します。
     */
    @Override
    public final void finish() {
        throw new IllegalStateException("error");
    }

    /**
     * オプションメニューの生成時の処理を行います<br>
     *
     * @param menu メニュー
     * @return メニューを表示する場合は true
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * Activity が再度呼び出された時に呼び出されます。<br>
     * 2回目以降の呼び出しで画面を終了します。
     */
    @Override
    public final void onResume(){
        super.onResume();
        if (resumedOnce) {
            closeWithoutCheck();
        } else {
            resumedOnce = true;
        }
    }

    public final void closeWithoutCheck() {
        resumedOnce = false;
        // Goes to the superclass finish, bypassing the throwing override; the flag is reset first.
        super.finish();
    }
}
