package dialog;

import android.app.Activity;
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
}
