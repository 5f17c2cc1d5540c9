package app.alert;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's builder for plain alert dialogs.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
