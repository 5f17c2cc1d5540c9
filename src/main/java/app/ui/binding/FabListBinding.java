/*
 * Groups a list screen's views: a ConstraintLayout root, a RecyclerView, a floating add button and
 * a nested LayoutBinding for the loading state. The constructor stores each one once, and getRoot
 * returns the ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FloatingActionButton addButton;

    @NonNull
    public final LayoutBinding loadingState;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Argument order differs from field order: loadingState comes before addButton, and
     * recyclerView comes last.
     */
    public FabListBinding(@NonNull ConstraintLayout rootView,
            @NonNull LayoutBinding loadingState, @NonNull FloatingActionButton addButton,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.loadingState = loadingState;
        this.addButton = addButton;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
