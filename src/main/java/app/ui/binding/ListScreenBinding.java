/*
 * Holds a ConstraintLayout root, a LinearLayout content area, a RecyclerView and a nested
 * AddFunctionToolbarBinding. All are final and set once by the constructor, and getRoot returns
 * the ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ListScreenBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final AddFunctionToolbarBinding toolbarBinding;

    /**
     * The nested toolbarBinding is passed before list, unlike the order the fields are declared
     * in.
     */
    public ListScreenBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout content,
            @NonNull AddFunctionToolbarBinding toolbarBinding, @NonNull RecyclerView list) {
        this.rootView = rootView;
        this.content = content;
        this.toolbarBinding = toolbarBinding;
        this.list = list;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
