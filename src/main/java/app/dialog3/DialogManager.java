/*
 * Keeps one activity's dialogs under integer codes, so that at most one is requested at a time and
 * the last request can be replayed. Each show method stores its arguments in the pending fields
 * and its code in pendingAction, calls dismissOtherDialogs with its own code, and returns before
 * touching any view while suspended is set. cancelAll dismisses everything and sets suspended;
 * resumePending clears it and calls the show method matching pendingAction with the stored
 * arguments. The message, input, alert and options dialogs are built once in the constructor and
 * reused, while the others are created on demand.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

/**
 * Keeps the dialogs of an activity. Each dialog has a code (1 main, 2 poll, 3 progress,
 * 4 connecting, 5 input, 7 wait, 8 confirm, 9 list, 10 detailed progress, 11 final)
 * which is remembered as the pending action so that it can be shown again on resume.
 */
public final class DialogManager {
    public static String lastTitle = "";
    public static String lastMessage = "";

    /**
     * Arguments of the last show call, read back by resumePending and dismissAllShowing;
     * pendingDetail holds the third showAlert argument or the second showList argument, so the two
     * share one slot.
     */
    public String pendingMessage;
    public String pendingTitle;
    public String pendingDetail;
    public boolean pendingCancelable;
    public int pendingProgress;

    public final PrinterConnectActivity activity;

    /**
     * One field per dialog code; a null field is treated like a hidden dialog by
     * dismissOtherDialogs, isDialogShowing, dismissAllShowing and cancelAll.
     */
    public AlertDialog mainDialog;
    public app.widget.AlertDialogHelper pollDialog;
    public app.widget.AlertDialogHelper progressDialog;
    public app.widget.AlertDialogHelper connectingDialog;
    public AlertDialog inputDialog;
    public AlertDialog waitDialog;
    public AlertDialog confirmDialog;
    public AlertDialog listDialog;
    public AlertDialog detailProgressDialog;
    public AlertDialog finalDialog;

    /**
     * Attached only to the dialog built in showProgress, and only at the moment that dialog is
     * rebuilt.
     */
    public DismissDelegate2 dismissListener;
    /**
     * Code of the most recently requested dialog, or -1 for none; resumePending uses it to pick
     * the show method to replay.
     */
    public int pendingAction;
    /**
     * While true, show methods still record their pending state but return before displaying
     * anything, and dismissOtherDialogs does nothing.
     */
    public boolean suspended;
    /**
     * Set to 0 when a plain dialog is shown, 3 when the input or options dialog is shown, and 10
     * by cancelAll.
     */
    public int dialogState;
    /**
     * Wrapper around the caller's final-dialog callback, kept so resumePending can rebuild that
     * dialog with the same callback.
     */
    public DismissChainListener pendingCallback;
    public boolean unusedFlag;

