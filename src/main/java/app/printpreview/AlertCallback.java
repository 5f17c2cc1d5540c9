/*
 * Handles the buttons of an alert dialog in the print preview. Button 1 reopens the PDF password
 * prompt, button 2 goes back, and any other result clears the clicked flag.
 */
package app.printpreview;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

public final class AlertCallback extends PrintPreviewFragment.NoOpDialogListener {
    public final PrintPreviewFragment owner;
    public final FragmentActivity activity;

    public AlertCallback(PrintPreviewFragment printPreviewFragment, FragmentActivity act) {
        this.owner = printPreviewFragment;
        this.activity = act;
    }

    @Override
    public final void onShown(String tag, AlertDialog alertDialog) {
    }

    @Override
    public final void onDismissed(int btn, String tag) {
        if(btn == 1) {
            // The result of showPdfPasswordDialog is passed straight to applyClickedFlag, so the
            // flag depends on what that call returns.
            PrintPreviewFragment.applyClickedFlag(owner, owner.showPdfPasswordDialog(activity));
        } else if(btn == 2) {
            PrintPreviewFragment.markClicked(owner);
            owner.handleBack();
        } else {
            PrintPreviewFragment.unmarkClicked(owner);
        }
    }

}
