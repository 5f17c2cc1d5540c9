/*
 * Holds the root ConstraintLayout and the single TextView of a one-text layout so callers reach
 * both without id lookups; getRoot returns the layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ConstraintTextBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView textView;

    public ConstraintTextBinding(@NonNull ConstraintLayout root, @NonNull TextView text) {
        // Stores the references unchecked; NonNull is not enforced at run time.
        this.rootLayout = root;
        this.textView = text;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }
}
