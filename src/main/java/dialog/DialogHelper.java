package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import app.dialog3.DialogUtils;

/** Builds the plain message dialogs of the older-style screens. */
public final class DialogHelper {
    private DialogHelper() {
    }

    /** A dialog with the given message and no title. */
    public static Dialog createMessageDialog(Activity activity, String message) {
        return DialogUtils.createMessageDialog(activity, null, message);
    }

    /** A dialog with the given title and message. */
    public static Dialog createTitledDialog(Activity activity, String title, String message) {
        return DialogUtils.createMessageDialog(activity, title, message);
    }

    /** A progress dialog with the given message and, when cancelable, a Cancel button. */
    public static AlertDialog createProgressDialog(Activity activity, String message, boolean cancelable) {
        return DialogUtils.createProgressDialog(activity, message, cancelable);
    }

    /** Dismisses the dialog if it is still showing. */
    public static void dismiss(AlertDialog dialog) {
        DialogUtils.dismissSafely(dialog);
    }
}
