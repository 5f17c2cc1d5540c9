/*
 * Runs the screen that walks the user through restoring a printer's network link, as the view half
 * of a presenter. A RestoreNetworkPresenter decides each step by calling the RestoreNetworkView
 * methods here to show dialogs, and the user's choices go back either through presenter methods
 * (onFinishClicked, onRouterConfirmed) or as numbered events sent to its event handler. The
 * presenter lives only between resume and pause; each resume builds a fresh one unless the closing
 * result is on screen. The setup screen is launched with request code 10, and its result either
 * shows the closing result or starts a new presenter with the SSID it returns.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import bb.AnalyticsTracker;
import bc.IntentHelper;
import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import la.CopyCounter;
import la.ScreenTracker;
import ld.PrinterDevice;
import ld.PrinterInfoLoader;
import od.ApplicationSession;
import pc.ActivityDismissListener;
import qc.NetworkRestorePresenter;
import qc.RestoreNetworkView;
import qd.DeviceFeatures;
import rc.DialogFactory;
import rc.FinishButtonListener;
import rc.CheckBoxChangeListener;
import rc.RestoreDialogFactory;
import rc.PositiveButtonListener;
import rc.NegativeButtonListener;
import rc.FinishTextListener;
import rc.PositiveTextListener;
import uc.LayoutHelper;
import wc.RestoreNetworkPresenter;

/**
 * Every dialog is kept in its own field so that dismissAllDialogs can close whatever the previous
 * presenter left open before a new presenter attaches.
 */
