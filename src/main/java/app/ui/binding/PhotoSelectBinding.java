package app.ui.binding;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The photo select screen: two button rows, the bordered picker button and the toolbar.
 */
public final class PhotoSelectBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ButtonRowBinding buttonRow1;

    @NonNull
    public final ButtonRowBinding buttonRow2;

    @NonNull
    public final ButtonBorderBinding border;

    @NonNull
    public final Toolbar toolbar;

    public PhotoSelectBinding(@NonNull ConstraintLayout root, @NonNull ButtonRowBinding buttonRow1, @NonNull ButtonRowBinding buttonRow2, @NonNull ButtonBorderBinding border, @NonNull Toolbar toolbar) {
        this.rootView = root;
        this.buttonRow1 = buttonRow1;
        this.buttonRow2 = buttonRow2;
        this.border = border;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public final ConstraintLayout getRoot() {
        return rootView;
    }
}
