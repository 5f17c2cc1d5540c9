/*
 * Runs the screen where the user picks how to set up a printer connection. It is the view side of
 * a SetupPresenter: it passes button taps, dialog answers and child-screen results to the
 * presenter, and it carries out the presenter's callbacks by showing dialogs or opening child
 * screens. Before opening a child screen it takes the process-wide SetupLock and records this in
 * lockInfo. The lock is released when the child's result arrives in onActivityResult, or when this
 * screen finishes. lockInfo is saved with the instance state, so a recreated screen still knows
 * that it holds the lock.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.SetupLock;
import jp.co.fenrovex.bsd.ad.pixmaprint.data.SetupExtras;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.setup.SetupPresenter;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.setup.SetupView;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ConnectDialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ButtonHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.presenter.SetupPresenterImpl;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupTarget;
import jp.co.fenrovex.bsd.ad.sdk.extension.ui.dialog.AppAlertDialog;
import jp.co.fenrovex.bsd.ad.sdk.extension.ui.dialog.WaitDialog;

/**
 * <p>
 * IJプリンター接続設定画面
 * </p>
 *
 */
public class IJPrinterSetupActivity extends BaseActivity implements SetupView {

    /**
     * プリンターセットアップ表示状態保存用キー
     */
    private static final String STATE_LOCK_INFO = "STATE_LOCK_INFO";

    /**
     * Created and attached in onCreate. Every callback and listener below uses it, so none of them
     * may run before onCreate.
     */
    private SetupPresenter presenter;

    /**
     * Created on the first showBleProgress call and reused after that. It stays null until then,
     * which is why dismissBleProgress checks it.
     */
    private ProgressDialog progressDialog;

    /**
     * セットアップ用ロックの取得状態フラグ
     */
    private boolean lockInfo;

