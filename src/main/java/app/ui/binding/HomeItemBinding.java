package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of a home menu item: the arguments come in the order root, dismiss button, icon,
 * badge, divider, title, description.
 */
public final class HomeItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView dismissButton;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final View dividerView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView descriptionText;

    public HomeItemBinding(@NonNull ConstraintLayout root, @NonNull ImageView dismissButton, @NonNull ImageView icon,
            @NonNull ImageView badgeImage, @NonNull View dividerView, @NonNull TextView titleText,
            @NonNull TextView descriptionText) {
        this.rootLayout = root;
        this.dismissButton = dismissButton;
        this.icon = icon;
        this.badgeImage = badgeImage;
        this.dividerView = dividerView;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
