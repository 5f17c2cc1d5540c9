/*
 * Keeps references to a row layout's views, an ImageButton, two ImageViews and a TextView under a
 * ConstraintLayout root, so code can reach each without finding it by id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ImageButtonRowBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageButton button;

    @NonNull
    public final ImageView imageOne;

    @NonNull
    public final ImageView imageTwo;

    @NonNull
    public final TextView textView;

    public ImageButtonRowBinding(
        @NonNull ConstraintLayout root,
        @NonNull ImageButton button,
        @NonNull ImageView one,
        @NonNull ImageView two,
        @NonNull TextView text
    ) {
        // Arguments are stored by position: the first ImageView becomes imageOne and the second
        // imageTwo, and swapping them would compile silently.
        this.rootLayout = root;
        this.button = button;
        this.imageOne = one;
        this.imageTwo = two;
        this.textView = text;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

}
