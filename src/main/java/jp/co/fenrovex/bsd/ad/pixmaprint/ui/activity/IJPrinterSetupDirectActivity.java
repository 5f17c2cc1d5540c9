/*
 * Runs the direct printer setup. It drives a SetupCommand and moves the flow forward from the
 * messages that SetupHandler receives. onCreate reads the SetupTarget from the launch extras and
 * takes one of three paths: printer job mode asks for agreement at once; cableless setup first
 * runs checkCablelessMode; any other method sends the Wi-Fi and printer settings directly.
 * Progress, success and error texts all go through one ProgressDialogHelper, and its dismiss
 * listeners decide when the screen ends. Every exit goes through finishWithStatus. onPause calls
 * onSetupCompleted, which cancels a running command and ends the screen.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;

import java.lang.ref.WeakReference;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AnalyticsTracker;
import jp.co.fenrovex.bsd.ad.pixmaprint.data.SetupEnvironment;
import jp.co.fenrovex.bsd.ad.pixmaprint.data.SetupExtras;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ConnectDialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ProgressDialogHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ButtonHelper;
import jp.co.fenrovex.bsd.ad.sdk.core.connection.ConnectionMonitor;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupCommand;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupTarget;
import jp.co.fenrovex.bsd.ad.sdk.extension.network.ConnectionChecker;
import jp.co.fenrovex.bsd.ad.sdk.extension.network.message.MessageResolver;
import jp.co.fenrovex.bsd.ad.sdk.extension.ui.dialog.AppAlertDialog;

/**
 *
 * <p>IJプリンター接続設定（直接設定）画面</p>
 */
public class IJPrinterSetupDirectActivity extends BaseActivity {

    /**
     * 直接設定処理コマンド
     */
    private SetupCommand setupCommand;

    /**
     * 処理中状態更新ProgressDialog
     */
    ProgressDialogHelper waitController;

    /**
     * 接続モニター
     */
    private final ConnectionMonitor connectionMonitor = new ConnectionMonitor();

    /**
     * 送信プリンタパラメータ
     */
    private SetupTarget target;

    /**
     * プリンタジョブモードで起動されたか
     */
    private boolean printerJobMode;

    /**
     * セットアップコマンドからの通知を処理するハンドラ
     */
    private static final class SetupHandler extends Handler {

        /**
         * 画面への弱参照
         */
        private final WeakReference<IJPrinterSetupDirectActivity> activityRef;