    public DialogManager(PrinterConnectActivity activity) {
        this.mainDialog = null;
        this.pollDialog = null;
        this.progressDialog = null;
        this.connectingDialog = null;
        this.inputDialog = null;
        this.waitDialog = null;
        this.confirmDialog = null;
        this.listDialog = null;
        this.detailProgressDialog = null;
        this.finalDialog = null;

        this.activity = activity;
        this.dismissListener = null;
        // -1 means nothing is pending, so a resumePending call before any show method displays
        // nothing.
        this.pendingAction = -1;
        this.suspended = false;
        this.mainDialog = DialogUtils.createMessageDialog(activity, null, "");
        this.mainDialog.setOnCancelListener(new CancelStateListener2(this));

        this.pollDialog = null;
        this.progressDialog = null;
        this.detailProgressDialog = null;
        this.connectingDialog = null;

        // The input layout is inflated without a parent and attached with zero padding; the OK
        // listener receives the EditText so it can read what was typed.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        View layout = inflater.inflate(R.layout.dialog_dialog_manager, null);
        EditText inputField = (EditText) layout.findViewById(R.id.numberInputTxt);
        AlertDialog.Builder builder = new app.dialog.AlertDialogBuilder(activity)
                .setTitle(R.string.dialog_manager_title);
        builder.setPositiveButton(R.string.dialog_ok, new TextSubmitClickListener(inputField));
        builder.setNegativeButton(R.string.dialog_cancel, new CancelClickListener2());
        AlertDialog newDialog = builder.create();
        newDialog.setView(layout, 0, 0, 0, 0);
        this.inputDialog = newDialog;
        newDialog.setOnCancelListener(new CancelResetListener2(this));
        newDialog.setOnShowListener(new ClearInputOnShowListener(this));

        // Title and message start empty; showAlert clears the title and sets the message each time
        // it runs.
        builder = new app.dialog.AlertDialogBuilder(activity)
                .setTitle("")
                .setMessage("");
        builder.setPositiveButton(R.string.dialog_positive, new DismissClickListener2());
        builder.setNegativeButton(R.string.dialog_negative, new CancelClickListener());
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnCancelListener(new CancelStateListener3(this));
        this.waitDialog = alertDialog;

        LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService("layout_inflater");
        // The options layout holds a radio group whose listener receives the label and page field,
        // and the OK listener receives the page field so it can apply its value.
        final View orientationView = inflater2.inflate(R.layout.dialog_dialog_manager_0fe, null);
        final TextView labelView = (TextView) orientationView.findViewById(R.id.dialog_range_show);
        final EditText countView = (EditText) orientationView.findViewById(R.id.page_input);
        builder = new app.dialog.AlertDialogBuilder(activity);
        builder.setPositiveButton(R.string.dialog_manager_ok_5e2, new ApplyInputClickListener(this, countView));
        builder.setNegativeButton(R.string.dialog_cancel, new CancelSimpleClickListener());
        AlertDialog orientationDialog = builder.create();
        ((RadioGroup) orientationView.findViewById(R.id.radiogroup_custom))
                .setOnCheckedChangeListener(new RadioVisibilityListener(this, labelView, countView));
        orientationDialog.setView(orientationView, 0, 0, 0, 0);
        // Stored as confirmDialog but displayed through showListDialog under code 8.
        this.confirmDialog = orientationDialog;
        orientationDialog.setOnCancelListener(new DialogCancelListener(this));
        orientationDialog.setOnShowListener(new OptionsShowListener(this));
    }

    /** Dismisses every showing dialog except the one with the given code; -2 keeps the pending action. */
    public final void dismissOtherDialogs(int except) {
        // While suspended nothing is dismissed, so cancelAll has to dismiss before it sets
        // suspended.
        if (this.suspended) return;
        // A code matching no dialog, such as -1 or -2, dismisses every showing dialog. An
        // exception from one dismissal skips all the checks after it.
        try {
            if (mainDialog != null && mainDialog.isShowing() && except != 1) {
                DialogUtils.dismissSafely(mainDialog);
            }
            if (pollDialog != null && pollDialog.isShowing() && except != 2) {
                DialogUtils.dismissSafely(pollDialog);
            }
            if (progressDialog != null && progressDialog.isShowing() && except != 3) {
                DialogUtils.dismissSafely(progressDialog);
            }
            if (detailProgressDialog != null && detailProgressDialog.isShowing() && except != 10) {
                DialogUtils.dismissSafely(detailProgressDialog);
            }
            if (connectingDialog != null && connectingDialog.isShowing() && except != 4) {
                DialogUtils.dismissSafely(connectingDialog);
            }
            if (inputDialog != null && inputDialog.isShowing() && except != 5) {
                DialogUtils.dismissSafely(inputDialog);
            }
            if (waitDialog != null && waitDialog.isShowing() && except != 7) {
                DialogUtils.dismissSafely(waitDialog);
            }
            if (confirmDialog != null && confirmDialog.isShowing() && except != 8) {
                DialogUtils.dismissSafely(confirmDialog);
            }
            if (listDialog != null && listDialog.isShowing() && except != 9) {
                DialogUtils.dismissSafely(listDialog);
            }
            if (finalDialog != null && finalDialog.isShowing() && except != 11) {
                DialogUtils.dismissSafely(finalDialog);
            }
        } catch (Exception e) {
            e.toString();
        }
        // Show methods pass their own code, get pendingAction reset to -1 here and then set it
        // themselves; cancelAll passes -2 so the action survives for resumePending.
        if (except != -2) {
            pendingAction = -1;
        }
    }

