/*
 * Holds the views of an image button layout so callers use them without id lookups: the outer
 * ConstraintLayout, the ImageButton and an inner ConstraintLayout container.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ImageButtonBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageButton buttonView;

    @NonNull
    public final ConstraintLayout containerLayout;

    public ImageButtonBinding(
        @NonNull ConstraintLayout root,
        @NonNull ImageButton button,
        @NonNull ConstraintLayout container
    ) {
        this.rootLayout = root;
        this.buttonView = button;
        this.containerLayout = container;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the outer layout passed as root, not the inner container.
        return rootLayout;
    }

}
