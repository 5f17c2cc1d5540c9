/*
 * Wires the two option buttons of the inflated ROM update layout once the dialog is shown. The
 * item2 button gets a listener that posts 2 to the view model's result, and the item3 button one
 * that posts 3; both then dismiss the fragment. A button missing from the layout is skipped
 * without error.
 */
package app.dialog3;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import app.viewmodel2.RomUpdateViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final
class DialogShowListener implements DialogInterface.OnShowListener {

    private final @NonNull InputDialogFragment fragment;
    private final @NonNull View root;
    private final @NonNull RomUpdateViewModel viewModel;

    public DialogShowListener(@NonNull InputDialogFragment fragment,
                              @NonNull View root,
                              @NonNull RomUpdateViewModel viewModel) {
        this.fragment = fragment;
        this.root = root;
        this.viewModel = viewModel;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The lookup runs in the root view passed in, which is the same view InputDialogFragment
        // set as the dialog's content.
        View item2Button = this.root.findViewById(R.id.btn_rom_update_item2);
        if (item2Button != null) {
            item2Button.setOnClickListener((View.OnClickListener)(new PostValueTwoClickListener(this.fragment, this.viewModel)));
        }

        View item3Button = this.root.findViewById(R.id.btn_rom_update_item3);
        if (item3Button != null) {
            item3Button.setOnClickListener((View.OnClickListener)(new PostValueThreeClickListener(this.fragment, this.viewModel)));
        }
    }
}
