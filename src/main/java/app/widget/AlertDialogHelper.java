package app.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog.
 */
public class AlertDialogHelper extends ProgressDialog {
    public AlertDialogHelper(Context context) {
        super(context);
    }
}
