/*
 * Runs the network-restore flow's dialogs for a PrintDataTask bound to this activity, showing one
 * dialog per DialogView callback. Each dialog button either calls printDataTask.run() again or
 * hands a numeric response to the task's NetworkRestoreUseCase through setResponse. The lifecycle
 * keeps one task at a time: onCreate builds it on a fresh start, onPause cancels it and clears the
 * field, and onResume rebuilds it after a recreation. onActivityResult handles the setup screen's
 * result by showing the result dialog, finishing, or building a new task carrying the returned
 * SSID. Each dialog is held in its own field until a matching dismiss method clears it, and the
 * exclusive gate entered in onResume is released in onPause.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsLogger;
import app.dialog3.DialogFactory;
import app.dialog3.DialogUtils;
import app.dialog3.EnableOnCheckListener;
import app.dialog3.RestoreNetworkRetryClickListener;
import app.dialog3.RestoreStateClickListener;
import app.ui.handlers.DialogDismissListener;
import app.ui.handlers.RestoreNetworkStateCallback;
import app.ui.handlers.SelectPrinterShowListener;
import app.print.intent.PrintIntentHelper;
import app.net.WakeLockController;
import app.printer.notify.SingleUseGate;
import printer.registration.PrinterRegistrar;
import app.settings.SettingsIntents;
import app.printer.select3.PrintDataTask;
import app.printer3.NetworkRestoreUseCase;
import app.view.DialogView;
import app.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.EventListener;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * Activity that shows the dialogs used while restoring the printer's network state.
 */
public class RestoreNetworkStateSelectPrinterActivity extends PrinterConnectActivity implements DialogView {

    /**
     * the task driving the restore process
     */
    public PrintDataTask printDataTask = null;

    /**
     * the Dialog factory
     */
    public DialogFactory dialogFactory = null;

    /**
     * the search progress dialog
     */
    public ProgressDialog progressDialog = null;

    /**
     * the network error dialog
     */
    public AlertDialog errorDialog = null;

    /**
     * the confirmation dialog
     */
    public AlertDialog confirmDialog = null;

    /**
     * the retry dialog
     */
    public AlertDialog retryDialog = null;

    /**
     * the guide dialog with a check box
     */
    public AlertDialog guideDialog = null;

    /**
     * the list Dialog for list display
     */
    public AlertDialog listDialog = null;

    /**
     * the result dialog
     */
    public AlertDialog messageDialog = null;

    /**
     * List of printer names detected by printer search
     */
    public ArrayList printerList = null;

    /**
     * List of selection states for each printer name detected by the printer search
     */
    public ArrayList checkedItems = null;

    /**
     * Handler used to post work back to the main thread
     */
    public final Handler handler = new Handler();

    /**
     * Whether the exclusive execution gate was entered in onResume and has to be released in onPause.
     */
    public boolean wifiCheckPending = false;

    /**
     * Set by onCreate on a recreation from saved state, so the first onResume starts the restore.
     */
    public boolean restartPending = false;

    /**
     * Asks for a 32-bit RGBA surface once the window exists, after the superclass has attached it.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything else because every show method below builds its dialog through
        // this factory.
        dialogFactory = new DialogFactory();
        // A task is built here only on a fresh start. After recreation from saved state, onResume
        // builds one unless onActivityResult has built one or shown the result.
        if (savedInstanceState == null) {
            startRestoreTask();
        } else {
            // Consumed once by onResume, which decides there whether a new task is still needed.
            restartPending = true;
        }
    }

    /**
     * Builds the task for the launching intent's guide flag and binds it to this activity.
     */
    public final void startRestoreTask() {
        // Defaults to false when the launching intent has no such extra, so a plain launch runs
        // the non-guide flow.
        boolean isGuideCablelessSetup = getIntent().getBooleanExtra("parms.isGuideCablelessSetup", false);
        // The cast throws if the repository's selected printer is not a PrinterDevice.
        PrinterDevice printer = (PrinterDevice) printerRepository.getSelectedPrinter();
        PrinterRegistrar printerSettings = printerRepository;
        PrintDataTask task = new PrintDataTask();
        task.printer = printer;
        // The guide flag goes into enabled; the SSID path in onActivityResult sets enabled to
        // false and puts the SSID in jobData instead.
        task.enabled = isGuideCablelessSetup;
        task.jobData = null;
        // Each task gets a new use case, so responses given to an earlier task's job do not carry
        // over.
        task.job = new NetworkRestoreUseCase();
        task.registrar = printerSettings;
        // The field is assigned before bind, so anything reached during binding already finds
        // printDataTask set.
        printDataTask = task;
        task.bind(this);
    }

