/*
 * Holds final references to a ConstraintLayout root, its BottomNavigationView and its Toolbar. The
 * constructor sets them once, and the code that inflated the layout reads them straight from the
 * fields; getRoot returns the ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class BottomNavBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final BottomNavigationView bottomNav;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Arguments are stored as given; no view is looked up or type-checked here.
     */
    public BottomNavBinding(@NonNull ConstraintLayout rootView,
            @NonNull BottomNavigationView bottomNav, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.bottomNav = bottomNav;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