        private SetupHandler(final IJPrinterSetupDirectActivity activity) {
            // The handler holds only a weak reference, so queued messages do not keep a closed
            // screen alive. A cleared reference just drops the message.
            activityRef = new WeakReference<IJPrinterSetupDirectActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final IJPrinterSetupDirectActivity activity = activityRef.get();
            // Messages that arrive after the screen stops being active, or once it is finishing,
            // are ignored. This means no dialog is opened on a closing window.
            if (activity == null || !activity.isActive || activity.isFinishing()) {
                // 画面が有効でない場合は処理しない
                return;
            }

            final Bundle data = (msg != null ? msg.getData() : null);
            if (data != null) {
                // A missing msg_status reads as 0, which every branch below treats as success.
                final int status = data.getInt("msg_status", 0);

                // The success chain runs in order. A successful what 0 calls requestAgreement, a
                // successful what 1 calls sendSettings, and a successful what 6 shows the success
                // message. Status 2 under what 0 or 1 cancels the screen.
                switch (msg.what) {
                    case 0:
                        switch (status) {
                            case 0:
                                // The progress dialog is closed and reopened to replace its text
                                // with the processing message. The BLE flag follows the target's
                                // method.
                                activity.waitController.dismissProgress();
                                activity.waitController.showProgress(
                                    activity.getString(R.string.n24_3_msg_processing),
                                        activity.target.method == SetupTarget.SetupMethod.BLE_SETUP,
                                        -1
                                );
                                activity.setupCommand.requestAgreement();
                                break;
                            case 2:
                                activity.finishWithStatus(Activity.RESULT_CANCELED);
                                break;
                            default:
                                // Failures at this first step do not go through handleSetupError.
                                // Pressing OK ends the screen as canceled.
                                new AppAlertDialog.Builder(activity)
                                    .setMessage(R.string.n114_9_not_cableless_setup_mode)
                                    .setPositiveButton(R.string.n7_18_ok, (dialog, which) -> activity.finishWithStatus(Activity.RESULT_CANCELED))
                                    .create()
                                    .show();
                                break;
                        }
                        break;
                    case 1:
                        switch(status) {
                            case 0:
                                // 同意OK
                                activity.setupCommand.sendSettings();
                                break;
                            case 2:
                                activity.finishWithStatus(Activity.RESULT_CANCELED);
                                break;
                            default:
                                activity.handleSetupError(status);
                                break;
                        }
                        break;
                    case 6:
                        switch (status) {
                            case 0:
                                // The screen finishes with RESULT_OK only if waitController.status
                                // is 3 when the success message is closed.
                                AnalyticsTracker.getInstance().track("CablelessSendAP").send();
                                activity.waitController.setMessageDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(final DialogInterface dialog) {
                                        if (activity.waitController.status == 3) {
                                            activity.finishWithStatus(Activity.RESULT_OK);
                                        }
                                    }
                                });
                                activity.waitController.showMessage(activity.getString(R.string.n67_15_success_direct_connect));
                                break;
                            default:
                                activity.handleSetupError(status);
                                break;
                        }
                        break;
                    case 8:
                        // This only closes the progress dialog. The listener set in onCreate then
                        // calls onSetupCompleted if the helper's status is 8.
                        activity.waitController.dismissProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * セットアップのエラーを表示
     *
     * @param status ステータス
     */
    private void handleSetupError(final int status) {
        // Status -2 with a connection type of 0 gets the network error dialog, and closing it runs
        // onSetupCompleted. Every other status maps to a text: -4, -3 and -2 each have their own,
        // and anything else gets a generic send error. Example: -2 with a non-zero connection type
        // shows the disconnect text in the helper.
        if (status == -2
                && ConnectionChecker.getConnectionType(this) == 0) {

            // The message listener is cleared first, so that a listener from an earlier message
            // cannot fire while this error dialog is up.
            waitController.setMessageDismissListener((DialogInterface.OnDismissListener)null);
            waitController.dismissProgress();
            final AlertDialog alertDialog = ConnectDialogFactory.createNetworkErrorDialog(
                    this,
                    null,
                    MessageResolver.getNetworkMessage(this)
            );
            alertDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        onSetupCompleted();
                    }
                }
            );
            alertDialog.show();
        } else {
            String dialogMsg;

            switch (status) {
                case -4:
                    //未サポートのプリンタ
                    dialogMsg = getString(R.string.n67_20_setup_not_support);
                    break;
                case -3: //プリンタが使用中
                    dialogMsg = getString(R.string.n56_12_setup_send_setting_used);
                    break;
                case -2: //プリンタと接続していない
                    dialogMsg = getString(R.string.n56_11_setup_send_setting_disconnect);
                    break;
                default:
                    dialogMsg = getString(R.string.n55_6_rom_agree_send_ng);
                    break;
            }
            // Setup ends only if the helper's status is 3 when the message closes.
            waitController.setMessageDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    if (waitController.status == 3) {
                        onSetupCompleted();
                    }
                }
            });
            waitController.showMessage(dialogMsg);
        }
    }

    /**
     * 実行中のセットアップ処理があれば中止し、画面を終了する
     */
    private void onSetupCompleted() {
        // If the command is still running, it is cancelled. When the screen is active, a
        // processing dialog is shown, and its new dismiss listener finishes as canceled, replacing
        // the one from onCreate. Otherwise a toast is shown unless suppressCancelToast is set, and
        // the screen finishes at once. When nothing is running, the isFinishing check keeps a
        // second finish from being issued.
        if(setupCommand.isRunning()) {
            setupCommand.cancel();
            if (isActive) {
                waitController.setProgressDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        finishWithStatus(Activity.RESULT_CANCELED);
                    }
                });
                waitController.showProgress(
                        getString(R.string.n24_3_msg_processing),
                        target.method == SetupTarget.SetupMethod.BLE_SETUP,
                        -1
                );
            } else {
                if (!suppressCancelToast) {
                    ButtonHelper.showToast(getApplicationContext(),
                            getString(R.string.n69_1_proc_cancel));
                }
                finishWithStatus(Activity.RESULT_CANCELED);
            }
        } else  if(!this.isFinishing()){
            finishWithStatus(Activity.RESULT_CANCELED);
        }
    }

    /**
     * ステータスを渡しながら終了
     * @param status 　ステータス
     */
    private void finishWithStatus(final int status) {
        // The screen's own launch intent is returned as the result, so every extra received goes
        // back with sendTarget set to 1. super.finish is called because the finish override below
        // throws.
        Intent data = getIntent();
        SetupExtras extras = getSetupExtras(data);
        extras.sendTarget = 1;
        putSetupExtras(data, extras);
        setResult(status, data);
        super.finish();
    }

    @Override
    public void finish() {
        // Any plain finish() call fails, so finishWithStatus is the only way to close this screen.
        throw new UnsupportedOperationException("Must use finishWithCurrentStatus(int resultCode)");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);

        // set up the toolbar.
        final Toolbar toolbarLayout = (Toolbar) this.findViewById(R.id.toolbar);
        toolbarLayout.setTitle(R.string.n67_5_unuse_ap);
        setSupportActionBar(toolbarLayout);

        // 送信データの設定. 未指定の時にはエラー
        final Intent intent = getIntent();
        // A missing setup target stops startup with IllegalStateException.
        target = getSetupExtras(intent).setupTarget;
        if (target == null) {
            throw new IllegalStateException("setup target cannot be null");
        }

        new StringBuilder("setup target : ").append(target.describe());

        waitController = new ProgressDialogHelper(this);
        // This default listener ends setup only when the progress dialog closes while the helper's
        // status is 8. onSetupCompleted later replaces it.
        waitController.setProgressDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                switch (waitController.status) {
                    case 8:
                        onSetupCompleted();
                        break;
                    default:
                        break;
                }
            }
        });

        // When the extra is absent, normal mode is used.
        printerJobMode = intent.getBooleanExtra("params.IS_PRINTER_JOB_MODE", false);

        new StringBuilder("is already connected setup SSID ? ").append(printerJobMode);

        // Printer job mode skips both the cableless mode check and the field checks below, and
        // goes straight to agreement.
        if (printerJobMode) {
            waitController.showProgress(
                getString(R.string.n24_3_msg_processing),
                target.method == SetupTarget.SetupMethod.BLE_SETUP,
                -1
            );

            setupCommand = new SetupCommand(this, new SetupHandler(this), target, SetupEnvironment.getInstance(),
                    printerJobMode);

            setupCommand.requestAgreement();
            return;
        }

        setupCommand = new SetupCommand(this, new SetupHandler(this), target, SetupEnvironment.getInstance(), printerJobMode);
        // Cableless setup needs cablelessSetting. Every other method needs both wifiSetting and
        // printerSetting. A missing setting throws IllegalStateException before any command
        // starts.
        if (target.method == SetupTarget.SetupMethod.CABLELESS_SETUP) {
            if (target.cablelessSetting == null) {
                throw new IllegalStateException();
            }
            waitController.showProgress(getString(R.string.n13_4_msg_wait), true, -1);
            setupCommand.checkCablelessMode();
        } else {
            if (target.wifiSetting == null || target.printerSetting == null) {
                throw new IllegalStateException();
            }
            waitController.showProgress(getString(R.string.n24_3_msg_processing), true, -1);
            setupCommand.sendSettings();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Only id 1 is built here. Closing it always finishes the screen as canceled.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case 1: //アプリケーションエラー
                dialog = ConnectDialogFactory.createErrorDialog(
                        this,
                        getString(R.string.n17_9_app_error),
                        getString(R.string.n17_11_msg_app_error)
                );
                // ダイアログを閉じたときはFinishする
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        finishWithStatus(Activity.RESULT_CANCELED);
                    }
                });
                break;
            default:
                break;
        }

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The helper is paused only while it is showing. onSetupCompleted then ends the setup, so
        // leaving the screen ends it too. Last, the connection monitor registered in onResume is
        // unregistered.
        if (waitController.isShowing()) {
            waitController.pause();
        }
        onSetupCompleted();
        ConnectionMonitor.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        ConnectionMonitor.register(this);
        // The helper is resumed every time, whether or not it was paused.
        waitController.resume();
    }
}
