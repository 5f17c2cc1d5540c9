/*
 * View click listener that dismisses one AlertDialog, for custom-layout views that lack the
 * automatic closing of dialog buttons.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.view.View;

import androidx.annotation.NonNull;

public final class DismissClickListener implements View.OnClickListener {

    @NonNull
    public final AlertDialog dialog;

    public DismissClickListener(@NonNull AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
