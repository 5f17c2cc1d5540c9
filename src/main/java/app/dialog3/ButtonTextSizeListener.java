/*
 * Show listener that sets the positive and negative buttons of one AlertDialog to 16dp text once
 * it appears, since an AlertDialog's buttons only exist after the dialog is created.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.Button;

import androidx.annotation.NonNull;

public final class ButtonTextSizeListener implements DialogInterface.OnShowListener {

    @NonNull
    public final AlertDialog dialog;

    public ButtonTextSizeListener(@NonNull AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Both buttons must have been set on the dialog, because getButton returns null for a
        // button that was never added.
        Button positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }
}