public class RestoreNetworkStateSelectPrinterActivity extends BaseActivity
        implements RestoreNetworkView
{
    /**
     * Set in onCreate on a fresh start, on result code 1 from setup, or in onResume when none is
     * held, and cleared in onPause.
     * Dialog callbacks cast it to RestoreNetworkPresenter to reach its event handler.
     */
    public NetworkRestorePresenter presenter = null;

    /**
     * Built again on every onCreate. After a click the check items dialog asks this same instance
     * for its tick state, so the factory that built that dialog must still be held when OK is
     * pressed.
     */
    public RestoreDialogFactory dialogFactory;

    /**
     * Created with no argument while the activity is being constructed, so it posts to the main
     * thread's looper; openWifiSettings uses it to get from a worker thread back to the UI.
     */
    public Handler handler = new Handler();
    /**
     * Each dismiss helper nulls its field whether or not the dialog was showing, so a non-null
     * field means a dialog built here and not yet dismissed through this class.
     */
    public Dialog waitDialog;
    public Dialog resultDialog;
    /**
     * A copy of the last item list given to showCheckItemsDialog, kept so a repeat of the same
     * list can restore the user's earlier ticks.
     */
    public List<String> checkItemsCache = null;
    /**
     * Null means there are no saved ticks; it is set from the factory when OK is pressed and reset
     * whenever a different item list arrives.
     */
    public List<Integer> checkedItems = null;
    /**
     * True only while this activity holds the counter from a successful CopyCounter.acquire() in
     * onResume, so onPause releases it at most once per acquire.
     */
    public boolean hasCopyCounter = false;
    /**
     * SSID returned by setup with result code 1, or null; true once the closing result is shown.
     */
    private String restoreSsid = null;
    private boolean isFinalResultShown = false;

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA surface for this window once it is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A new factory comes with every creation, including re-creation after a configuration
        // change, while the presenter below is built only on a fresh start.
        dialogFactory = new RestoreDialogFactory();

        // With saved state the presenter stays null here, and onResume builds it.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // The extra defaults to false when the launching intent does not carry it.
            boolean isGuideCablelessSetup = intent.getBooleanExtra("parms.isGuideCablelessSetup", false);
            PrinterInfoLoader printerInfoLoader = new PrinterInfoLoader(this);
            PrinterDevice printer = (PrinterDevice)printerInfoLoader.getCurrentPrinter();
            presenter = new RestoreNetworkPresenter(
                    printer, isGuideCablelessSetup, setupContext);
            // The view is attached only after construction; from then on the presenter may call
            // the show methods below.
            presenter.attachView(this);
        }
    }

    /**
     * The presenter is dropped on every pause. When finishing it is destroyed; otherwise only its
     * connection is cancelled, the queued event 7 removed and its event handler stopped, so
     * nothing from it reaches the view while paused. onResume builds a new one unless the closing
     * result is showing or the activity is finishing.
     */
    @Override
    public void onPause()
    {
        if (presenter != null) {
            if (isFinishing()) {
                presenter.destroy();
            }
            else {
                // The cast holds because every presenter assigned in this class is a
                // RestoreNetworkPresenter.
                RestoreNetworkPresenter restorePresenter = (RestoreNetworkPresenter)presenter;
                restorePresenter.connection.cancel();
                restorePresenter.eventHandler.removeEvent(7);
                restorePresenter.eventHandler.stop();
            }
            // Nulling the field is what lets onResume build a replacement.
            presenter = null;
        }

        super.onPause();

        // The shared session is paused only after the presenter has been stopped and the
        // superclass has paused.
        ApplicationSession.getInstance(MyApplication.getAppContext()).pause();

        // check flag.
        if (hasCopyCounter) {
            // The flag is cleared straight after release so that a second pause without a
            // successful acquire does not release again.
            CopyCounter.release();
            hasCopyCounter = false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ApplicationSession.getInstance(MyApplication.getAppContext()).resume();

        // check flag.
        if(CopyCounter.acquire()) {
            hasCopyCounter = true;
        }
        else {
            new AlertDialogBuilder(this)
                    .setMessage(R.string.n17_10_msg_used)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create().show();
        }

        // No new flow starts while the closing result is shown, so that dialog stays until its OK
        // closes the activity. dismissAllDialogs first removes any dialog left by the presenter
        // dropped in onPause.
        if (presenter == null && !isFinalResultShown && !isFinishing()) {
            dismissAllDialogs();
            PrinterDevice printer = (PrinterDevice)new PrinterInfoLoader(this).getCurrentPrinter();
            // restoreSsid is set only by a setup result with code 1. It persists across pause and
            // resume, so a rebuilt presenter carries on with that SSID rather than restarting from
            // the intent flag.
            if (restoreSsid != null) {
                presenter = new RestoreNetworkPresenter(printer, restoreSsid, setupContext);
            }
            else {
                presenter = new RestoreNetworkPresenter(printer,
                        getIntent().getBooleanExtra("parms.isGuideCablelessSetup", false), setupContext);
            }
            presenter.attachView(this);
        }
    }

    /**
     * Like the other dismiss helpers, this dismisses only a dialog that is showing, clears the
     * field in both branches, and does nothing harmful on null.
     */
    public void dismissDifferentEnvDialog() {
        if (differentEnvDialog != null && differentEnvDialog.isShowing()) {
            differentEnvDialog.dismiss();
            differentEnvDialog = null;
        }
        else {
            differentEnvDialog = null;
        }
    }
    public Dialog differentEnvDialog;

    public void dismissResetupDialog() {
        if (resetupDialog != null && resetupDialog.isShowing()) {
            resetupDialog.dismiss();
            resetupDialog = null;
        }
        else {
            resetupDialog = null;
        }
    }
    public Dialog resetupDialog;

    public void dismissConnectRouterDialog() {
        if (connectRouterDialog != null && connectRouterDialog.isShowing()) {
            connectRouterDialog.dismiss();
            connectRouterDialog = null;
        }
        else {
            connectRouterDialog = null;
        }
    }
    public Dialog connectRouterDialog;

    public void dismissRestartRouterDialog() {
        if (restartRouterDialog != null && restartRouterDialog.isShowing()) {
            restartRouterDialog.dismiss();
            restartRouterDialog = null;
        }
        else {
            restartRouterDialog = null;
        }
    }
    public Dialog restartRouterDialog;

    public void dismissCheckItemsDialog() {
        if (checkItemsDialog != null && checkItemsDialog.isShowing()) {
            checkItemsDialog.dismiss();
            checkItemsDialog = null;
        }
        else {
            checkItemsDialog = null;
        }
    }
    public Dialog checkItemsDialog;

    public void dismissResultDialog() {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        }
        else {
            resultDialog = null;
        }
    }

    /**
     * The message is chosen in order: success text first, then the first manual-setup text with
     * manualSetupInfo1 on a new line, then the second with manualSetupInfo2, and otherwise the
     * generic failure text. For example, with isSuccess false, info1 null and info2 "X", the
     * second guide string, a newline and "X" are shown. Only success sets an image; failures pass
     * -1.
     */
    public final void showResultDialog(final boolean isSuccess, final boolean isNotifySuccess, String manualSetupInfo1, String manualSetupInfo2) {
        // message.
        String message = getString(R.string.n158_38_restore_network_failed);
        int imageId = -1;
        if (isSuccess) {
            message = getString(R.string.n158_7_restore_network_success);
            imageId = R.drawable.id5105_01;
        } else if (manualSetupInfo1 != null) {
            message = getString(R.string.n158_49_restore_network_guide_manual_setup1)
                    + "\n" + manualSetupInfo1;
        } else if (manualSetupInfo2 != null) {
            message = getString(R.string.n158_50_restore_network_guide_manual_setup2)
                    + "\n" + manualSetupInfo2;
        }

        // A result is final when isNotifySuccess is false; setting the flag stops onResume from
        // starting a new presenter behind this dialog.
        if (!isNotifySuccess) {
            isFinalResultShown = true;
        }

        // positive button.
        String positiveButton = getString(R.string.n7_18_ok);

        // show result dialog.
        resultDialog = dialogFactory.createButtonsDialog(
                this,
                message,
                imageId,
                positiveButton,
                null,
                null,
                new RestoreDialogFactory.ThreeButtonCallback() {
                    @Override
                    public void onPositiveClick() {
                        dismissResultDialog();
                        // A result reported by the presenter hands control back with event 1 on
                        // OK, while a final result closes the activity instead.
                        if (isNotifySuccess) {
                            ((RestoreNetworkPresenter)presenter).eventHandler.sendEvent(1);
                        }
                        else {
                            close();
                        }
                    }

                    @Override
                    public void onFinishClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                }
        );
        resultDialog.show();
    }

    @Override
    public void showBackToAppDialog(String routerSsid)
    {
        // The text is the back-to-app string formatted with the full app name, then a blank line
        // and the router SSID indented by four spaces.
        AlertDialog dialog = DialogFactory.createAlertDialog(
                this,
                String.format(getString(R.string.n158_47_restore_network_back_to_app_ssid),
                        getString(R.string.n100_2_app_name_full)) + "\n\n    " + routerSsid);
        // What happens when this dialog is dismissed is left to ActivityDismissListener, which is
        // bound to this activity.
        dialog.setOnDismissListener(new ActivityDismissListener(this));
        dialog.show();
    }

    @Override
    public void openWifiSettings(final String routerSsid)
    {
        Intent intent = DeviceFeatures.getWifiSettingsIntent(this);
        // Without a settings intent from DeviceFeatures, nothing is opened and no message is
        // shown.
        if (intent == null) {
            return;
        }
        // up to Android 11, the back-to-app guide is shown shortly after the other screen opens.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            // A worker thread waits 1000 ms, then posts the message to the main thread through
            // handler, so the message appears after the settings screen has opened. An interrupted
            // sleep is ignored and the message is still posted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {}
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The application context is used here; the text is the same as the
                            // one built in showBackToAppDialog.
                            LayoutHelper.showMessage(getApplicationContext(),
                                    String.format(getString(R.string.n158_47_restore_network_back_to_app_ssid),
                                            getString(R.string.n100_2_app_name_full))
                                            + "\n\n    " + routerSsid);
                        }
                    });
                }
            }).start();
        }
        startActivity(intent);
    }

    @Override
    public void showRestoreResult(boolean isSuccess, String manualSetupInfo1, String manualSetupInfo2) {
        // Results from the presenter are never final: isNotifySuccess is true, so OK sends event 1
        // rather than closing.
        showResultDialog(isSuccess, true, manualSetupInfo1, manualSetupInfo2);
    }

    @Override
    public void dismissAllDialogs() {
        // The dialogs are closed one after another, ending with the wait and result dialogs; each
        // helper accepts a null field.
        dismissDifferentEnvDialog();
        dismissResetupDialog();
        dismissConnectRouterDialog();
        dismissRestartRouterDialog();
        dismissCheckItemsDialog();
        dismissWaitDialog();
        dismissResultDialog();
    }

    @Override
    public void close() {
        finish();
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void startSetup(int type) {
        // Only type 0 is handled; it opens the setup screen from createSetupIntent(null, true, 0)
        // with request code 10, which onActivityResult reads. Any other type throws.
        switch (type) {
        case 0:
            startActivityForResult(createSetupIntent(null, true, 0), 10);
            break;
        default:
            throw new RuntimeException("unknown cls type.");
        }
    }

    @Override
    public void showWaitDialog() {
        String positiveButton = getString(R.string.n158_4_restore_network_finish);
        // Only the finish button is wired; it closes the wait dialog and reports a finish to the
        // presenter.
        waitDialog = dialogFactory.createWaitDialog(this, getString(R.string.n13_4_msg_wait), positiveButton,
                new RestoreDialogFactory.WaitDialogCallback() {
                    @Override
                    public void onFinishClick() {
                        dismissWaitDialog();
                        presenter.onFinishClicked();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
        waitDialog.show();
    }

    @Override
    public void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        else {
            waitDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // The setup screen's result codes map as follows: RESULT_OK (-1) is a final success; 1
        // with data continues with a new presenter; 1 without data, RESULT_CANCELED (0) and 2 are
        // a final failure; any other code throws.
        if (requestCode == 10) {
            switch (resultCode) {
            case RESULT_OK:
                ScreenTracker.track("NWRestoreSuccess");
                AnalyticsTracker.logEvent("NWRestoreSuccess");
                showResultDialog(true, false, null, null);
                break;
            case 1:
                if (result != null) {
                    String ssid = result.getStringExtra("pref_printer_connected_ssid");
                    final PrinterDevice printer = (PrinterDevice)new PrinterInfoLoader(this).getCurrentPrinter();

                    // Android delivers the result before onResume, and onPause already dropped the
                    // old presenter when setup opened. The presenter built here is therefore the
                    // only one, and onResume sees it non-null and keeps it.
                    restoreSsid = ssid;
                    presenter = new RestoreNetworkPresenter(
                            printer, ssid, setupContext);
                    presenter.attachView(this);
                }
                else{
                    ScreenTracker.track("NWRestoreFailed");
                    AnalyticsTracker.logEvent("NWRestoreFailed");
                    showResultDialog(false, false, null, null);
                }
                break;
            case RESULT_CANCELED:
            case 2:
                ScreenTracker.track("NWRestoreFailed");
                AnalyticsTracker.logEvent("NWRestoreFailed");
                showResultDialog(false, false, null, null);
                break;
            default:
                throw new RuntimeException("unknown result id.");
            }
        }
    }

    @Override
    public void showCheckItemsDialog(@NonNull List<String> items, String enableButtonText) {
        // List.equals compares element by element, so the same strings in the same order keep the
        // saved ticks. For example, [A, B] ticked at A and shown again as [A, B] restores A, while
        // [A, C] starts with no ticks.
        if (checkItemsCache == null || !checkItemsCache.equals(items)) {
            checkItemsCache = new ArrayList<>();
            for (String item : items) {
                // The copy leaves the cache independent of the caller's list; equals compares
                // contents, so copying does not affect the check above.
                checkItemsCache.add(new String(item));
            }
            checkedItems = null;
        }

        int imageId = -1;

        // positive button.
        String positiveButton = getString(R.string.gl_Ok);

        // negative button.
        String negativeButton = getString(R.string.n158_4_restore_network_finish);

        // show check items dialog.
        checkItemsDialog = dialogFactory.createCheckItemsDialog(
                this,
                getString(R.string.n158_26_restore_network_guide_check_items),
                imageId,
                items,
                checkedItems,
                enableButtonText,
                positiveButton,
                negativeButton,
                new RestoreDialogFactory.CheckItemsCallback() {
                    @Override
                    public void onFinishClick() {
                        dismissCheckItemsDialog();
                        presenter.onFinishClicked();
                    }

                    @Override
                    public void onPositiveClick() {
                        // The tick state is read from the factory before the dialog is dismissed.
                        // All items ticked sends event 11; anything less sends event 1.
                        boolean isChecked = dialogFactory.isAllChecked();
                        checkedItems = dialogFactory.getCheckedItems();
                        dismissCheckItemsDialog();
                        RestoreNetworkPresenter restorePresenter = (RestoreNetworkPresenter)presenter;
                        if (isChecked) {
                            restorePresenter.eventHandler.sendEvent(11);
                        }
                        else {
                            restorePresenter.eventHandler.sendEvent(1);
                        }
                    }
                }
        );
        checkItemsDialog.show();
    }

    @Override
    public void showDifferentEnvDialog(String preWifiInfo, String nowWifiInfo) {
        // Unlike most dialogs here, this one is built inline from layout type5 rather than by a
        // factory method, although its button listeners still get the factory.
        RestoreDialogFactory factory = dialogFactory;

        // message text.
        String message = getString(R.string.n158_12_restore_network_different_pre_wifi_env);

        // item name.
        String item1 = getString(R.string.n158_13_restore_network_previous);
        String item2 = getString(R.string.n158_14_restore_network_current);

        // positive button.
        String positiveButton = getString(R.string.n158_49_connect_network_previous);

        // negative button.
        String negativeButton = getString(R.string.n158_50_connect_network_current);

        // finish button.
        String finishButton = getString(R.string.n158_4_restore_network_finish);

        // The callback declares no overrides of its own; the listeners receive it together with
        // the factory.
        RestoreDialogFactory.DifferentEnvCallback callback = new RestoreDialogFactory.DifferentEnvCallback() {};
        // Throws NullPointerException before anything is inflated if dialogFactory is unset.
        Objects.requireNonNull(factory);

        // show different wifi environment warning dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_restore_network_state_type5, null);
        TextView messageView = (TextView) view.findViewById(R.id.txtMessage);
        // A null text hides its view. For the two Wi-Fi values, a null hides only that value, and
        // its label stays.
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        TextView item1View = (TextView) view.findViewById(R.id.txtItem1);
        if (item1 == null) {
            item1View.setVisibility(View.GONE);
        } else {
            item1View.setText(item1);
        }
        TextView item2View = (TextView) view.findViewById(R.id.txtItem2);
        if (item2 == null) {
            item2View.setVisibility(View.GONE);
        } else {
            item2View.setText(item2);
        }
        TextView itemValue1View = (TextView) view.findViewById(R.id.txtItemValue1);
        if (preWifiInfo == null) {
            itemValue1View.setVisibility(View.GONE);
        } else {
            itemValue1View.setText(preWifiInfo);
        }
        TextView itemValue2View = (TextView) view.findViewById(R.id.txtItemValue2);
        if (nowWifiInfo == null) {
            itemValue2View.setVisibility(View.GONE);
        } else {
            itemValue2View.setText(nowWifiInfo);
        }
        ((ImageView) view.findViewById(R.id.imgMessage)).setVisibility(View.GONE);
        LinearLayout positiveLayout = (LinearLayout) view.findViewById(R.id.btnPositive);
        if (positiveButton == null) {
            positiveLayout.setVisibility(View.GONE);
            // A button whose label is null is both hidden and disabled, so it cannot receive
            // clicks.
            positiveLayout.setEnabled(false);
        } else {
            ((TextView) view.findViewById(R.id.btnPositiveText)).setText(positiveButton);
            positiveLayout.setOnClickListener(new PositiveButtonListener(factory, callback));
        }
        LinearLayout negativeLayout = (LinearLayout) view.findViewById(R.id.btnNegative);
        if (negativeButton == null) {
            negativeLayout.setVisibility(View.GONE);
            negativeLayout.setEnabled(false);
        } else {
            ((TextView) view.findViewById(R.id.btnNegativeText)).setText(negativeButton);
            negativeLayout.setOnClickListener(new NegativeButtonListener(factory, callback));
        }
        TextView finishView = (TextView) view.findViewById(R.id.btnFinish);
        if (finishButton == null) {
            finishView.setVisibility(View.GONE);
            finishView.setEnabled(false);
        } else {
            finishView.setText(finishButton);
            finishView.setOnClickListener(new FinishTextListener(factory, callback));
        }
        builder.setView(view);
        builder.setTitle(null);
        // Not cancelable, so the back key or a touch outside cannot close it; only its buttons
        // can.
        builder.setCancelable(false);
        differentEnvDialog = builder.create();
        differentEnvDialog.show();
    }

    @Override
    public void showResetupPrinterDialog() {
        // message text.
        String message = getString(R.string.n158_18_restore_network_resetup_printer);

        // positive button.
        String positiveButton = getString(R.string.n69_28_yes);

        // negative button.
        String negativeButton = getString(R.string.n69_29_no);

        // finish button.
        String cancelButton = getString(R.string.n158_4_restore_network_finish);

        // show ask resetup printer dialog.
        resetupDialog = dialogFactory.createButtonsDialog(
                this,
                message,
                -1,
                positiveButton,
                negativeButton,
                cancelButton,
                new RestoreDialogFactory.ThreeButtonCallback() {
                    @Override
                    public void onFinishClick() {
                        dismissResetupDialog();
                        presenter.onFinishClicked();
                    }

                    @Override
                    public void onPositiveClick() {
                        dismissResetupDialog();
                        ((RestoreNetworkPresenter)presenter).eventHandler.sendEvent(1);
                    }

                    @Override
                    public void onNegativeClick() {
                        dismissResetupDialog();
                        ((RestoreNetworkPresenter)presenter).eventHandler.sendEvent(2);
                    }
                }
        );
        resetupDialog.show();
    }

    @Override
    public void showReconnectRouterDialog(String ssid, boolean ssidExist) {
        // message text.
        String message = ssidExist ?
                String.format(getString(R.string.n106_11_connect_same_network_as_printer_2), "")
                : getString(R.string.n158_20_restore_network_guide_connect_router_history);

        // message item.
        String messageItem = ssid;

        // positive and negative buttons.
        String checkItem = getString(R.string.n69_28_yes);
        // The sub label is set only when the SSID was not found; for a known SSID it is null.
        String checkItemSub = ssidExist ? null : getString(R.string.n158_45_restore_network_not_found);

        // finish button.
        String finishButton = getString(R.string.n158_4_restore_network_finish);

        // show connect router dialog.
        connectRouterDialog = dialogFactory.createRouterDialog(
                this,
                message,
                -1,
                messageItem,
                checkItem,
                checkItemSub,
                finishButton,
                new RestoreDialogFactory.RouterDialogCallback() {
                    @Override
                    public void onFinishClick() {
                        dismissConnectRouterDialog();
                        presenter.onFinishClicked();
                    }

                    @Override
                    public void onPositiveClick() {
                        dismissConnectRouterDialog();
                        presenter.onRouterConfirmed();
                    }

                    @Override
                    public void onNegativeClick() {
                        dismissConnectRouterDialog();
                        ((RestoreNetworkPresenter)presenter).eventHandler.sendEvent(7);
                    }
                }
        );
        connectRouterDialog.show();
    }

    @Override
    public void showConnectRouterDialog(String ssid, boolean ssidExist) {
        // message text.
        String message = ssidExist ?
                String.format(getString(R.string.n106_11_connect_same_network_as_printer_1), "")
                : getString(R.string.n158_19_restore_network_guide_connect_router_history);

        // positive and negative buttons.
        String positiveButton = getString(R.string.gl_Ok);
        // For a known SSID, both the negative and finish labels are passed as null, leaving OK as
        // the only given label. An unknown SSID adds the not-found and finish labels.
        String negativeButton = ssidExist ? null : getString(R.string.n158_45_restore_network_not_found);

        // finish button.
        String finishButton = ssidExist ? null : getString(R.string.n158_4_restore_network_finish);

        // show connect router dialog.
        connectRouterDialog = dialogFactory.createRouterDialog(
                this,
                message,
                -1,
                ssid,
                positiveButton,
                negativeButton,
                finishButton,
                new RestoreDialogFactory.RouterDialogCallback() {
                    @Override
                    public void onFinishClick() {
                        dismissConnectRouterDialog();
                        presenter.onFinishClicked();
                    }

                    @Override
                    public void onPositiveClick() {
                        dismissConnectRouterDialog();
                        presenter.onRouterConfirmed();
                    }

                    @Override
                    public void onNegativeClick() {
                        dismissConnectRouterDialog();
                        ((RestoreNetworkPresenter)presenter).eventHandler.sendEvent(7);
                    }
                }
        );
        connectRouterDialog.show();
    }

    @Override
    public void showRestartRouterDialog() {
        // Built inline from layout type3 with an empty RestartCallback, in the same way as
        // showDifferentEnvDialog.
        RestoreDialogFactory factory = dialogFactory;

        // message text.
        String message = getString(R.string.n158_36_restore_network_restart_router);

        // check item.
        String checkItem = getString(R.string.n158_37_restore_network_restarted_router);

        // positive button.
        String positiveButton = getString(R.string.n69_28_yes);

        // finish button.
        String finishButton = getString(R.string.n158_4_restore_network_finish);

        RestoreDialogFactory.RestartCallback callback = new RestoreDialogFactory.RestartCallback() {};
        Objects.requireNonNull(factory);

        // show restart router dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_restore_network_state_type3, null);
        TextView messageView = (TextView) view.findViewById(R.id.txtMessage);
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        ((ImageView) view.findViewById(R.id.imgMessage)).setVisibility(View.GONE);
        TextView positiveView = (TextView) view.findViewById(R.id.btnPositive);
        if (positiveButton == null) {
            positiveView.setVisibility(View.GONE);
            positiveView.setEnabled(false);
        } else {
            // The positive button is disabled at build time even when it is shown, so Yes starts
            // inactive.
            positiveView.setEnabled(false);
            positiveView.setText(positiveButton);
            positiveView.setOnClickListener(new PositiveTextListener(factory, callback));
        }
        TextView finishView = (TextView) view.findViewById(R.id.btnFinish);
        if (finishButton == null) {
            finishView.setVisibility(View.GONE);
            finishView.setEnabled(false);
        } else {
            finishView.setText(finishButton);
            finishView.setOnClickListener(new FinishButtonListener(factory, callback));
        }
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        if (checkItem == null) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setText(checkItem);
            // the check box listener gets the disabled positive button.
            checkBox.setOnCheckedChangeListener(new CheckBoxChangeListener(factory, positiveView));
        }
        builder.setView(view);
        builder.setTitle(null);
        // Not cancelable, so only its buttons can close it.
        builder.setCancelable(false);
        restartRouterDialog = builder.create();
        restartRouterDialog.show();
    }

    @Override
    public void retry() {
        ScreenTracker.track("NWRestoreRetry");
        AnalyticsTracker.logEvent("NWRestoreRetry");
        // The copied intent keeps the original extras, with the cableless guide flag forced to
        // true, and is sent to RestoreNetworkStatePhoneActivity.
        Intent intent = IntentHelper.copy(getIntent());
        intent.putExtra("parms.isGuideCablelessSetup", true);
        intent.setClass(this, RestoreNetworkStatePhoneActivity.class);
        // The new screen starts before this one closes; both the start here and close() suppress
        // transition animations.
        startActivity(intent);
        overridePendingTransition(0, 0);
        close();
    }

    @Override
    public void checkDeviceInfo() {
        PrinterInfoLoader printerInfoLoader = new PrinterInfoLoader(this);
        PrinterDevice printer = (PrinterDevice)printerInfoLoader.getCurrentPrinter();
        // The final false is passed to the base class's getDeviceInfo. The presenter is looked up
        // only when the result arrives.
        getDeviceInfo(printer, new DeviceInfoCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int result) {
                // Result 0 sends event 12, 1 reports a finish, and -1 sends event 13. Other values
                // are ignored; a switch matches by value, so the default placed before case -1
                // does not change this.
                switch (result) {
                case 0:
                    ((RestoreNetworkPresenter)presenter).eventHandler.sendEvent(12);
                    break;
                case 1:
                    presenter.onFinishClicked();
                    break;
                default:
                    break;
                case -1:
                    ((RestoreNetworkPresenter)presenter).eventHandler.sendEvent(13);
                    break;
                }
            }
        }, false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // A null event is reported as not handled.
        if (event == null) {
            return false;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed on both press and release, so it never reaches the activity
            // or its dialogs. All other keys take the default path.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
