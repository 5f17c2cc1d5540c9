/*
 * Supplies the options menu for the CEDECaptureTrapezoidReviseFragment it was built with. It
 * inflates one menu resource, and choosing the help item records a TapCaptureInfoButton action,
 * calls initStorage, then shows CopyHelpDialog.
 */
package app.capture;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import app.printer.notify.PrinterSettings;
import app.printer.ui.CopyHelpDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.capture.CEDECaptureTrapezoidReviseFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class CaptureMenuProvider implements MenuProvider {
    public final CEDECaptureTrapezoidReviseFragment host;

    public CaptureMenuProvider(CEDECaptureTrapezoidReviseFragment host) {
        this.host = host;
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_capture_menu_provider, menu);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.capture_menu_provider_on_menu_item_selected) {
            Fragment fragment = this.host;
            // The whole action is skipped when the fragment is not attached to an activity.
            if (fragment.getActivity() != null) {
                PrinterSettings settings = PrinterSettings.getInstance();
                settings.recordAction("TapCaptureInfoButton");
                settings.initStorage();
                CopyHelpDialog.show(fragment.getActivity());
            }
        }

        // Returns true for every item, including ones not handled above, so every selection counts
        // as consumed.
        return true;
    }
}
