package app.ui.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of card_item: a root ConstraintLayout with a badge, an icon and a label.
 */
public final class CardItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView label;

    public CardItemBinding(@NonNull ConstraintLayout root, @NonNull ImageView badge, @NonNull ImageView icon,
            @NonNull TextView label) {
        this.rootLayout = root;
        this.badge = badge;
        this.icon = icon;
        this.label = label;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