    /**
     * Builds the legacy managed dialogs by id. Id 1 is the setup choice, 2 the wait dialog, 3 the
     * setup-busy notice and 4 the browser error. Any other id returns whatever the base class
     * built.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            // 接続・交換設定選択
            case 1:
                // The two buttons only report index 0 or 1 to the presenter. The presenter decides
                // what each choice means.
                dialog = ConnectDialogFactory.createChoiceDialog(
                        this,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                presenter.onSetupChoiceSelected(0);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                presenter.onSetupChoiceSelected(1);
                            }
                        }
                );
                break;
            // 「処理中です。しばらくお待ちください。」ダイアログ
            case 2:
                dialog = ConnectDialogFactory.createWaitDialog(this, getString(R.string.n13_4_msg_wait), false);
                break;
            // エラー通知ダイアログ
            case 3:
                // Shown by every start*Activity callback when the setup lock cannot be taken for
                // this screen.
                dialog = new AppAlertDialog.Builder(this)
                        .setMessage(R.string.n17_10_msg_used)
                        .setPositiveButton(R.string.n7_18_ok, null)
                        .create();
                break;
            // Shown by openBrowser when no activity can handle the view intent.
            case 4:
                dialog = new AppAlertDialog.Builder(this)
                        .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                        .setPositiveButton(R.string.n7_18_ok, null)
                        .create();
                break;
            default:
                break;
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from a child screen means the child opened under the lock has ended, so the
        // lock is released before the presenter is told. If it were not, the next start call would
        // see lockInfo true and show the busy dialog.
        if (lockInfo) {
            SetupLock.unlock();
            lockInfo = false;
        }

        // A child can finish without a result intent. In that case the presenter receives null
        // extras together with the result code.
        final SetupExtras setupExtras = (data != null) ? getSetupExtras(data) : null;
        // The request codes match those in the start callbacks: 1 for the wait screen, 0 for
        // search, and 2 for both the direct and AP screens. Any other code is ignored, but the
        // lock is still released above.
        if (requestCode == 1) {
            // 待ち受け画面から戻った
            this.presenter.onWaitResult(resultCode, setupExtras);
        } else if (requestCode == 0) {
            // プリンタ検索画面で選択された
            presenter.onSearchResult(resultCode, setupExtras);
        } else if (requestCode == 2) {
            // 直接設定・交換設定画面から戻った
            presenter.onSetupResult(resultCode, setupExtras);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA window surface.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ij_printer_setup);

        // set up the toolbar.
        final Toolbar toolbarLayout = (Toolbar) findViewById(R.id.toolbar);
        toolbarLayout.setTitle(R.string.n54_5_printer_setup_short);
        setSupportActionBar(toolbarLayout);

        presenter = new SetupPresenterImpl();
        // Attached before the buttons are wired and before initialize, so that presenter callbacks
        // made during initialize can already reach this view.
        presenter.attachView(this);

        // 保存した画面状態を判定
        lockInfo = (savedInstanceState == null
                    ? false : savedInstanceState.getBoolean(IJPrinterSetupActivity.STATE_LOCK_INFO));

        // Each of the three buttons only forwards its tap to the presenter. What follows is
        // decided there, usually through one of the view callbacks below.
        ButtonHelper.setupButton(
            (LinearLayout) findViewById(R.id.btn_setting_auto),
            -1,
            R.drawable.id1001_04_1,
            R.string.n213_3_auto_select_button_title,
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    presenter.onAutoSelectClicked();
                }
            }
        );

        ButtonHelper.setupButton(
            (LinearLayout) findViewById(R.id.btn_setting_select),
            -1,
            R.drawable.id1001_04_1,
            R.string.n213_4_manual_select_button_title,
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    presenter.onManualSelectClicked();
                }
            }
        );

        ButtonHelper.setupButton(
            (LinearLayout) findViewById(R.id.btnManualCableless),
            R.drawable.id5401_06_1,
            R.drawable.id1101_06_1,
            R.string.n213_5_restriction,
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    presenter.onRestrictionClicked();
                }
            }
        );

        // The caller must supply SetupExtras on the launch intent. The printer and setup method
        // from those extras seed the presenter.
        final SetupExtras setupExtras = getSetupExtras(getIntent());
        presenter.initialize(setupExtras.printer, setupExtras.setupMethod);

        // Sets the default result. Leaving the screen without finishWithResult reports
        // RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        // Only a held lock is released, and only when this screen is finishing: a recreated
        // screen gets lockInfo back and releases the lock when its child returns.
        if (lockInfo && isFinishing()) {
            SetupLock.unlock();
            lockInfo = false;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter's pause and resume follow this screen's lifecycle.
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // 画面状態の保持を行う
        outState.putBoolean(IJPrinterSetupActivity.STATE_LOCK_INFO, lockInfo);
    }

    /**
     * セットアップ方法選択ダイアログ表示コールバック
     */
    @Override
    public final void showChoiceDialog() {
        // The managed-dialog mechanism builds dialog 1 through onCreateDialog on first use and
        // then reuses it.
        showDialog(1);
    }

    /**
     * 待ち受けActivity起動コールバック
     */
    @Override
    public final void startWaitActivity(final int roleswitch, final boolean deviceCheck) {

        // The launch goes ahead only if this screen does not already hold the lock and tryLock
        // succeeds. A second request while a child is open, or a lock held by another screen,
        // shows dialog 3 instead. lockInfo is set before launching so that onActivityResult knows
        // to release the lock.
        if (!lockInfo && SetupLock.tryLock()) {
            lockInfo = true;

            // The child intent starts from this screen's own launch intent, so the extras from the
            // caller carry through. Only the fields set below are changed.
            Intent launchIntent = copyIntent(getIntent());
            launchIntent.setClass(this, IJPrinterSetupWaitActivity.class);

            SetupExtras intentExtras = getSetupExtras(launchIntent);
            // The presenter's roleswitch value is passed through unchanged as sendTarget.
            intentExtras.sendTarget = roleswitch;
            intentExtras.alreadyConnected = deviceCheck;
            putSetupExtras(launchIntent, intentExtras);
            startActivityForResult(launchIntent, 1);
        } else {
            showDialog(3);
        }
    }


    /**
     *
     * プリンタ検索Activity起動コールバック
     */
    @Override
    public final void startSearchActivity(@Nullable final SetupTarget.SetupMethod setupExtra) {


        // Uses the same lock guard as startWaitActivity. A null setup method is stored as is, and
        // request code 0 sends the result to onSearchResult.
        if (!lockInfo && SetupLock.tryLock()) {
            lockInfo = true;

            Intent launchIntent = copyIntent(getIntent());
            launchIntent.setClass(this, SetupSearchActivity.class);

            SetupExtras intentExtras = getSetupExtras(launchIntent);
            intentExtras.setupMethod = setupExtra;
            putSetupExtras(launchIntent, intentExtras);
            startActivityForResult(launchIntent, 0);
        } else {
            showDialog(3);
        }
    }

