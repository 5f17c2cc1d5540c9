/*
 * Runs the phone-side network-restore flow. startRestoreFlow wraps a
 * RestoreNetworkStatePhoneUseCase in a PrintJobTask and binds it to this activity, and the task
 * then drives the screen through the TaskView callbacks. Most callbacks open a three-button
 * dialog: its first button re-runs the job with mJob.run(), and its other buttons pass a numeric
 * answer back through mJob.job.setUserResponse. Other callbacks launch the setup screen (request
 * 10) or the Wi-Fi panel (request 20), whose results return in onActivityResult. The flow starts
 * only once location permission is held, and onPause undoes the job, wake lock and SingleUseGate
 * work done in onResume.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.AlertDialogBuilder;
import app.analytics.AnalyticsLogger;
import app.dialog3.DialogFactory;
import app.printer.notify.SingleUseGate;
import app.print.intent.PrintIntentHelper;
import app.ui.handlers.NetworkStateCallback;
import app.net.WakeLockController;
import app.settings.SettingsIntents;
import app.printer.select3.PrintJobTask;
import app.printer.ui.UiUtils;
import app.printer3.RestoreNetworkStatePhoneUseCase;
import app.view.TaskView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public class RestoreNetworkStatePhoneActivity extends PrinterConnectActivity implements TaskView {
    /**
     * Each dialog field holds the dialog last opened for one prompt. Its dismiss helper closes it
     * only if it is showing and always nulls the field, so onTaskCancel can close everything in
     * one pass.
     */
    public AlertDialog mSetupDialog;
    public AlertDialog mRetryDialog;
    public AlertDialog mSettingsDialog;
    public AlertDialog mExitDialog;
    public AlertDialog mNetworkErrDialog;
    public AlertDialog mHelpDialog;
    public AlertDialog mPrinterListDialog;
    public ProgressDialog mProgressDialog;
    public AlertDialog mFinishDialog;
    public DialogFactory mDialog;
    /**
     * mPrevPrinterList is a copy of the last printer list shown by showTaskResult. mCheckedIndices
     * holds the checkbox state passed back into the next list dialog, and it is reset to null
     * whenever the list changes.
     */
    public ArrayList mPrevPrinterList = null;
    public ArrayList mCheckedIndices = null;
    /**
     * Created during construction on the main thread, so runnables posted here run on the UI
     * thread; DelayedToastTask relies on this.
     */
    public final Handler mHandler = new Handler();

    /**
     * The running task. It is set by startRestoreFlow and nulled in onPause, so dialog buttons
     * pressed after a pause would find no job.
     */
    public PrintJobTask mJob;
    /**
     * True only while this activity holds the SingleUseGate entered in onResume; onPause releases
     * the gate and clears the flag.
     */
    public boolean mIsFromSettings = false;
    /**
     * Set when the activity starts without location permission, so that onPermissionsGranted
     * starts the flow once the grant arrives.
     */
    public boolean mIsGotoSettingsTiming = false;
    /**
     * Makes onResume request location permission at most once per activity instance, even though
     * it runs on every resume.
     */
    public boolean mPermissionRequestPending = true;

    /**
     * Request code for the permission request, matched in onPermissionsGranted.
     */
    private static final int REQ_GO_TO_SETTING = 5500;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDialog = new DialogFactory();

        // With a saved state (for example after recreation) no new flow is started here. The
        // earlier job was already cancelled in onPause.
        if (savedInstanceState == null) {
            // Without permission the flow is deferred; onResume issues the request and
            // onPermissionsGranted starts the flow.
            if (!hasLocationPermission()) {
                mIsGotoSettingsTiming = true;
            } else {
                startRestoreFlow(false);
            }
        }
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    public final void onPause() {
        // パターンインスタンス解放処理
        if (mJob != null) {
            // When the activity is really closing, a plain cancel is enough. Otherwise the
            // listener is told the task was cancelled, and the use case gets result code 5 before
            // being cancelled.
            if (isFinishing()) {
                // 本Activityが終了する場合、cancelを呼び出す。
                mJob.cancel();
            } else {
                PrintJobTask job = mJob;
                job.listener.onTaskCancel();
                RestoreNetworkStatePhoneUseCase restoreNetworkStateUseCase = job.job;
                restoreNetworkStateUseCase.setResultCode(5);
                restoreNetworkStateUseCase.cancel();
            }
            // Dropped in every case; a resumed activity does not restart this job by itself.
            mJob = null;
        }

        super.onPause();
        // Pairs with the acquire in onResume, so the wake lock is held only while this screen is
        // in the foreground.
        WakeLockController.getInstance(MyApplication.getAppContext()).release();

        // Only the instance that entered the gate releases it, so a blocked second instance cannot
        // free a gate that another instance holds.
        if (mIsFromSettings) {
            SingleUseGate.release();
            mIsFromSettings = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // スリープ状態の無効化
        WakeLockController.getInstance(MyApplication.getAppContext()).acquire();

        // The gate admits one holder at a time. If another holder already has it, this instance
        // only shows a message whose OK button finishes the activity.
        if (SingleUseGate.tryEnter()) {
            mIsFromSettings = true;
        } else {
            new AlertDialogBuilder(this)
                    .setMessage(R.string.ij_printer_setup_network_setting_activity_message)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            RestoreNetworkStatePhoneActivity.this.finish();
                        }
                    })
                    .create()
                    .show();
        }

        // Runs after the gate check. A blocked instance still makes the one permission request.
        if (!hasLocationPermission() && mPermissionRequestPending) {
            mPermissionRequestPending = false;
            requestLocationPermission(3, REQ_GO_TO_SETTING, true);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA surface for this window.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Wi-Fi settings panel closed
        if (requestCode == 20) {
            startRestoreFlow(true);
            return;
        }
        // Only request 10, the setup screen launched by setTaskProgress, is handled below. Any
        // other request code is ignored.
        if (10 != requestCode) {
            return;
        }

        switch (resultCode) {
        // -1 and 0 are the standard RESULT_OK and RESULT_CANCELED values. Both outcomes show a
        // finish dialog with closeInclude false, so its OK button ends this activity.
        case -1:
            AnalyticsLogger.logEvent("NWRestoreSuccess", null);
            showFinishDialog(0, false);
            break;
        case 0:
        case 2:
            AnalyticsLogger.logEvent("NWRestoreFailed", null);
            showFinishDialog(1, false);
            break;
        // Retry relaunches this same activity from a copy of the current intent, with the
        // cableless-setup guide flag set. onTask then finishes the current instance, and zero
        // transitions hide the swap.
        case 1:
            AnalyticsLogger.logEvent("NWRestoreRetry", null);
            Intent intent = PrintIntentHelper.copyIntent(getIntent());
            intent.putExtra("parms.isGuideCablelessSetup", true);
            intent.setClass(this, RestoreNetworkStatePhoneActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            onTask();
            break;
        // These results close the screen without a dialog.
        case 3:
        case 4:
            onTask();
            break;
        // Any other result code crashes the app by design of this switch, so new result codes from
        // the setup screen must be added here.
        default:
            throw new RuntimeException("unknown result id.");
        }
    }

    // ========================================
    // Dispatch key
    // ========================================
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is reported as not handled.
        if (event == null) {
            return false;
        }

        // Back presses, both down and up, are consumed, so the user can leave only through the
        // dialog buttons.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    // ========================================
    // Stacking task (TaskView implements)
    // ========================================
    @Override
    public final void retryTask() {
        // Dialog with no icon (-1). First button re-runs the job; second and third answer 1 and 2.
        mExitDialog = mDialog.createImageDialog(this,
                getString(R.string.restore_network_state_phone_activity_text_4a7),
                -1,
                getString(R.string.dialog_positive),
                getString(R.string.dialog_negative),
                getString(R.string.n158_4_restore_network_finish),
                new DialogFactory.ThreeButtonCallback() {
            @Override
            public final void onFirstButton() {
                dismissExitDialog();
                mJob.run();
            }
            @Override
            public final void onSecondButton() {
                dismissExitDialog();
                mJob.job.setUserResponse(1);
            }
            @Override
            public final void onThirdButton() {
                dismissExitDialog();
                mJob.job.setUserResponse(2);
            }
        });
        mExitDialog.show();
    }

    @Override
    public final void onTask() {
        // Finishes without a transition animation. onPause then cancels mJob because isFinishing()
        // is true.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onTaskCancel() {
        // Closes every prompt dialog, then the progress dialog through onTaskPause, then the
        // finish dialog, leaving all dialog fields null.
        dismissSetupDialog();
        dismissRetryDialog();
        dismissSettingsDialog();
        dismissExitDialog();
        dismissNetworkErrDialog();
        dismissHelpDialog();
        dismissPrinterListDialog();

        onTaskPause();

        if (mFinishDialog != null && mFinishDialog.isShowing()) {
            mFinishDialog.dismiss();
            mFinishDialog = null;
        } else {
            mFinishDialog = null;
        }
    }

    @Override
    public final void onTaskDone() {
        // If no Wi-Fi settings intent is returned, nothing happens and the flow waits here.
        Intent intent = SettingsIntents.wifiSettingsIntent(this);
        if (intent == null) {
            return;
        }

        // Before Android Q, a hint toast is scheduled to appear about one second after the
        // settings screen opens.
        if (!SettingsIntents.isAndroidQOrLater()) {
            new Thread(new DelayedToastTask(this)).start();
        }

        startActivity(intent);
    }

    /**
     * Background runnable that waits about one second and then posts the toast to the activity's
     * main-thread handler. It keeps a strong reference to the activity until it runs.
     */
    private static class DelayedToastTask implements Runnable {
        private final RestoreNetworkStatePhoneActivity activity;

        DelayedToastTask(RestoreNetworkStatePhoneActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                // An interrupt only cuts the wait short; the toast is still posted.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // ignore
            }
            activity.mHandler.post(new ShowToastRunnable(this));
        }

        /**
         * Runs on the UI thread. It fills the format string with the preview controller title and
         * shows it using the application context.
         */
        private static class ShowToastRunnable implements Runnable {
            private final DelayedToastTask task;

            ShowToastRunnable(DelayedToastTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                UiUtils.showToast(
                        task.activity.getApplicationContext(),
                        String.format(
                                task.activity.getString(R.string.restore_network_state_phone_activity_text_4a3),
                                task.activity.getString(R.string.print_preview_controller_title)));
            }
        }
    }

    @Override
    public final void onTaskPause() {
        // Closes and clears the progress dialog. It is also used by the progress dialog's own
        // button and by onTaskCancel.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        } else {
            mProgressDialog = null;
        }
    }

    @Override
    public final void onTaskResume() {
        // Settings prompt. First button re-runs the job, second answers 1, and third answers 7,
        // unlike the three-button dialogs, which answer 2.
        mSettingsDialog = mDialog.createDetailDialog(this,
                        getString(R.string.restore_network_state_phone_activity_text_4a1),
                        null,
                        getString(R.string.ok),
                        getString(R.string.restore_network_state_select_printer_activity_text),
                        getString(R.string.n158_4_restore_network_finish), new DialogFactory.DetailCallback() {
                    @Override
                    public final void onFirstButton() {
                        dismissSettingsDialog();
                        mJob.run();
                    }

                    @Override
                    public final void onSecondButton() {
                        dismissSettingsDialog();
                        mJob.job.setUserResponse(1);
                    }

                    @Override
                    public final void onThirdButton() {
                        dismissSettingsDialog();
                        mJob.job.setUserResponse(7);
                    }
                });
        mSettingsDialog.show();
    }

    @Override
    public final void onTaskStart() {
        // Progress dialog whose single button closes it and re-runs the job.
        mProgressDialog = mDialog.createProgressDialog(
                this,
                getString(R.string.loading),
                getString(R.string.n158_4_restore_network_finish),
                new DialogFactory.SingleActionCallback() {
                    @Override
                    public final void onAction() {
                        onTaskPause();
                        mJob.run();
                    }
                });
        mProgressDialog.show();
    }

    @Override
    public final void setTaskProgress(int type) {
        // Maps the task's type to the setup screen's arguments. For example, type 0 gives mode 0
        // with the guide and type 2 gives mode 1 without it. Any other type throws.
        boolean guide = true;
        int mode = 0;

        switch (type) {
        case 0:
            break;
        case 2:
            mode = 1;
            guide = false;
            break;
        default:
            throw new RuntimeException("unknown cls type.");
        }

        // Request code 10 routes the setup screen's result to the switch in onActivityResult.
        startActivityForResult(createSetupIntent(mode, guide), 10);
    }

    @Override
    public final void hideTaskStatus() {
        // Same buttons and answers as onTaskResume (run, 1, 7); only the message and first-button
        // label differ.
        mSettingsDialog = mDialog.createDetailDialog(this,
                getString(R.string.restore_network_state_phone_activity_text_4a2),
                null,
                getString(R.string.dialog_positive),
                getString(R.string.restore_network_state_select_printer_activity_text),
                getString(R.string.n158_4_restore_network_finish), new DialogFactory.DetailCallback() {
                    @Override
                    public final void onFirstButton() {
                        dismissSettingsDialog();
                        mJob.run();
                    }

                    @Override
                    public final void onSecondButton() {
                        dismissSettingsDialog();
                        mJob.job.setUserResponse(1);
                    }

                    @Override
                    public final void onThirdButton() {
                        dismissSettingsDialog();
                        mJob.job.setUserResponse(7);
                    }
                });
        mSettingsDialog.show();
    }

    @Override
    public final void showTaskStatus() {
        // Opens the Wi-Fi settings panel only if some activity resolves this action. Otherwise it
        // returns without launching anything or answering the job.
        Intent intent = new Intent("android.settings.panel.action.WIFI");
        PackageManager packageManager = this.getPackageManager();
        if (packageManager == null) {
            throw new RuntimeException();
        }
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = resolveInfoList.size() > 0;
        intent = isIntentSafe ? intent : null;
        if (intent == null) {
            return;
        }
        // Request code 20 makes onActivityResult rebuild the job when the panel closes.
        startActivityForResult(intent, 20);
    }

    @Override
    public final void showTaskError() {
        // Hands off to the printer-selection screen with a copy of this intent, then finishes this
        // one.
        Intent intent = PrintIntentHelper.copyIntent(getIntent());
        intent.setClass(this, RestoreNetworkStateSelectPrinterActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        onTask();
    }

    @Override
    public final void setTaskEnabled(boolean enabled) {
        // For example, enabled true gives finish code 0 (success) and false gives 1 (error).
        // closeInclude true makes OK answer the job instead of closing the screen.
        showFinishDialog(!enabled ? 1 : 0, true);
    }

    @Override
    public final void showTaskResult(String message, @NonNull ArrayList printerList) {
        // The list is compared element by element. Only a changed list is recopied, and then stale
        // checkbox state is dropped. Each element is cast to String, so a non-String entry would
        // throw here.
        if (mPrevPrinterList == null || !mPrevPrinterList.equals(printerList)) {
            mPrevPrinterList = new ArrayList();
            final int size = printerList.size();
            for (int ii = 0; ii < size; ii++) {
                mPrevPrinterList.add(new String((String) printerList.get(ii)));
            }
            mCheckedIndices = null;
        }

        // Button handling for this list is delegated to NetworkStateCallback, which receives this
        // activity.
        mPrinterListDialog = mDialog.createCheckboxDialog(this,
                getString(R.string.restore_network_state_phone_activity_text),
                printerList,
                mCheckedIndices,
                message,
                getString(R.string.ok),
                getString(R.string.n158_4_restore_network_finish),
                new NetworkStateCallback(this));
        mPrinterListDialog.show();
    }

    @Override
    public final void showTaskDone() {
        // Code 2 picks the alternate message, and OK answers the job.
        showFinishDialog(2, true);
    }

    @Override
    public final void showTaskProgress() {
        // Checks the current printer. Result 1 re-runs the job, -1 and 0 answer 13 and 12, and any
        // other result is ignored, leaving the job waiting.
        verifyPrinter((PrinterDevice) printerManager.getCurrentPrinter(), new BaseActivity.PrinterCheckCallback() {
            @Override
            public final void onChecked(int result) {
                switch (result) {
                case -1:
                    mJob.job.setUserResponse(13);
                    break;
                case 0:
                    mJob.job.setUserResponse(12);
                    break;
                case 1:
                    mJob.run();
                    break;
                default:
                    break;
                }
            }
        }, false);
    }

    @Override
    public final void finishTask() {
        // Setup prompt with an image. First button re-runs the job; second and third answer 1 and
        // 2.
        mSetupDialog = mDialog.createImageDialog(this,
                getString(R.string.restore_network_state_phone_activity_text_496),
                R.drawable.ic_restore_network_state_phone_activity_finish_task,
                getString(R.string.dialog_positive),
                getString(R.string.dialog_negative),
                getString(R.string.n158_4_restore_network_finish), new DialogFactory.ThreeButtonCallback() {
                    @Override
                    public final void onFirstButton() {
                        dismissSetupDialog();
                        mJob.run();
                    }

                    @Override
                    public final void onSecondButton() {
                        dismissSetupDialog();
                        mJob.job.setUserResponse(1);
                    }

                    @Override
                    public final void onThirdButton() {
                        dismissSetupDialog();
                        mJob.job.setUserResponse(2);
                    }
                });
        mSetupDialog.show();
    }

    @Override
    public final void hideTaskProgress() {
        // Help prompt. Its second button answers 9, not 1 as in the other image dialogs; the third
        // answers 2.
        mHelpDialog = mDialog.createImageDialog(
                this,
                getString(R.string.restore_network_state_phone_activity_text_4b0),
                -1,
                getString(R.string.restore_network_state_phone_activity_text_5f2),
                getString(R.string.dialog_manager_ok),
                getString(R.string.n158_4_restore_network_finish),
                new DialogFactory.ThreeButtonCallback() {
                    @Override
                    public final void onFirstButton() {
                        dismissHelpDialog();
                        mJob.run();
                    }

                    @Override
                    public final void onSecondButton() {
                        dismissHelpDialog();
                        mJob.job.setUserResponse(9);
                    }

                    @Override
                    public final void onThirdButton() {
                        dismissHelpDialog();
                        mJob.job.setUserResponse(2);
                    }
                });
        mHelpDialog.show();
    }

    @Override
    public final void cancelTask() {
        // Retry prompt with an image, using the same run, 1, 2 pattern as finishTask.
        mRetryDialog = mDialog.createImageDialog(this,
                getString(R.string.restore_network_state_phone_activity_text_4a0), R.drawable.ic_restore_network_state_phone_activity_show_retry_dialog,
                getString(R.string.dialog_positive), getString(R.string.dialog_negative), getString(R.string.n158_4_restore_network_finish),
                new DialogFactory.ThreeButtonCallback() {
                    @Override
                    public final void onFirstButton() {
                        dismissRetryDialog();
                        mJob.run();
                    }

                    @Override
                    public final void onSecondButton() {
                        dismissRetryDialog();
                        mJob.job.setUserResponse(1);
                    }

                    @Override
                    public final void onThirdButton() {
                        dismissRetryDialog();
                        mJob.job.setUserResponse(2);
                    }
                });
        mRetryDialog.show();
    }

    @Override
    public final void onTaskRetry() {
        // Shown with the wrong-password message and no icon, with the usual run, 1, 2 buttons.
        mNetworkErrDialog = mDialog.createImageDialog(this,
                getString(R.string.wrong_password_dialog_fragment_message),
                -1,
                getString(R.string.dialog_positive),
                getString(R.string.dialog_negative),
                getString(R.string.n158_4_restore_network_finish),
                new DialogFactory.ThreeButtonCallback() {
                    @Override
                    public final void onFirstButton() {
                        dismissNetworkErrDialog();
                        mJob.run();
                    }

                    @Override
                    public final void onSecondButton() {
                        dismissNetworkErrDialog();
                        mJob.job.setUserResponse(1);
                    }

                    @Override
                    public final void onThirdButton() {
                        dismissNetworkErrDialog();
                        mJob.job.setUserResponse(2);
                    }
                });
        mNetworkErrDialog.show();
    }

    /**
     * Dismisses only a showing dialog, but nulls the field in both branches. The dismiss helpers
     * below follow the same pattern.
     */
    public final void dismissRetryDialog() {
        if (mRetryDialog != null && mRetryDialog.isShowing()) {
            mRetryDialog.dismiss();
            mRetryDialog = null;
        } else {
            mRetryDialog = null;
        }
    }

    public final void dismissExitDialog() {
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
            mExitDialog = null;
        } else {
            mExitDialog = null;
        }
    }

    public final void dismissSetupDialog() {
        if (mSetupDialog != null && mSetupDialog.isShowing()) {
            mSetupDialog.dismiss();
            mSetupDialog = null;
        } else {
            mSetupDialog = null;
        }
    }

    public final void dismissPrinterListDialog() {
        if (mPrinterListDialog != null && mPrinterListDialog.isShowing()) {
            mPrinterListDialog.dismiss();
            mPrinterListDialog = null;
        } else {
            mPrinterListDialog = null;
        }
    }

    public final void dismissNetworkErrDialog() {
        if (mNetworkErrDialog != null && mNetworkErrDialog.isShowing()) {
            mNetworkErrDialog.dismiss();
            mNetworkErrDialog = null;
        } else {
            mNetworkErrDialog = null;
        }
    }

    public final void dismissSettingsDialog() {
        if (mSettingsDialog != null && mSettingsDialog.isShowing()) {
            mSettingsDialog.dismiss();
            mSettingsDialog = null;
        } else {
            mSettingsDialog = null;
        }
    }

    public final void dismissHelpDialog() {
        if (mHelpDialog != null && mHelpDialog.isShowing()) {
            mHelpDialog.dismiss();
            mHelpDialog = null;
        } else {
            mHelpDialog = null;
        }
    }

    // finishCode: 0 = success, 2 = alternative message, otherwise error
    public final void showFinishDialog(int finishCode, final boolean closeInclude) {
        // The defaults are the error message and no icon (-1). Code 0 swaps in the success icon
        // and message, code 2 only the message, and any other code keeps the defaults.
        int icon = -1;
        String message = getString(R.string.restore_network_state_phone_activity_message);
        switch (finishCode) {
        case 0:
            icon = R.drawable.ic_restore_network_state_phone_activity_show_finish_dialog;
            message = getString(R.string.restore_network_state_phone_activity_message_4af);
            break;
        case 2:
            message = getString(R.string.ssid_dialog_runnable_message);
            break;
        default:
            break;
        }

        // Only the OK label is passed, with null for the other two. Closing and the follow-up
        // action are handled in onSecondButton.
        mFinishDialog = mDialog.createImageDialog(this,
                        message,
                        icon,
                        getString(R.string.dialog_ok),
                        null,
                        null,
                        new DialogFactory.ThreeButtonCallback() {
                    @Override
                    public final void onFirstButton() {
                        // なし
                    }
                    @Override
                    public final void onSecondButton() {
                        if (mFinishDialog != null && mFinishDialog.isShowing()) {
                            mFinishDialog.dismiss();
                            mFinishDialog = null;
                        } else {
                            mFinishDialog = null;
                        }
                        // Inside the flow (closeInclude true) the job gets answer 1. Results from
                        // the setup screen pass false and simply finish the activity.
                        if (closeInclude) {
                            mJob.job.setUserResponse(1);
                        } else {
                            onTask();
                        }
                    }
                    @Override
                    public final void onThirdButton() {
                        // なし
                    }
        });
        mFinishDialog.show();
    }

    public final void startRestoreFlow(boolean clearPrinter) {
        // Builds a fresh task for the current printer and replaces mJob. bind then attaches this
        // activity as the task's view.
        PrinterDevice printer = (PrinterDevice) printerManager.getCurrentPrinter();

        PrintJobTask job = new PrintJobTask();
        job.enabled = false;
        job.printer = printer;
        job.job = new RestoreNetworkStatePhoneUseCase();
        // The earlier false is overwritten here. enabled ends up equal to the argument: true after
        // the Wi-Fi panel returns, false on first start.
        job.enabled = clearPrinter;
        mJob = job;
        job.bind(this);
    }

    // ========================================================================
    // Interaction Methods with WiFi access permission -- BEGIN_WIFI_PERMISSION
    // ========================================================================
    @Override
    public final void onPermissionsGranted(int requestCode, @Nullable String[] deniedPermissions) {
        switch (requestCode) {
        case REQ_GO_TO_SETTING:
            // A non-null deniedPermissions array means the request was refused, so the denial
            // dialog is shown instead of starting the flow.
            if (deniedPermissions != null) {
                // 権限エラーの表示をする
                showPermissionDeniedDialog(true, true);
            } else {
                // The flag makes the grant start the flow only when onCreate deferred it, and only
                // once.
                if (mIsGotoSettingsTiming) {
                    mIsGotoSettingsTiming = false;
                    startRestoreFlow(false);
                }
            }
            break;
        default:
            break;
        }
    }
    // ========================================================================
    // Interaction Methods with WiFi access permission --  END_WIFI_PERMISSION
    // ========================================================================
}
