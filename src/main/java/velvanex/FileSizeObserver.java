/*
 * Shows a FileSizeDialog that cannot be cancelled each time the observed LiveData reports a size.
 * The size is passed as a double under "args_file_size", and the dialog is shown through the
 * parent fragment manager with tag "dialog_contents_download_confirm".
 */
package velvanex;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import java.util.HashSet;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

import ui.dialog.FileSizeDialog;

public final class FileSizeObserver implements Observer {
    public final SmartGettingStartFragment fragment;

    public FileSizeObserver(SmartGettingStartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object) {
        // The value must be non-null; unboxing a null Double throws NullPointerException.
        Double size = (Double)object;
        HashSet states = SmartGettingStartFragment.waitingStates;
        FragmentManager fragmentManager = this.fragment.getParentFragmentManager();
        double currentSize = size.doubleValue();
        FileSizeDialog dialog = new FileSizeDialog();
        // Back presses and outside touches cannot dismiss it, so the user has to answer inside the
        // dialog.
        dialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putDouble("args_file_size", currentSize);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "dialog_contents_download_confirm");
    }
}
