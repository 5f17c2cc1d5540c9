/*
 * Holds direct references to the views of a check box row, so callers reach them without looking
 * them up by id. The row is a constraint root holding a check box, two icons, a divider and two
 * lines of text.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CheckBoxRowBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final ImageView rightIcon;

    @NonNull
    public final View dividerView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    public CheckBoxRowBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull CheckBox checkBox,
            @NonNull ImageView leftIcon,
            @NonNull ImageView rightIcon,
            @NonNull View dividerView,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText
    ) {
        // The constructor only stores what it is given; the NonNull annotations are lint hints,
        // and no argument is checked at run time.
        this.rootLayout = rootLayout;
        this.checkBox = checkBox;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.dividerView = dividerView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        // The root is the outer ConstraintLayout passed first.
        return rootLayout;
    }

}