    /**
     *
     * 直接設定Activity起動コールバック
     */
    @Override
    public final void startDirectActivity(final boolean isAlreadyConnected, final SetupTarget setupIntentData) {
        // Uses the same lock guard as startWaitActivity.
        if (!lockInfo && SetupLock.tryLock()) {
            lockInfo = true;

            Intent launchIntent = copyIntent(getIntent());
            launchIntent.setClass(this, IJPrinterSetupDirectActivity.class);

            SetupExtras intentExtras = getSetupExtras(launchIntent);
            // The direct screen gets sendTarget 1 and the AP screen gets 0. Both use request code
            // 2, so onSetupResult handles both.
            intentExtras.sendTarget = 1;
            intentExtras.alreadyConnected = isAlreadyConnected;
            intentExtras.setupTarget = setupIntentData;
            putSetupExtras(launchIntent, intentExtras);
            startActivityForResult(launchIntent, 2);
        } else {
            showDialog(3);
        }
    }

    /**
     * 交換設定(AP)Activity起動コールバック
     */
    @Override
    public final void startApActivity(final boolean isAlreadyConnected,
                                      final SetupTarget setupIntentData,
                                      final String deviceId) {

        // Uses the same lock guard as startWaitActivity. Only this launch also passes a deviceId.
        if (!lockInfo && SetupLock.tryLock()) {
            lockInfo = true;

            Intent launchIntent = copyIntent(getIntent());
            launchIntent.setClass(this, IJPrinterSetupAPActivity.class);

            SetupExtras intentExtras = getSetupExtras(launchIntent);
            intentExtras.sendTarget = 0;
            intentExtras.alreadyConnected = isAlreadyConnected;
            intentExtras.setupTarget = setupIntentData;
            intentExtras.deviceId = deviceId;
            putSetupExtras(launchIntent, intentExtras);
            startActivityForResult(launchIntent, 2);
        } else {
            showDialog(3);
        }
    }

    /**
     * システム設定を開く処理
     *
     * @param intent インテント
     */
    @Override
    public final void startSystemSettings(@NonNull final Intent intent) {
        // If no activity can handle the intent, or the launch is not permitted, a plain alert is
        // shown. The presenter is not told of the failure.
        try {
            startActivity(intent);
        } catch (final ActivityNotFoundException
                | SecurityException e) {
            new AppAlertDialog.Builder(this)
                .setMessage(R.string.n22_20_msg_cant_open_system_settings)
                .setPositiveButton(R.string.n7_18_ok, null)
                .show();
        }
    }

