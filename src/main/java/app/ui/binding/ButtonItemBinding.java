package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of button_item: a root FrameLayout holding one button text view.
 */
public final class ButtonItemBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootLayout;

    @NonNull
    public final TextView button;

    public ButtonItemBinding(@NonNull FrameLayout root, @NonNull TextView button) {
        this.rootLayout = root;
        this.button = button;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }
}
