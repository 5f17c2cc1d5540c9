/*
 * Handles a LiveData change by kind. Kind 0 parses the String value as a URI and opens it with a
 * PrintPreviewActivity's imageLoader. Any other kind ignores the value and, for a
 * SmartGettingStartFragment, replaces its dialogs with a progress dialog.
 */
package app.ui.handlers;

import android.net.Uri;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import java.util.HashSet;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrintPreviewActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;
import ui.dialog.LayoutDialogFragment;

public final class ProgressDialogObserver implements Observer {
    public final int kind;
    public final Object target;

    public ProgressDialogObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        Object owner = this.target;
        switch (this.kind) {
            case 0:
                String str = (String) value;
                ((PrintPreviewActivity) owner).imageLoader.open(Uri.parse(str));
                return;
            default:
                HashSet hashSet = SmartGettingStartFragment.waitingStates;
                SmartGettingStartFragment smartGettingStartFragment = (SmartGettingStartFragment) owner;
                // Other dialogs are closed through dismissDialogs before the progress dialog
                // opens.
                smartGettingStartFragment.dismissDialogs();
                FragmentManager parentFragmentManager = smartGettingStartFragment.getParentFragmentManager();
                // ProgressDismissObserver looks up the tag dialog_progress in the parent fragment
                // manager to close this dialog.
                new LayoutDialogFragment().show(parentFragmentManager, "dialog_progress");
                return;
        }
    }
}
