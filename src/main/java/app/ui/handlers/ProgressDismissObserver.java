/*
 * Handles a LiveData change by kind. Kind 0 parses the String value as a URI and opens it with a
 * PrintPreviewActivity's imageLoader. Any other kind ignores the value and closes a
 * SmartGettingStartFragment's progress dialog.
 */
package app.ui.handlers;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import java.util.HashSet;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrintPreviewActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;
import ui.dialog.LayoutDialogFragment;

public final class ProgressDismissObserver implements Observer {
    public final int kind;
    public final Object target;

    public ProgressDismissObserver(Object target, int kind) {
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
                Fragment fragment = ((SmartGettingStartFragment) owner).getParentFragmentManager().findFragmentByTag("dialog_progress");
                // instanceof is false for null, so a missing dialog_progress fragment, or a
                // fragment of another type, is left alone.
                if (fragment instanceof LayoutDialogFragment) {
                    ((LayoutDialogFragment) fragment).dismiss();
                    return;
                }
                return;
        }
    }
}
