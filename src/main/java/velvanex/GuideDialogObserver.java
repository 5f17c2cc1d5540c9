/*
 * On each guide event, closes the fragment's open dialogs, shows a ConfirmDialogFragment tagged
 * "dialog_velvanex_guide" and attaches a fresh SwitchingObserver to the toolbar view model's
 * confirmEvent. This observer keeps the SwitchingObserver it added so it can detach it on the next
 * event.
 */
package velvanex;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.ui.handlers.SwitchingObserver;

import java.util.HashSet;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

import ui.dialog.ConfirmDialogFragment;

public final class GuideDialogObserver implements Observer {
    public final SmartGettingStartFragment fragment;
    private SwitchingObserver switchingObserver;

    public GuideDialogObserver(SmartGettingStartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object) {
        Void value = (Void)object;
        HashSet states = SmartGettingStartFragment.waitingStates;
        SmartGettingStartFragment fragment = this.fragment;
        // Existing dialogs are dismissed before the guide is shown.
        fragment.dismissDialogs();
        FragmentManager fragmentManager = fragment.getParentFragmentManager();
        new ConfirmDialogFragment().show(fragmentManager, "dialog_velvanex_guide");
        // The previous observer is replaced so only one handles the confirm event.
        if (switchingObserver != null) {
            fragment.toolbarViewModel.confirmEvent.removeObserver(switchingObserver);
        }
        switchingObserver = new SwitchingObserver(fragment, 1);
        // Observing with the view lifecycle owner detaches the SwitchingObserver automatically
        // when the fragment's view is destroyed.
        fragment.toolbarViewModel.confirmEvent.observe(fragment.getViewLifecycleOwner(), switchingObserver);
    }
}
