/*
 * Runs the wrapped setup click handler on the clicked view and only then dismisses the dialog, so
 * the handler runs while the dialog is still open.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.view.View;

import app.ui.handlers.SetupClickListener2;

public final class ProxyClickAltListener implements View.OnClickListener {
    public final SetupClickListener2 delegate;
    public final AlertDialog dialog;

    public ProxyClickAltListener(SetupClickListener2 delegate, AlertDialog dialog) {
        this.delegate = delegate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.delegate.onClick(view);
        this.dialog.dismiss();
    }
}