    /**
     * Returns false for an unknown code or a dialog not yet created, for example 9 before the
     * first showList call; otherwise reports isShowing of the matching field.
     */
    public final boolean isDialogShowing(int which) {
        Dialog dialog;
        if (mainDialog != null && which == 1) {
            dialog = mainDialog;
        } else if (pollDialog != null && which == 2) {
            dialog = pollDialog;
        } else if (progressDialog != null && which == 3) {
            dialog = progressDialog;
        } else if (detailProgressDialog != null && which == 10) {
            dialog = detailProgressDialog;
        } else if (connectingDialog != null && which == 4) {
            dialog = connectingDialog;
        } else if (inputDialog != null && which == 5) {
            dialog = inputDialog;
        } else if (waitDialog != null && which == 7) {
            dialog = waitDialog;
        } else if (confirmDialog != null && which == 8) {
            dialog = confirmDialog;
        } else if (listDialog != null && which == 9) {
            dialog = listDialog;
        } else if (finalDialog != null && which == 11) {
            dialog = finalDialog;
        } else {
            return false;
        }
        return dialog.isShowing();
    }

    /** Shows again the dialog that was pending when the manager was suspended. */
    public final void resumePending() {
        // Clearing suspended first is required, since each show method returns early while it is
        // set.
        suspended = false;
        dialogState = 0;
        // -1 or any unknown code matches no branch, so nothing is shown. Code 8 maps to
        // showListDialog and code 9 to showList.
        int action = pendingAction;
        if (action == 1) {
            showMessage(pendingMessage);
        } else if (action == 2) {
            showWaiting(pendingMessage);
        } else if (action == 3) {
            showProgress(pendingProgress, pendingMessage, pendingCancelable);
        } else if (action == 10) {
            showDetailedProgress(pendingProgress, pendingMessage, pendingCancelable);
        } else if (action == 4) {
            showConnecting(pendingMessage);
        } else if (action == 5) {
            showInfo(pendingMessage);
        } else if (action == 7) {
            showAlert(pendingMessage, pendingTitle, pendingDetail);
        } else if (action == 8) {
            showListDialog();
        } else if (action == 9) {
            showList(pendingMessage, pendingDetail);
        } else if (action == 11) {
            showFinalDialog(pendingCallback);
        }
    }

    /** Dismisses each showing dialog and shows it again with its pending contents. */
    public final void dismissAllShowing() {
        // Each show call below starts with dismissOtherDialogs for its own code, so once the first
        // showing dialog in this order is redisplayed, later checks find the rest already
        // dismissed. All redisplays read the same shared pending fields.
        if (mainDialog != null && mainDialog.isShowing()) {
            DialogUtils.dismissSafely(mainDialog);
            showMessage(pendingMessage);
        }
        if (pollDialog != null && pollDialog.isShowing()) {
            DialogUtils.dismissSafely(pollDialog);
            showWaiting(pendingMessage);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            DialogUtils.dismissSafely(progressDialog);
            showProgress(pendingProgress, pendingMessage, pendingCancelable);
        }
        if (detailProgressDialog != null && detailProgressDialog.isShowing()) {
            DialogUtils.dismissSafely(detailProgressDialog);
            showDetailedProgress(pendingProgress, pendingMessage, pendingCancelable);
        }
        if (connectingDialog != null && connectingDialog.isShowing()) {
            DialogUtils.dismissSafely(connectingDialog);
            showConnecting(pendingMessage);
        }
        if (inputDialog != null && inputDialog.isShowing()) {
            DialogUtils.dismissSafely(inputDialog);
            showInfo(pendingMessage);
        }
        if (waitDialog != null && waitDialog.isShowing()) {
            DialogUtils.dismissSafely(waitDialog);
            showAlert(pendingMessage, pendingTitle, pendingDetail);
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            DialogUtils.dismissSafely(confirmDialog);
            showListDialog();
        }
        if (listDialog != null && listDialog.isShowing()) {
            DialogUtils.dismissSafely(listDialog);
            showList(pendingMessage, pendingDetail);
        }
        if (finalDialog != null && finalDialog.isShowing()) {
            DialogUtils.dismissSafely(finalDialog);
            showFinalDialog(pendingCallback);
        }
    }

