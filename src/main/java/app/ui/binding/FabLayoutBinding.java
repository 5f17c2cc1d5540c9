package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * View binding for a layout with a floating action button, an icon, a label, a badge and an
 * included printer pager.
 */
public final class FabLayoutBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final FloatingActionButton fabButton;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView labelView;

    @NonNull
    public final ImageView badgeView;

    /**
     * The binding of the included pager layout; getRoot never returns it.
     */
    @NonNull
    public final TabPagerBinding includedLayout;

    /**
     * Arguments are stored in the order given; none may be null.
     */
    public FabLayoutBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull FloatingActionButton fabButton,
            @NonNull ConstraintLayout contentLayout,
            @NonNull ImageView iconView,
            @NonNull TextView labelView,
            @NonNull ImageView badgeView,
            @NonNull TabPagerBinding includedLayout
    ) {
        this.rootLayout = rootLayout;
        this.fabButton = fabButton;
        this.contentLayout = contentLayout;
        this.iconView = iconView;
        this.labelView = labelView;
        this.badgeView = badgeView;
        this.includedLayout = includedLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns rootLayout, not contentLayout.
        return rootLayout;
    }

}
