package app.ui.binding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A bordered button: the layout is the root and the button itself.
 */
public final class ButtonBorderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout buttonBorder;

    public ButtonBorderBinding(@NonNull LinearLayout root, @NonNull LinearLayout buttonBorder) {
        this.rootView = root;
        this.buttonBorder = buttonBorder;
    }

    @Override
    @NonNull
    public final LinearLayout getRoot() {
        return rootView;
    }
}
