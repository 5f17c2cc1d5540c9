/*
 * Runs the wrapped setup click handler on the clicked view and only then dismisses the dialog, so
 * the handler runs while the dialog is still open.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.view.View;

import app.ui.handlers.SetupActionClickListener2;

public final class ProxyClickListener implements View.OnClickListener {
    public final SetupActionClickListener2 delegate;
    public final AlertDialog dialog;

    public ProxyClickListener(SetupActionClickListener2 delegate, AlertDialog dialog) {
        this.delegate = delegate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.delegate.onClick(view);
        this.dialog.dismiss();
    }
}