    @Override
    public final void onPause() {
        // stops the task if it is present
        if (printDataTask != null) {
            // When the activity is finishing, the whole task is cancelled; otherwise only its job
            // is stopped after the listener hears of a cancel.
            if (isFinishing()) {
                printDataTask.cancel();
            } else {
                PrintDataTask task = printDataTask;
                // The listener is told first, then the job's state is set to 7, and only then is
                // the job cancelled.
                task.listener.onDialogCancel();
                NetworkRestoreUseCase job = task.job;
                job.setState(7);
                job.cancel();
            }
            // Cleared in both branches. onResume rebuilds the task only after a recreation; onCreate
            // on a fresh start and onActivityResult create one too.
            printDataTask = null;
        }
        super.onPause();

        // Balances the acquire in onResume, so the wake lock is held only while the activity is in
        // the foreground.
        WakeLockController.getInstance(MyApplication.getAppContext()).release();

        // Releases only what this instance entered; if tryEnter failed in onResume, the flag is
        // false and the gate is left alone.
        if (wifiCheckPending) {
            SingleUseGate.release();
            wifiCheckPending = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Acquired on every resume and released on every pause.
        WakeLockController.getInstance(MyApplication.getAppContext()).acquire();

        // On failure, a blocking message is shown whose OK button finishes the activity; the
        // restart check below still runs in that case.
        if (SingleUseGate.tryEnter()) {
            // released again in onPause
            wifiCheckPending = true;
        } else {
            // Finishes if exclusive execution rights cannot be obtained.
            new AlertDialogBuilder(this).setMessage(R.string.RID_MSG_OTHERSOFTALREADYBOOTING)
                    .setPositiveButton(R.string.RID_CMN_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).create().show();
        }

        // The flag is cleared before the check, so the restart is tried at most once per
        // recreation.
        if (restartPending) {
            restartPending = false;
            // onActivityResult runs before onResume when returning from the setup screen, so a
            // task it built or a result dialog it showed stops a second task from being created
            // here.
            if (printDataTask == null && messageDialog == null && !isFinishing()) {
                startRestoreTask();
            }
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is reported as not handled.
        if (event == null) {
            return false;
        }

        // Both the press and the release of the back key are consumed, so the activity never
        // closes or goes back this way.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // the back key is ignored so that the dialogs stay shown
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code used by setDialogProgress; results for any other request are
        // ignored.
        if (10 != requestCode) {
            return;
        }

        // The handled result codes are RESULT_OK (-1), RESULT_CANCELED (0) and 1 to 4; any other
        // code ends in the exception below.
        switch(resultCode) {
        case Activity.RESULT_OK:
            AnalyticsLogger.logScreenView("NWRestoreSuccess");
            // Success shows the result dialog with finishActivity false, unlike setDialogDetails,
            // which passes true.
            showRestoreResultDialog(null, null, true, false);
            break;
        case Activity.RESULT_CANCELED:
        // Code 2 is treated exactly like a cancel: it is logged as a failure and shows the failure
        // dialog.
        case 2:
            AnalyticsLogger.logScreenView("NWRestoreFailed");
            showRestoreResultDialog(null, null, false, false);
            break;
        // Codes 3 and 4 close this activity without showing a result dialog.
        case 3:
        case 4:
            onDialogAction();
            break;
        // Code 1 starts a new task that carries the returned SSID in jobData and has enabled set
        // to false; the earlier task was already cleared by onPause.
        case 1: {
            // Without result data there is no SSID to continue with, so this is reported as a
            // failure.
            if (data != null) {
                String ssid = data.getStringExtra("pref_printer_connected_ssid");
                PrinterDevice printer = (PrinterDevice) printerRepository.getSelectedPrinter();
                PrinterRegistrar printerSettings = printerRepository;
                PrintDataTask task = new PrintDataTask();
                task.printer = printer;
                task.enabled = false;
                task.jobData = ssid;
                task.job = new NetworkRestoreUseCase();
                task.registrar = printerSettings;
                printDataTask = task;
                task.bind(this);
            } else {
                AnalyticsLogger.logScreenView("NWRestoreFailed");
                showRestoreResultDialog(null, null, false, false);
            }
            break;
        }
        default:
            // A new result code from the setup screen must get its own case above, or it crashes
            // here.
            throw new RuntimeException("unknown result id.");
        }
    }

    /**
     * Displays a dialog indicating the end of network recovery.
     * @param errorFlag detail appended to the first error message, or null
     * @param onlyFlag detail appended to the second error message, or null
     * @param successFlag whether the recovery succeeded
     * @param finishActivity passed on to the dialog's button handler
     */
    public final void showRestoreResultDialog(String errorFlag, String onlyFlag, boolean successFlag, boolean finishActivity) {
        // Stays -1, meaning no image, unless the restore succeeded.
        int imageId = -1;
        // The generic failure text is used when both details are null.
        String message = getString(R.string.RID_WIFI_MSG_02);
        // On success, both details are ignored.
        if (successFlag) {
            imageId = R.drawable.btn_connect;
            message = getString(R.string.RID_MSG_DEVCON_SUCCEED);
        } else {
            // errorFlag takes precedence: with errorFlag "A" and onlyFlag "B", the message is the
            // first duplicate-error text, a newline, and "A"; "B" is dropped.
            if (errorFlag != null) {
                message = getString(R.string.RID_ERROR_LIFINTIPDUPLICATEERROR) +
                        "\n" + errorFlag;
            } else if (onlyFlag != null) {
                message = getString(R.string.RID_ERROR_LIFINTALLDUPLICATEERROR) +
                        "\n" + onlyFlag;
            }
        }

        // Kept in messageDialog so that onDialogCancel can close it and onResume can tell a result
        // is already on screen; finishActivity is handed to the OK handler.
        messageDialog = dialogFactory.createImageDialog(this, message, imageId,
                getString(R.string.RID_CMN_OK), null, null, new jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStateCallback(this, finishActivity));
        messageDialog.show();
    }

    @Override
    public final void showDialogItems(String dialogTitle, @NonNull ArrayList items) {
        // The copy is rebuilt and the check states dropped only when the items differ from the
        // stored list, so showing the same names again keeps the earlier checkedItems.
        if (printerList == null || !printerList.equals(items)) {
            printerList = new ArrayList();
            for (String item : (ArrayList<String>) items) {
                // Each name is copied into a new String, so the stored list does not share
                // elements with the caller's list.
                printerList.add(new String(item));
            }
            checkedItems = null;
        }
        // checkedItems is null on the first show and after the list changes.
        listDialog = dialogFactory.createCheckboxDialog(this,
                getString(R.string.RID_SELECTPRINTERACTIVITY_BODY),
                items,
                checkedItems,
                dialogTitle,
                getString(R.string.ok),
                getString(R.string.RID_CMN_CANCEL),
                new RestoreNetworkStateCallback(this));
        listDialog.show();
    }

    /**
     * Shows the confirmation dialog with three buttons.
     */
    @Override
    public final void onDialogRetry() {
        // The buttons rerun the task, send response 1, or send response 2; each first dismisses
        // the dialog and clears confirmDialog. -1 means no image.
        confirmDialog = dialogFactory.createImageDialog(
                this,
                getString(R.string.RID_NWSETSUCCESSNOTOPENWIFACTIVITY_BODY),
                -1,
                getString(R.string.RID_NWSETSUCCESSNOTOPENWIFACTIVITY_BTN1),
                getString(R.string.RID_NWSETSUCCESSNOTOPENWIFACTIVITY_BTN2),
                getString(R.string.RID_CMN_CANCEL),
                new DialogFactory.ThreeButtonCallback() {
                    @Override
                    public final void onFirstButton() {
                        // The same dismiss-then-act order is used by every dialog callback in this
                        // class.
                        dismissConfirmDialog();
                        printDataTask.run();
                    }

                    @Override
                    public final void onSecondButton() {
                        dismissConfirmDialog();
                        printDataTask.job.setResponse(1);
                    }

                    @Override
                    public final void onThirdButton() {
                        dismissConfirmDialog();
                        printDataTask.job.setResponse(2);
                    }
                });
        confirmDialog.show();
    }


    /**
     * Hides the Dialogue displayed in a list format.
     */
    public final void dismissListDialog() {
        // Both branches clear the field, so a dialog that was already closed is forgotten as well;
        // the other dismiss methods follow the same pattern.
        if (listDialog != null && listDialog.isShowing()) {
            listDialog.dismiss();
            listDialog = null;
        } else {
            listDialog = null;
        }
    }

    /**
     * Hides the confirmation dialog.
     * @see RestoreNetworkStateSelectPrinterActivity#onDialogRetry()
     */
    public final void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        } else {
            confirmDialog = null;
        }
    }