    /**
     * The pending action is cleared even while suspended, so a later resumePending shows nothing;
     * dismissal is skipped then because dismissOtherDialogs would ignore it anyway.
     */
    public final void reset() {
        pendingAction = -1;
        dialogState = 0;
        if (suspended) return;
        dismissOtherDialogs(-1);
    }

    public final void setDismissListener(android.content.DialogInterface.OnDismissListener listener) {
        // Only the message dialog gets the listener, wrapped so that a null listener is ignored
        // when it closes.
        mainDialog.setOnDismissListener(new DismissForwarder(listener));
    }

    /** Dismisses all dialogs and suspends the manager, keeping the pending action if a dialog was showing. */
    public final void cancelAll() {
        // With nothing showing there is nothing to restore, so the pending action is dropped;
        // otherwise it is kept for resumePending.
        if ((mainDialog == null || !mainDialog.isShowing()) &&
                (pollDialog == null || !pollDialog.isShowing()) &&
                (progressDialog == null || !progressDialog.isShowing()) &&
                (detailProgressDialog == null || !detailProgressDialog.isShowing()) &&
                (connectingDialog == null || !connectingDialog.isShowing()) &&
                (inputDialog == null || !inputDialog.isShowing()) &&
                (waitDialog == null || !waitDialog.isShowing()) &&
                (confirmDialog == null || !confirmDialog.isShowing()) &&
                (listDialog == null || !listDialog.isShowing()) &&
                (finalDialog == null || !finalDialog.isShowing())) {
            pendingAction = -1;
        }
        // The final dialog is rebuilt with its callback on resume, so this dismissal must not fire it.
        if (finalDialog != null) finalDialog.setOnDismissListener(null);
        // -2 dismisses every dialog yet leaves pendingAction alone; this must run before suspended
        // is set, or nothing would be dismissed.
        dismissOtherDialogs(-2);
        suspended = true;
        dialogState = 10;
    }

    /**
     * The message is recorded before the suspended check so resumePending can replay it. A dialog
     * is built only when absent or hidden; while one shows, only its message changes. If show
     * throws, the message is not set.
     */
    public final void showConnecting(String msg) {
        pendingMessage = msg;
        dismissOtherDialogs(4);
        pendingAction = 4;
        if (suspended) return;
        if (connectingDialog == null || !connectingDialog.isShowing()) {
            String noTitle = "";
            connectingDialog = DialogUtils.createProgressDialog(activity, noTitle, false);
            connectingDialog.setOnCancelListener(new CancelResetListener(this));
            try {
                connectingDialog.show();
            } catch (Exception e) {
                e.toString();
                return;
            }
        }
        connectingDialog.setMessage(msg);
    }

