package app.ui.binding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A button row: the row layout is the root and the button itself.
 */
public final class ButtonRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout commonSettingButton2Border;

    public ButtonRowBinding(@NonNull LinearLayout root, @NonNull LinearLayout commonSettingButton2Border) {
        this.rootView = root;
        this.commonSettingButton2Border = commonSettingButton2Border;
    }

    @Override
    @NonNull
    public final LinearLayout getRoot() {
        return rootView;
    }
}
