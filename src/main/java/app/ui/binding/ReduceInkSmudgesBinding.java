package app.ui.binding;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The reduce-ink-smudges screen: three level rows, the close button and the toolbar.
 */
public final class ReduceInkSmudgesBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ButtonRowBinding row1;

    @NonNull
    public final ButtonRowBinding row2;

    @NonNull
    public final ButtonRowBinding row3;

    @NonNull
    public final ButtonBorderBinding buttonBorder;

    @NonNull
    public final Toolbar toolbar;

    public ReduceInkSmudgesBinding(@NonNull ConstraintLayout root, @NonNull ButtonRowBinding row1, @NonNull ButtonRowBinding row2, @NonNull ButtonRowBinding row3, @NonNull ButtonBorderBinding buttonBorder, @NonNull Toolbar toolbar) {
        this.rootView = root;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.buttonBorder = buttonBorder;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public final ConstraintLayout getRoot() {
        return rootView;
    }
}