    public final void showMessage(String msg) {
        // Returns before recording anything if the message dialog is absent, so resumePending
        // would not replay this request.
        if (mainDialog == null) return;
        pendingMessage = msg;
        dismissOtherDialogs(1);
        pendingAction = 1;
        if (suspended) return;
        // The message is updated whether or not the dialog is already showing; show is called only
        // when it is hidden.
        mainDialog.setMessage(msg);
        if (!mainDialog.isShowing()) {
            try {
                dialogState = 0;
                mainDialog.show();
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * While the list dialog shows, only its message view is replaced and its adapter emptied;
     * otherwise a new dialog is built from msg and detail.
     */
    public final void showList(String msg, String detail) {
        pendingMessage = msg;
        pendingDetail = detail;
        dismissOtherDialogs(9);
        pendingAction = 9;
        if (suspended) return;
        if (listDialog == null || !listDialog.isShowing()) {
            ItemClickListener l = new ItemClickListener(this);
            listDialog = DialogUtils.createListDialog(activity, null, msg, detail, null, l);
            listDialog.setOnCancelListener(new CancelResetOtherListener(this));
            listDialog.show();
        } else {
            TextView title = (TextView) listDialog.findViewById(R.id.message_view);
            if (title != null) {
                title.setText(msg);
            }
            ListView lv = (ListView) listDialog.findViewById(R.id.list_view_33d);
            lv.setOverScrollMode(2);
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) lv.getAdapter();
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns false only when the alert is absent or show throws; it returns true while suspended
     * because the request is still recorded. title and yes are only stored here, and the displayed
     * title is cleared.
     */
    public final boolean showAlert(String msg, String title, String yes) {
        if (waitDialog == null) return false;
        pendingMessage = msg;
        pendingTitle = title;
        pendingDetail = yes;
        dismissOtherDialogs(7);
        pendingAction = 7;
        if (suspended) return true;
        waitDialog.setTitle(null);
        waitDialog.setMessage(msg);
        if (!waitDialog.isShowing()) {
            dialogState = 0;
            try {
                // The show listener gets the manager, so it can read the pending fields stored
                // above once the dialog is on screen.
                waitDialog.setOnShowListener(new ButtonSetupShowListener(this));
                waitDialog.show();
            } catch (Exception e) {
                Log.getStackTraceString(e);
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the input dialog built in the constructor; msg goes into its message view after show,
     * so the view exists when looked up.
     */
    public final void showInfo(String msg) {
        if (inputDialog == null) return;
        pendingMessage = msg;
        dismissOtherDialogs(5);
        pendingAction = 5;
        if (suspended) return;
        if (!inputDialog.isShowing()) {
            // 3 marks the input and options dialogs; every other show path uses 0.
            dialogState = 3;
            try {
                inputDialog.show();
            } catch (Exception e) {
                e.toString();
                return;
            }
        }
        TextView tv = (TextView) inputDialog.findViewById(R.id.message_view);
        if (tv != null) {
            tv.setText(msg);
        }
    }

    /**
     * Returns false only when showing a new dialog throws. A dialog that is already showing is
     * kept, so the style chosen at creation stays: after showProgress(40, ...) builds a bar at 40,
     * a call with -1 only sets that bar's progress to -1.
     */
    public final boolean showProgress(int progress, String msg, boolean cancellable) {
        pendingMessage = msg;
        pendingCancelable = cancellable;
        pendingProgress = progress;
        dismissOtherDialogs(3);
        pendingAction = 3;
        if (suspended) return true;
        if (progressDialog == null || !progressDialog.isShowing()) {
            String noTitle = "";
            // A negative progress means an indeterminate spinner.
            if (progress < 0) {
                progressDialog = DialogUtils.createProgressDialog(activity, noTitle, cancellable);
            } else {
                app.widget.AlertDialogHelper h = new app.widget.AlertDialogHelper(activity);
                h.setMessage(noTitle);
                h.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // A maximum of 100 makes progress read as a percentage, e.g. 40 fills two fifths
                // of the bar.
                h.setMax(100);
                h.setProgress(progress);
                if (cancellable) {
                    // The cancel button's listener receives the dialog it belongs to.
                    h.setButton(DialogInterface.BUTTON_NEGATIVE,
                            activity.getString(R.string.dialog_cancel),
                            new CancelDialogClickListener(h));
                }
                progressDialog = h;
            }
            progressDialog.setOnCancelListener(new CancelHandlerListener(this));
            // Because the listener is attached only when rebuilding, setting dismissListener later
            // affects only the next new dialog.
            if (dismissListener != null) {
                progressDialog.setOnDismissListener(dismissListener);
            }
            dialogState = 0;
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.toString();
                return false;
            }
        }
        progressDialog.setMessage(msg);
        progressDialog.setProgress(progress);
        return true;
    }

    /**
     * Builds a custom layout with a message, a numeric label and a bar, then on each call writes
     * msg, the value as text and the bar position through the dialog's views. For progress 25 the
     * label reads "25" and the bar is set to 25.
     */
    public final void showDetailedProgress(int progress, String msg, boolean cancellable) {
        pendingMessage = msg;
        pendingCancelable = cancellable;
        pendingProgress = progress;
        dismissOtherDialogs(10);
        pendingAction = 10;
        if (suspended) return;
        if (detailProgressDialog == null || !detailProgressDialog.isShowing()) {
            String noTitle = "";
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
            View v = inflater.inflate(R.layout.dialog_dialog_manager_0ef, null);
            TextView msgView = (TextView) v.findViewById(R.id.message_view);
            msgView.setText(noTitle);
            TextView valView = (TextView) v.findViewById(R.id.val_view);
            valView.setText("" + progress);
            ProgressBar bar = (ProgressBar) v.findViewById(R.id.bar);
            bar.setProgress(progress);
            AlertDialog.Builder builder = new app.dialog.AlertDialogBuilder(activity);
            AlertDialog dlg = builder.create();
            dlg.setView(v, 0, 0, 0, 0);
            if (cancellable) {
                dlg.setButton(DialogInterface.BUTTON_NEGATIVE,
                        activity.getString(R.string.dialog_cancel), new CancelOnlyClickListener());
            }
            detailProgressDialog = dlg;
            // Cancel handling goes through a listener holding the manager, separate from the
            // optional cancel button added above.
            detailProgressDialog.setOnCancelListener(new CancelResetAltListener(this));
            dialogState = 0;
            try {
                detailProgressDialog.show();
            } catch (Exception e) {
                e.toString();
                return;
            }
        }
        // Looked up through the dialog after show, so both a new and a reused dialog are updated
        // the same way.
        TextView msgView2 = (TextView) detailProgressDialog.findViewById(R.id.message_view);
        msgView2.setText(msg);
        TextView valView2 = (TextView) detailProgressDialog.findViewById(R.id.val_view);
        valView2.setText("" + progress);
        ProgressBar bar2 = (ProgressBar) detailProgressDialog.findViewById(R.id.bar);
        bar2.setProgress(progress);
    }

    /**
     * The polling spinner is rebuilt only when absent or hidden; a showing one just gets the new
     * message.
     */
    public final void showWaiting(String msg) {
        pendingMessage = msg;
        dismissOtherDialogs(2);
        pendingAction = 2;
        if (suspended) return;
        if (pollDialog == null || !pollDialog.isShowing()) {
            String noTitle = "";
            pollDialog = DialogUtils.createProgressDialog(activity, noTitle, true);
            pollDialog.setOnCancelListener(new CancelStateListener(this));
            dialogState = 0;
            try {
                pollDialog.show();
            } catch (Exception e) {
                e.toString();
                return;
            }
        }
        pollDialog.setMessage(msg);
    }

    /**
     * Builds a new dialog on every call and shows it directly, without calling dismissOtherDialogs
     * or checking suspended.
     */
    public final void showFinalDialog(DismissChainListener callback) {
        // The caller's callback is wrapped and stored, so resumePending can rebuild the dialog
        // with it.
        pendingCallback = new DismissChainListener(callback);
        dialogState = 0;
        pendingAction = 11;
        String body = MyApplication.getAppContext().getString(R.string.dialog_manager_message);
        finalDialog = new app.dialog.AlertDialogBuilder(activity)
                .setTitle(null)
                .setMessage(body)
                .setPositiveButton(R.string.dialog_manager_ok, null)
                .setOnDismissListener(pendingCallback)
                .create();
        finalDialog.show();
    }

    /**
     * Shows the options dialog built in the constructor under code 8; pendingMessage is cleared
     * because this dialog takes no text.
     */
    public final void showListDialog() {
        if (confirmDialog == null) return;
        pendingMessage = "";
        dismissOtherDialogs(8);
        pendingAction = 8;
        if (suspended) return;
        if (!confirmDialog.isShowing()) {
            dialogState = 3;
            try {
                confirmDialog.show();
            } catch (Exception e) {
                e.toString();
            }
        }
    }
}
