/*
 * Runs a step-by-step flow, on the phone layout, for restoring a printer's network state, and
 * serves as the view for a RestoreNetworkPresenterImpl built from printer info that
 * PrinterInfoLoader loads. The presenter asks this activity to show dialogs, open system screens
 * or start other activities. Each dialog button dismisses its own dialog first and then calls
 * presenter.retry, presenter.cancel or stateMachine.proceed with a numeric event. onPause tears
 * the presenter down and nulls the field, and only initPresenter sets it again, from a permission
 * result or from request code 20. Request code 10 carries the setup activity's outcome into
 * analytics events and a result dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

import bb.AnalyticsTracker;
import bc.IntentHelper;
import app.dialog.AlertDialogBuilder;
import la.CopyCounter;
import la.ScreenTracker;
import ld.PrinterDevice;
import ld.PrinterInfoLoader;
import od.ApplicationSession;
import qc.RestoreNetworkPresenter;
import qc.RestoreNetworkStateView;
import qd.DeviceFeatures;
import rc.RestoreDialogFactory;
import uc.LayoutHelper;
import wc.RestoreNetworkPresenterImpl;

/**
 * Restore Network State - Phone layout
 */
public class RestoreNetworkStatePhoneActivity extends BaseActivity
        implements RestoreNetworkStateView {

    /** Presenter */
    public RestoreNetworkPresenter presenter;
    /** Dialog */
    public RestoreDialogFactory dialogHelper;
    /**
     * Each Dialog field holds the dialog of its kind that is currently shown. Its show method
     * assigns the field and its matching dismiss method clears it to null.
     */
    public Dialog wifiEnableDialog;
    public Dialog connectRouterDialog;
    public Dialog connectRouterGuideDialog;
    public Dialog connectDirectlyDialog;
    public Dialog resetupDialog;
    public Dialog badIntensityDialog;
    public Dialog checkItemsDialog;
    public Dialog waitDialog;
    public Dialog resultDialog;
    /** Handler */
    public Handler handler = new Handler();
    /** Activity state */
    public List<String> checkedItemsCache = null;
    /**
     * Positions checked when the check-items dialog was last confirmed. They are passed back in
     * when the dialog is shown again, so earlier ticks are restored. They are reset to null
     * whenever the item list changes.
     */
    public List<Integer> selectedItems = null;
    /**
     * Set in onResume when CopyCounter.isLimitReached returns true, and consumed by the next
     * onPause, so CopyCounter.release runs at most once per resume.
     */
    public boolean needsUsageRelease = false;
    /**
     * True when onCreate could not build the presenter for lack of permission. onPermissionResult
     * checks it so that a granted result builds the presenter exactly once.
     */
    public boolean deferredPresenterInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog factory is created on every creation, but the presenter is built only on a
        // fresh start. When savedInstanceState is non-null, onCreate builds no presenter.
        super.onCreate(savedInstanceState);
        // Create Dialog Helper
        dialogHelper = new RestoreDialogFactory();
        // Start Presenter
        if (null == savedInstanceState) {
            // With permission already granted the flow starts at once with isResume false.
            // Otherwise creation waits for request 5500 to be answered.
            if (isPermissionGranted()) {
                initPresenter(false);
            } else {
                deferredPresenterInit = true;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window wnd = getWindow();
        // Asks for a 32-bit RGBA window surface once the window is attached.
        wnd.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onPause() {
        // When the activity is finishing, the presenter is released outright. When it is only
        // paused, the monitor is stopped, any pending event 5 is removed and the state machine is
        // stopped.
        if (presenter != null) {
            if (isFinishing()) {
                presenter.release();
            } else {
                RestoreNetworkPresenterImpl presenterImpl = (RestoreNetworkPresenterImpl) presenter;
                presenterImpl.monitor.stop();
                presenterImpl.stateMachine.removeEvent(5);
                presenterImpl.stateMachine.stop();
            }
            // From here the field stays null until initPresenter runs again, from request code 20
            // or from a granted permission result.
            presenter = null;
        }

        super.onPause();

        // Notify onPause to ApplicationSession
        ApplicationSession session = ApplicationSession.get(MyApplication.getAppContext());
        // The shared ApplicationSession is paused after super.onPause, mirroring the resume in
        // onResume.
        session.pause();

        // Releases the counter only if the matching onResume marked it, then clears the flag so a
        // second pause does nothing.
        if (needsUsageRelease) {
            CopyCounter.release();
            needsUsageRelease = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Notify onResume to ApplicationSession
        ApplicationSession session = ApplicationSession.get(MyApplication.getAppContext());
        session.resume();

        // check copy limitation
        if (CopyCounter.isLimitReached()) {
            // When isLimitReached returns true the flag is set for onPause. Otherwise a message
            // dialog is shown whose OK button finishes the activity.
            needsUsageRelease = true;
        } else {
            // Show dialog and finish Activity
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setMessage(R.string.n17_10_msg_used);
            builder.setPositiveButton(R.string.n7_18_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.create().show();
        }

        // shouldRequestPermission is cleared before the request, so a denied permission is not
        // asked for again on every resume. The answer comes back through onPermissionResult with
        // code 5500.
        if (!isPermissionGranted() && shouldRequestPermission) {
            shouldRequestPermission = false;
            requestAppPermission(3, true, 5500);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] permissions) {
        // A non-null permissions array is passed to handlePermissionDenied. A null array, with
        // creation pending, clears the flag first and then builds the presenter.
        if (requestCode == 5500) {
            if (permissions != null) {
                handlePermissionDenied(true, true);
            } else if (deferredPresenterInit) {
                deferredPresenterInit = false;
                initPresenter(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 returns from the Wi-Fi panel opened by openWifiPanel and rebuilds the
        // presenter with isResume true. Request 10 returns from the setup activity started by
        // startNextActivity.
        switch (requestCode) {
            case 20:
                initPresenter(true);
                break;
            case 10:
                switch (resultCode) {
                    // Result 1 logs a retry and relaunches this same activity with the caller's
                    // extras plus parms.isGuideCablelessSetup set to true, with no animation, then
                    // finishes this instance.
                    case 1:
                        ScreenTracker.sendEvent("NWRestoreRetry");
                        AnalyticsTracker.logEvent("NWRestoreRetry");
                        Intent intent = IntentHelper.fromIntent(getIntent());
                        intent.putExtra("parms.isGuideCablelessSetup", true);
                        intent.setClass(this, RestoreNetworkStatePhoneActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishWithTransition();
                        break;
                    // Result 2 and RESULT_CANCELED both count as failure. They show result type 1
                    // with reconnect false, so closing the dialog finishes the activity.
                    case 2:
                    case Activity.RESULT_CANCELED:
                        ScreenTracker.sendEvent("NWRestoreFailed");
                        AnalyticsTracker.logEvent("NWRestoreFailed");
                        showResultDialog(1, false);
                        break;
                    // Success shows result type 0, the success text and icon, with reconnect
                    // false, so closing the dialog finishes the activity.
                    case Activity.RESULT_OK:
                        ScreenTracker.sendEvent("NWRestoreSuccess");
                        AnalyticsTracker.logEvent("NWRestoreSuccess");
                        showResultDialog(0, false);
                        break;
                    default:
                        // Any other result code from the setup activity throws, so a new result
                        // code must be given a case here.
                        throw new RuntimeException("unknown result id.");
                }
                break;
        }
    }

    /**
     * Releases all dialogs.
     */
    @Override
    public void dismissAllDialogs() {
        // Closes every dialog kind this activity tracks. Each dismiss method copes with a null or
        // hidden dialog, so the order does not matter.
        dismissWifiEnableDialog();
        dismissConnectRouterDialog();
        dismissConnectRouterGuideDialog();
        dismissConnectDirectlyDialog();
        dismissResetupDialog();
        dismissBadIntensityDialog();
        dismissCheckItemsDialog();
        dismissWaitDialog();
        dismissResultDialog();
    }

    /**
     * Releases wifi enable dialog.
     */
    public void dismissWifiEnableDialog() {
        // The dialog is dismissed only while it is showing, but the field is cleared in both
        // branches. A repeated dismiss is therefore a no-op, and the next show builds a fresh
        // dialog.
        if (wifiEnableDialog != null && wifiEnableDialog.isShowing()) {
            wifiEnableDialog.dismiss();
            wifiEnableDialog = null;
        } else {
            wifiEnableDialog = null;
        }
    }

    /**
     * Releases connect router dialog.
     */
    public void dismissConnectRouterDialog() {
        if (connectRouterDialog != null && connectRouterDialog.isShowing()) {
            connectRouterDialog.dismiss();
            connectRouterDialog = null;
        } else {
            connectRouterDialog = null;
        }
    }

    /**
     * Releases connect router guide dialog.
     */
    public void dismissConnectRouterGuideDialog() {
        if (connectRouterGuideDialog != null && connectRouterGuideDialog.isShowing()) {
            connectRouterGuideDialog.dismiss();
            connectRouterGuideDialog = null;
        } else {
            connectRouterGuideDialog = null;
        }
    }

    /**
     * Releases connect directly dialog.
     */
    public void dismissConnectDirectlyDialog() {
        if (connectDirectlyDialog != null && connectDirectlyDialog.isShowing()) {
            connectDirectlyDialog.dismiss();
            connectDirectlyDialog = null;
        } else {
            connectDirectlyDialog = null;
        }
    }

    /**
     * Releases resetup dialog.
     */
    public void dismissResetupDialog() {
        if (resetupDialog != null && resetupDialog.isShowing()) {
            resetupDialog.dismiss();
            resetupDialog = null;
        } else {
            resetupDialog = null;
        }
    }

    /**
     * Releases bad intensity dialog.
     */
    public void dismissBadIntensityDialog() {
        if (badIntensityDialog != null && badIntensityDialog.isShowing()) {
            badIntensityDialog.dismiss();
            badIntensityDialog = null;
        } else {
            badIntensityDialog = null;
        }
    }

    /**
     * Releases check items dialog
     */
    public void dismissCheckItemsDialog() {
        if (checkItemsDialog != null && checkItemsDialog.isShowing()) {
            checkItemsDialog.dismiss();
            checkItemsDialog = null;
        } else {
            checkItemsDialog = null;
        }
    }

    /**
     * Releases result dialog
     */
    public void dismissResultDialog() {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        } else {
            resultDialog = null;
        }
    }

    /**
     * Releases wait dialog
     */
    @Override
    public void dismissWaitDialog() {
        // Same dismiss-then-null pattern as the other dialogs. This one also belongs to the view
        // interface, so the presenter can close the wait dialog directly.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        } else {
            waitDialog = null;
        }
    }

    /**
     * Initialize Presenter
     */
    public final void initPresenter(boolean isResume) {
        // Create model object
        PrinterDevice model = (PrinterDevice) new PrinterInfoLoader(this).load();
        // Create Presenter
        presenter = new RestoreNetworkPresenterImpl(model, isResume);
        // The presenter is stored in the field before attach runs, so the dialog callbacks can
        // reach it. isResume is true only when the Wi-Fi panel returns with request 20.
        presenter.attach(this);
    }

    /* View */

    @Override
    public void showWifiEnableDialog() {
        // Show dialog by DialogFactory
        wifiEnableDialog = dialogHelper.createDialog(this,
                getString(R.string.n158_2_restore_network_confirm_enable_wifi),
                R.drawable.id5101_01,
                getString(R.string.n69_28_yes), getString(R.string.n69_29_no),
                getString(R.string.n158_4_restore_network_finish),
                new RestoreDialogFactory.ChoiceListener() {
                    // Yes retries, No sends event 1 to the state machine, and the finish button
                    // cancels the flow. Each callback dismisses the dialog before it calls the
                    // presenter.
                    @Override
                    public void onPositive() {
                        dismissWifiEnableDialog();
                        presenter.retry();
                    }

                    @Override
                    public void onNegative() {
                        dismissWifiEnableDialog();
                        ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(1);
                    }

                    @Override
                    public void onNeutral() {
                        dismissWifiEnableDialog();
                        presenter.cancel();
                    }
                });
        // The dialog is shown right after it is built, and the field keeps it so
        // dismissWifiEnableDialog can close it later.
        wifiEnableDialog.show();
    }

    @Override
    public void openWifiPanel() {
        // Uses the system Wi-Fi settings panel action from android.provider.Settings.Panel.
        Intent panelWifiIntent = new Intent(Settings.Panel.ACTION_WIFI);
        PackageManager pm = getPackageManager();
        // A missing PackageManager throws instead of returning silently.
        if (pm == null) {
            throw new RuntimeException();
        }
        List<ResolveInfo> list = pm.queryIntentActivities(panelWifiIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // When no activity resolves the panel intent, the intent is nulled and the method returns
        // without starting anything, so onActivityResult never sees request 20.
        if (list.size() <= 0) {
            panelWifiIntent = null;
        }
        if (panelWifiIntent == null) {
            return;
        }
        // Request 20 leads onActivityResult to rebuild the presenter with isResume true once the
        // panel closes.
        startActivityForResult(panelWifiIntent, 20);
    }

    @Override
    public void showWaitDialog() {
        // The factory receives a wait message, a finish label and a DismissListener, and the
        // dialog is kept in waitDialog.
        waitDialog =
                dialogHelper.createWaitDialog(this,
                        getString(R.string.n13_4_msg_wait),
                        getString(R.string.n158_4_restore_network_finish),
                        new RestoreDialogFactory.DismissListener() {
                            // Plain dismissal does nothing here, and only the cancel path reaches
                            // the presenter.
                            @Override
                            public void onDismiss() {
                            }

                            // Cancelling closes the wait dialog and asks the presenter to retry.
                            @Override
                            public void onCancel() {
                                dismissWaitDialog();
                                presenter.retry();
                            }
                        });
        waitDialog.show();
    }

    @Override
    public void startNetworkCheck() {
        // Load printer info
        PrinterInfoLoader loader = new PrinterInfoLoader(this);
        // Printer info is reloaded on every check instead of reusing the model given to the
        // presenter.
        PrinterDevice model = (PrinterDevice) loader.load();

        // Start network check
        checkPrinterConnection(model, new ResultCallback() {
            @Override
            public void onStart() { }

            @Override
            public void onResult(int resultType) {
                // RESULT_OK sends event 13 and RESULT_CANCELED sends event 12. Result 1 retries,
                // and any other value is ignored with no state change.
                switch (resultType) {
                    case Activity.RESULT_OK:
                        ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(13);
                        break;
                    case Activity.RESULT_CANCELED:
                        ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(12);
                        break;
                    case 1:
                        presenter.retry();
                        break;
                }

            }
        }, false);
    }

    /**
     * Result type 2 shows the Wi-Fi disconnected text with no icon. Because reconnect is true,
     * closing it sends event 1.
     */
    @Override
    public void showConnectFailed() {
        // Show result dialog
        showResultDialog(2, true);
    }

    @Override
    public void showCheckItemsDialog(@NonNull List<String> checkedItemsRes, String dialogTitle) {
        // Check the cache and selectedIndex
        if (checkedItemsCache == null || !checkedItemsCache.equals(checkedItemsRes)) {
            // Renew cache and selectedIndex
            checkedItemsCache = new ArrayList<>();
            // A new list is built from copies of the strings, so later equals checks compare by
            // content. For example, a cache of [a, b] and a new list [a, b] keeps the earlier
            // selection.
            for (String checkedItemRes : checkedItemsRes) {
                checkedItemsCache.add(new String(checkedItemRes));
            }
            // When the list differs, for example [a, b] followed by [a, c], the old positions are
            // dropped so they are not applied to different items. The first call always takes this
            // branch, because the cache starts null.
            selectedItems = null;
        }

        // Show check items dialog
        checkItemsDialog =
                dialogHelper.createCheckListDialog(this,
                        getString(R.string.n158_26_restore_network_guide_check_items),
                        -1,
                        checkedItemsRes, selectedItems,
                        dialogTitle,
                        getString(R.string.gl_Ok),
                        getString(R.string.n158_4_restore_network_finish),
                        new RestoreDialogFactory.CheckListener() {
                            // Confirm decides the next step from the checkbox state read out of
                            // the shared dialog factory.
                            @Override
                            public void onConfirm() {
                                // Read the check state before the dialog is dismissed
                                boolean isAllChecked = dialogHelper.isAllChecked();
                                selectedItems = dialogHelper.getCheckedPositions();

                                dismissCheckItemsDialog();
                                // call presenter to proceed flow
                                RestoreNetworkPresenterImpl presenterImpl = (RestoreNetworkPresenterImpl) presenter;
                                // When every item is ticked event 11 is sent, otherwise event 1.
                                // For example, two of three ticked sends event 1.
                                if (isAllChecked) {
                                    presenterImpl.stateMachine.proceed(11);
                                } else {
                                    presenterImpl.stateMachine.proceed(1);
                                }
                            }

                            // Cancelling closes the check list and retries. selectedItems keeps
                            // whatever the last confirm stored.
                            @Override
                            public void onCancel() {
                                dismissCheckItemsDialog();
                                // call presenter to proceed flow
                                presenter.retry();
                            }
                        });
        // Shown at once, and kept in checkItemsDialog so dismissCheckItemsDialog can close it.
        checkItemsDialog.show();
    }

    /**
     * Built with no image (-1). Yes retries, No sends event 1, and the finish button cancels the
     * presenter.
     */
    @Override
    public void showConnectDirectlyDialog() {
        // Show connect directly dialog
        connectDirectlyDialog =
                dialogHelper.createDialog(this,
                        getString(R.string.n158_48_restore_network_msg_connect_directly),
                        -1,
                        getString(R.string.n69_28_yes), getString(R.string.n69_29_no),
                        getString(R.string.n158_4_restore_network_finish),
                        new RestoreDialogFactory.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dismissConnectDirectlyDialog();
                                presenter.retry();
                            }

                            @Override
                            public void onNegative() {
                                dismissConnectDirectlyDialog();
                                ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(1);
                            }

                            @Override
                            public void onNeutral() {
                                dismissConnectDirectlyDialog();
                                presenter.cancel();
                            }
                        });
        connectDirectlyDialog.show();
    }

    /**
     * Positive retries, negative sends event 1, and neutral sends event 7 instead of cancelling.
     */
    @Override
    public void showRouterGuideDialog() {
        // Show router guide dialog
        connectRouterGuideDialog =
                dialogHelper.createGuideDialog(this,
                        getString(R.string.n158_42_restore_network_guide_connect_router),
                        -1,
                        null,
                        getString(R.string.gl_Ok),
                        getString(R.string.n158_45_restore_network_not_found),
                        getString(R.string.n158_4_restore_network_finish),
                        new RestoreDialogFactory.GuideListener() {
                            @Override
                            public void onPositive() {
                                dismissConnectRouterGuideDialog();
                                presenter.retry();
                            }

                            @Override
                            public void onNegative() {
                                dismissConnectRouterGuideDialog();
                                ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(1);
                            }

                            @Override
                            public void onNeutral() {
                                dismissConnectRouterGuideDialog();
                                ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(7);
                            }
                        });
        connectRouterGuideDialog.show();
    }

    /**
     * Same callbacks as showRouterGuideDialog, with a different message and a Yes label. Both
     * methods store into connectRouterGuideDialog, so showing one replaces the other's reference.
     */
    @Override
    public void showConnectRouterGuideDialogNotFound() {
        // Show connect router guide dialog
        connectRouterGuideDialog =
                dialogHelper.createGuideDialog(this,
                        getString(R.string.n158_43_restore_network_guide_connect_router),
                        -1,
                        null,
                        getString(R.string.n69_28_yes), getString(R.string.n158_45_restore_network_not_found),
                        getString(R.string.n158_4_restore_network_finish),
                        new RestoreDialogFactory.GuideListener() {
                            @Override
                            public void onPositive() {
                                dismissConnectRouterGuideDialog();
                                presenter.retry();
                            }

                            @Override
                            public void onNegative() {
                                dismissConnectRouterGuideDialog();
                                ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(1);
                            }

                            @Override
                            public void onNeutral() {
                                dismissConnectRouterGuideDialog();
                                ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(7);
                            }
                        });
        connectRouterGuideDialog.show();
    }

    /**
     * Yes retries, No sends event 1, and the finish button cancels the presenter.
     */
    @Override
    public void showResetupDialog() {
        // Show resetup dialog
        resetupDialog =
                dialogHelper.createDialog(this,
                        getString(R.string.n158_18_restore_network_resetup_printer),
                        -1,
                        getString(R.string.n69_28_yes), getString(R.string.n69_29_no),
                        getString(R.string.n158_4_restore_network_finish),
                        new RestoreDialogFactory.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dismissResetupDialog();
                                presenter.retry();
                            }

                            @Override
                            public void onNegative() {
                                dismissResetupDialog();
                                ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(1);
                            }

                            @Override
                            public void onNeutral() {
                                dismissResetupDialog();
                                presenter.cancel();
                            }
                        });
        resetupDialog.show();
    }

    /**
     * Carries this activity's intent extras over to the printer selection screen, then finishes
     * this one with no transition animation.
     */
    @Override
    public void openSelectPrinter() {
        // Create intent
        Intent intent = IntentHelper.fromIntent(getIntent());
        intent.setClass(this, RestoreNetworkStateSelectPrinterActivity.class);
        // Start activity
        startActivity(intent);
        // Start transition without transition
        overridePendingTransition(0, 0);
        // Finish me
        finishWithTransition();
    }

    /**
     * Shows an image with the message. Yes retries, No sends event 1, and the finish button sends
     * event 2 instead of cancelling.
     */
    @Override
    public void showConnectRouterDialog() {
        // Show wifi select dialog
        connectRouterDialog =
                dialogHelper.createDialog(this,
                        getString(R.string.n158_3_restore_network_confirm_connect_router),
                        R.drawable.id5102_01,
                        getString(R.string.n69_28_yes), getString(R.string.n69_29_no),
                        getString(R.string.n158_4_restore_network_finish),
                        new RestoreDialogFactory.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dismissConnectRouterDialog();
                                presenter.retry();
                            }

                            @Override
                            public void onNegative() {
                                dismissConnectRouterDialog();
                                ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(1);
                            }

                            @Override
                            public void onNeutral() {
                                dismissConnectRouterDialog();
                                ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(2);
                            }
                        });
        connectRouterDialog.show();
    }

    /**
     * Positive carries the retry label and retries. Negative carries the next label and sends
     * event 9, and neutral sends event 2.
     */
    @Override
    public void showBadIntensityDialog() {
        // Show bad intensity dialog
        badIntensityDialog =
                dialogHelper.createDialog(this,
                        getString(R.string.n158_9_restore_network_bad_intensity_phone),
                        -1,
                        getString(R.string.n70_10_printersettings_mismatch_retry),
                        getString(R.string.n3_14_next),
                        getString(R.string.n158_4_restore_network_finish),
                        new RestoreDialogFactory.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dismissBadIntensityDialog();
                                presenter.retry();
                            }

                            @Override
                            public void onNegative() {
                                dismissBadIntensityDialog();
                                ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(9);
                            }

                            @Override
                            public void onNeutral() {
                                dismissBadIntensityDialog();
                                ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(2);
                            }
                        });
        badIntensityDialog.show();
    }

    /**
     * Maps the presenter's outcome to result type 0 or 1, always with reconnect true, so closing
     * the dialog returns the flow to event 1 instead of finishing.
     */
    @Override
    public void showResult(boolean isSuccess) {
        // Show result dialog
        showResultDialog(
                isSuccess ? 0 : 1,
                true);
    }

    /**
     * Shows result dialog and trigger activity to finish after closing the dialog.
     *
     * @param result result type: 0 success, 1 failed, 2 connect failed
     * @param reconnect True if need to reconnect
     */
    public final void showResultDialog(int result, final boolean reconnect) {
        // Choose text and icon to use by result
        String text = getString(R.string.n158_38_restore_network_failed);
        // The icon stays -1 unless the result is 0, and any result type other than 0 or 2 keeps
        // the failure text.
        int icon = -1;
        // For example, type 0 gives the success text and icon, type 1 keeps the failure text and
        // no icon, and type 2 gives the disconnected text and no icon.
        switch (result) {
            case 0:
                text = getString(R.string.n158_7_restore_network_success);
                icon = R.drawable.id5105_01;
                break;
            case 1:
                // Default
                break;
            case 2:
                text = getString(R.string.n107_5_wifi_disconnected_msg);
                break;
        }
        // Show result dialog
        resultDialog = dialogHelper.createDialog(this,
                text, icon,
                getString(R.string.n7_18_ok),
                null, null,
                new RestoreDialogFactory.ChoiceListener() {
                    // Only an OK label is passed, with null for the other two. All handling lives
                    // in onNegative, and onPositive and onNeutral do nothing.
                    @Override
                    public void onPositive() {
                    }

                    @Override
                    public void onNegative() {
                        dismissResultDialog();
                        // With reconnect true the flow returns to event 1 and the activity stays
                        // open. With false, as with results from the setup activity, the activity
                        // finishes.
                        if (reconnect) {
                            // Roll back to step 1
                            ((RestoreNetworkPresenterImpl)presenter).stateMachine.proceed(1);
                        } else {
                            // Finish me
                            finishWithTransition();
                        }

                    }

                    @Override
                    public void onNeutral() {
                    }
                });
        resultDialog.show();
    }

    @Override
    public void openNetworkSettings() {
        // When DeviceFeatures supplies no intent, nothing opens and no message is scheduled.
        final Intent intent = DeviceFeatures.getRestoreIntent(this);
        if (intent == null) {
            return;
        }

        // When isInForeground returns false, a background thread waits about one second and then
        // posts, through the handler, a message that names the app. The thread starts before the
        // settings screen opens, so the message appears over it.
        if (!DeviceFeatures.isInForeground()) {
            // Show message bar after 1 second
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Wait for 1 seconds
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                    // Call me on UI thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LayoutHelper.showMessage(getApplicationContext(),
                                    String.format(getString(R.string.n158_44_restore_network_back_to_app),
                                    getString(R.string.n100_2_app_name_full)));
                        }
                    });
                }
            }).start();
        }

        // Start activity
        startActivity(intent);
    }

    /**
     * Only values 0 and 2 are accepted. 0 starts the setup flow with isAdvanced true and test 0,
     * and 2 with isAdvanced false and test 1.
     */
    @Override
    public void startNextActivity(int nextActivity) {
        boolean isAdvanced;
        int test;
        if (nextActivity == 0) {
            isAdvanced = true;
            test = 0;
        } else if (nextActivity == 2) {
            isAdvanced = false;
            test = 1;
        } else {
            // Any other value, including 1, throws, so a new screen type needs its own branch
            // here.
            throw new RuntimeException("unknown cls type.");
        }

        Intent intent = createSetupIntent(null, isAdvanced, test);
        // Request 10 routes the setup result to onActivityResult, which maps it to a retry or a
        // result dialog.
        startActivityForResult(intent, 10);
    }

    @Override
    public void finishWithTransition() {
        // finish is called first and then overridePendingTransition(0, 0), so the closing activity
        // leaves without animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is reported as not handled instead of being passed to the superclass.
        if (event == null) {
            return false;
        }
        // Both down and up events of the back key are consumed, so back never leaves this screen,
        // and leaving goes through the dialogs' finish paths.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // return true so that Activity#onKeyDown is not called.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