    /**
     * Hides the retry dialog.
     * @see RestoreNetworkStateSelectPrinterActivity#setDialogOption
     * @see RestoreNetworkStateSelectPrinterActivity#setDialogChecked
     */
    public final void dismissRetryDialog() {
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
            retryDialog = null;
        } else {
            retryDialog = null;
        }
    }

    @Override
    public final void hideDialogItems() {
        AnalyticsLogger.logScreenView("NWRestoreRetry");
        // Copying the launching intent carries its extras over to the phone activity, with the
        // guide flag forced to true.
        Intent reCableIntent = PrintIntentHelper.copyIntent(getIntent());
        reCableIntent.putExtra("parms.isGuideCablelessSetup", true);
        reCableIntent.setClass(this, RestoreNetworkStatePhoneActivity.class);
        startActivity(reCableIntent);
        // Suppresses the transition animation for the new screen; onDialogAction then finishes
        // this one.
        overridePendingTransition(0, 0);
        onDialogAction();
    }

    @Override
    public final void onDialogDismiss() {
        // Connect results map to job responses: RESULT_OK to 13, RESULT_CANCELED to 12, and 1
        // reruns the task; any other code is ignored.
        startConnectDialog((PrinterDevice) printerRepository.getSelectedPrinter(), new ConnectResultCallback() {
            @Override
            public final void onConnectResult(int resultCode) {
                switch(resultCode) {
                case Activity.RESULT_OK:
                    printDataTask.job.setResponse(13);
                    break;
                case Activity.RESULT_CANCELED:
                    printDataTask.job.setResponse(12);
                    break;
                case 1:
                    printDataTask.run();
                    break;
                }
            }
        }, false);
    }

    @Override
    public final void onDialogCancel() {
        // Every alert dialog is closed, then the progress dialog through onDialogPositive, then
        // the result dialog, leaving no dialog field set.
        dismissErrorDialog();
        dismissConfirmDialog();
        dismissRetryDialog();
        dismissGuideDialog();
        dismissListDialog();

        onDialogPositive();

        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        } else {
            messageDialog = null;
        }
    }

    @Override
    public final void onDialogPositive() {
        // Dismisses only the progress dialog; both onDialogCancel and the progress dialog's cancel
        // button use it this way.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        } else {
            progressDialog = null;
        }
    }

    @Override
    public final void onDialogNegative() {
        String title = getString(R.string.RID_RETRYGUIDECABLELESSACTIVITY_TITLE);
        String checkboxText = getString(R.string.RID_RETRYGUIDECABLELESSACTIVITY_CHECKBOX);
        String okText = getString(R.string.RID_NWSETSUCCESSNOTOPENWIFACTIVITY_BTN1);
        String cancelText = getString(R.string.RID_CMN_CANCEL);
        EventListener guideListener = new EventListener() {};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The guide dialog uses its own layout rather than the factory, so its views are looked up
        // and filled in by hand.
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_restore_network_state_select_printer, null);
        TextView titleView = (TextView) view.findViewById(R.id.text_view_6da);
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((ImageView) view.findViewById(R.id.restore_network_state_select_printer_activity_on_dialog_nega)).setVisibility(View.GONE);
        TextView okButton = (TextView) view.findViewById(R.id.ok_button);
        // The OK button is disabled in both branches; in the shown case, the check box listener
        // created below is the only object that receives the button.
        if (okText == null) {
            okButton.setVisibility(View.GONE);
            okButton.setEnabled(false);
        } else {
            // starts disabled; the check box listener below receives this button
            okButton.setEnabled(false);
            okButton.setText(okText);
            okButton.setOnClickListener(new RestoreNetworkRetryClickListener(this));
        }
        TextView cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        if (cancelText == null) {
            cancelButton.setVisibility(View.GONE);
            cancelButton.setEnabled(false);
        } else {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(new RestoreStateClickListener(this));
        }
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
        if (checkboxText == null) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setText(checkboxText);
            checkBox.setOnCheckedChangeListener(new EnableOnCheckListener(okButton));
        }
        builder.setView(view);
        builder.setTitle(null);
        // Not cancelable, so the dialog can only be left through its two buttons.
        builder.setCancelable(false);
        // Stored so that dismissGuideDialog and onDialogCancel can close it.
        guideDialog = builder.create();
        guideDialog.show();
    }

    @Override
    public final void onDialogShow() {
        // The progress dialog's only button dismisses it and then reruns the task, so cancelling
        // the search starts another run.
        progressDialog = dialogFactory.createProgressDialog(
                this,
                getString(R.string.RID_PRINTERSEARCHACTIVITY_SRCHMSG),
                getString(R.string.RID_CMN_CANCEL),
                new DialogFactory.SingleActionCallback() {
                    @Override
                    public final void onAction() {
                        onDialogPositive();
                        printDataTask.run();
                    }
                });
        progressDialog.show();
    }

    /**
     * Hides the error dialog.
     */
    public final void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        } else {
            errorDialog = null;
        }
    }

    /**
     * Hides the guide dialog.
     */
    public final void dismissGuideDialog() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        } else {
            guideDialog = null;
        }
    }

    /**
     * Displays the network error dialog with two values.
     * @param appName first value shown in the dialog
     * @param value   second value shown in the dialog
     */
    @Override
    public final void setDialogPair(String appName, String value) {

            // Three buttons: retry reruns the task, the second sends response 5, and cancel sends
            // response 6.
            errorDialog = dialogFactory.createMultiFieldDialog(
                    this,
                    getString(R.string.RID_ACTIVITY_NETWORK_ERROR_TITLE2),
                    getString(R.string.RID_ACTIVITY_NETWORK_ERROR_TEXT),
                    appName,
                    getString(R.string.RID_ACTIVITY_NETWORK_ERROR_VALUE),
                    value,
                    getString(R.string.RID_ACTIVITY_NETWORK_ERROR_RETRY_BTN),
                    getString(R.string.RID_ACTIVITY_NETWORK_ERROR_AUTO_BTN),
                    getString(R.string.RID_CMN_CANCEL),
                    new DialogFactory.MultiFieldCallback() {
                        @Override
                        public final void onFirstButton() {
                            dismissErrorDialog();
                            printDataTask.run();
                        }

                        @Override
                        public final void onSecondButton() {
                            dismissErrorDialog();
                            printDataTask.job.setResponse(5);
                        }

                        @Override
                        public final void onThirdButton() {
                            dismissErrorDialog();
                            printDataTask.job.setResponse(6);
                        }
                    });
            // The show listener is attached before show, so it already runs on the first display.
            errorDialog.setOnShowListener(new SelectPrinterShowListener(this));
            errorDialog.show();
    }

    /**
     * Opens the setup screen.
     * @param value not used
     */
    @Override
    public final void setDialogProgress(int value) {
        // Request code 10 must match the check in onActivityResult, which handles the setup
        // screen's result.
        startActivityForResult(createSetupIntent(0, true), 10);
    }

    /**
     * Displays the retry dialog.
     * @param appName message shown in the dialog
     * @param value   selects the title and whether the second and third buttons are shown
     */
    @Override
    public final void setDialogOption(String appName, boolean value) {
        // With value true, the formatted title is used and the second and third labels are null;
        // for example, value true shows only the OK button, while value false shows OK, the extra
        // button and Cancel.
        String title = value ? String.format(getString(R.string.restore_network_state_select_printer_activity_title), "") : getString(R.string.restore_network_state_select_printer_activity_title_48f);
        String positive = getString(R.string.ok);
        String second = value ? null : getString(R.string.restore_network_state_select_printer_activity_text);
        String third = value ? null : getString(R.string.RID_CMN_CANCEL);
        // Responses are 1 for the second button and 7 for cancel. The dialog shares retryDialog
        // with setDialogChecked, so showing one replaces the other's reference.
        retryDialog = dialogFactory.createDetailDialog(
                this,
                title,
                appName,
                positive,
                second,
                third,
                new DialogFactory.DetailCallback() {
                    @Override
                    public final void onFirstButton() {
                        dismissRetryDialog();
                        printDataTask.run();
                    }

                    @Override
                    public final void onSecondButton() {
                        dismissRetryDialog();
                        printDataTask.job.setResponse(1);
                    }

                    @Override
                    public final void onThirdButton() {
                        dismissRetryDialog();
                        printDataTask.job.setResponse(7);
                    }
                });
        retryDialog.show();
    }

    /**
     * Displays the retry dialog in its second form.
     * @param appName message shown in the dialog
     * @param value   selects the title and whether the second button is shown
     */
    @Override
    public final void setDialogChecked(String appName, boolean value) {
        // Unlike setDialogOption, Cancel is always present here; value true hides only the middle
        // button.
        String title = value ? String.format(getString(R.string.restore_network_state_select_printer_activity_title_42a), "") : getString(R.string.restore_network_state_select_printer_activity_title_491);
        String positive = getString(R.string.RID_NWSETSUCCESSNOTOPENWIFACTIVITY_BTN1);
        String second = value ? null : getString(R.string.restore_network_state_select_printer_activity_text);
        String third = getString(R.string.RID_CMN_CANCEL);
        retryDialog = dialogFactory.createDetailDialog(
                this,
                title,
                appName,
                positive,
                second,
                third,
                new DialogFactory.DetailCallback() {
                    @Override
                    public final void onFirstButton() {
                        dismissRetryDialog();
                        printDataTask.run();
                    }

                    @Override
                    public final void onSecondButton() {
                        dismissRetryDialog();
                        printDataTask.job.setResponse(1);
                    }

                    @Override
                    public final void onThirdButton() {
                        dismissRetryDialog();
                        printDataTask.job.setResponse(7);
                    }
                });
        retryDialog.show();
    }

    @Override
    public final void setDialogTitle(String appName) {
        // Builds the same text that ErrorToastRunnable shows as a toast on older versions, with
        // appName appended after a blank line.
        Dialog dialog = DialogUtils.createMessageDialog(this, null,
                String.format(getString(R.string.RID_ERROR_UNKNOWNPRINTERERROR),
                        getString(R.string.RID_SELECT_PRINTER_AUTO_BTN)) +
                        "\n\n    " + appName);
        // DialogDismissListener receives this activity and is called when the message dialog
        // closes.
        dialog.setOnDismissListener(new DialogDismissListener(this));
        dialog.show();
    }

    @Override
    public final void setDialogMessage(String printerName) {
        Intent wifiIntent = SettingsIntents.wifiSettingsIntent(this);
        // Without a settings intent, nothing happens: no toast is shown and no screen is opened.
        if (wifiIntent == null) {
            return;
        }

        // delay the error message
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            // On API 30 (R) and lower, a background thread starts before the settings screen
            // opens; it sleeps about one second and then posts the toast through handler.
            new Thread(new DelayedErrorRunnable(this, printerName)).start();
        }

        startActivity(wifiIntent);
    }

    @Override
    public final void setDialogDetails(String message, String onlyFlag, boolean MaxFlag) {
        // MaxFlag is used as the success flag, and finishActivity is always true on this path.
        showRestoreResultDialog(message, onlyFlag, MaxFlag, true);
    }

    /**
     * Finishes the activity without a transition animation.
     */
    @Override
    public final void onDialogAction() {
        // finish must come first; overridePendingTransition placed after it suppresses the closing
        // animation.
        finish();

        overridePendingTransition(0, 0);
    }
}