    @Override
    public final void openBrowser(final Uri uri) {
        final Intent i2 = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Only ActivityNotFoundException is caught here. It switches to managed dialog 4.
            startExternalActivity(i2);
        } catch (final ActivityNotFoundException e) {
            showDialog(4);
        }
    }

    /**
     *
     * ProgressDialogを閉じる
     */
    @Override
    public final void dismissBleProgress() {
        if (progressDialog != null) {
            // Dismissing keeps the instance, so the next showBleProgress shows the same dialog
            // with the same cancel button.
            progressDialog.dismiss();
        }
    }

    /**
     *
     * Progressを表示する。
     */
    @Override
    public final void showBleProgress() {
        // The dialog is built once. Its cancel button always calls presenter.cancelBle, whichever
        // showBleProgress call displayed it.
        if (progressDialog == null) {
            progressDialog = new WaitDialog(this);
            progressDialog.setMessage(getString(R.string.n150_25_ble_communicate_with_printer));
            progressDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.n6_3_cancel),
                    (dialog, which) -> presenter.cancelBle());
        }
        progressDialog.show();
    }

    /**
     * 接続先設定変更登録結果通知コールバック
     *
     * @param isSuccess 送信結果<br/>
     * true : 成功<br/>
     * false : 失敗<br/>
     *
     * @param comment メッセージ
     * @param intent 失敗時に[はい]選択で渡すインテント
     */
    @Override
    public final void showWifiResultDialog(final boolean isSuccess,
                                           @Nullable final String comment,
                                           @Nullable final Intent intent) {

        // There are three outcomes. On success, OK reports (true, null). If it failed and both
        // comment and intent are given, Yes reports (false, intent) and No reports nothing. Any
        // other failure shows an OK-only notice that reports nothing to the presenter.
        if (isSuccess) {
            AlertDialog alertDialog = new AppAlertDialog.Builder(this)
                .setMessage(R.string.n153_1_success_modify_wifi_settings)
                .setPositiveButton(R.string.n7_18_ok, (dialog, which) -> {
                    // [OK]ボタン選択
                    presenter.onWifiResultAnswer(true, null);
                })
                .create();
            alertDialog.show();
        } else if (intent != null && comment != null) {
            // Example: a comment of "X" produces the failure text, a blank line, then "X".
            final String dialogMsg =
                getString(R.string.n153_2_failed_modify_wifi_settings)
                    + "\n\n"
                    + comment;

            AlertDialog alertDialog = new AppAlertDialog.Builder(this)
                .setMessage(dialogMsg)
                .setPositiveButton(
                    R.string.n69_28_yes,
                    (dialog, which) -> {
                        // [はい]ボタン選択
                        presenter.onWifiResultAnswer(false, intent);
                    }
                )
                .setNegativeButton(R.string.n69_29_no, null)
                .create();

            alertDialog.show();
        } else {
            AlertDialog alertDialog = new AppAlertDialog.Builder(this)
                .setMessage(R.string.n153_3_failed_modify_wifi_settings_no_navigation)
                .setPositiveButton(R.string.n7_18_ok, null)
                .create();

            alertDialog.show();
        }
    }

    /**
     * Wifi設定変更の確認ダイアログコールバック
     */
    @Override
    public final void showConfirmWifiDialog() {
        // The presenter receives 0 for Yes and 1 for No.
        final AlertDialog alertDialog = new AppAlertDialog.Builder(this)
            .setMessage(R.string.n153_0_confirm_modify_wifi_settings)
            .setPositiveButton(
                R.string.n69_28_yes,
                (dialog, which) -> {
                    // [はい]ボタン選択時
                    presenter.onConfirmWifiAnswer(0);
                }
            )
            .setNegativeButton(
                R.string.n69_29_no,
                (dialog, which) -> {
                    // [いいえ]ボタン選択時
                    presenter.onConfirmWifiAnswer(1);
                }
            )
            .create();

        alertDialog.show();
    }

    /**
     * 接続確認ダイアログコールバック
     */
    @Override
    public final void showConnectDirectlyDialog() {
        // As with the Wi-Fi confirmation, 0 means Yes and 1 means No.
        final AlertDialog alertDialog = new AppAlertDialog.Builder(this)
            .setMessage(R.string.n114_13_msg_connect_directly)
            .setPositiveButton(
                R.string.n69_28_yes,
                (dialog, which) -> {
                    // [はい]ボタン選択
                    presenter.onConnectDirectlyAnswer(0);
                }
            )
            .setNegativeButton(
                R.string.n69_29_no,
                (dialog, which) -> {
                    // [いいえ]ボタン選択
                    presenter.onConnectDirectlyAnswer(1);
                }
            )
            .create();

        alertDialog.show();
    }

    @Override
    public final void hideWaitDialog() {
        // dismissDialog throws if dialog 2 was never shown, and the catch makes that harmless.
        // removeDialog drops the cached instance, so the next showWaitDialog builds a fresh one.
        try {
            dismissDialog(2);
            removeDialog(2);
        } catch (Exception e) {
            // do nothing.
        }
    }

    @Override
    public final void showWaitDialog() {
        showDialog(2);
    }

    @Override
    public final void finishWithResult(final int setupResult, final SetupExtras setupExtras) {
        // The result intent carries only the given extras. Its result code replaces the
        // RESULT_CANCELED default set in onCreate.
        final Intent resultIntent = new Intent();
        putSetupExtras(resultIntent, setupExtras);
        setResult(setupResult, resultIntent);
        finish();
    }

}
