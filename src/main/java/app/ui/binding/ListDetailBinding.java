/*
 * Holds a ConstraintLayout root, a ListView and three TextViews (emptyView, footerView,
 * titleView). Each is final and assigned once, and getRoot returns the ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ListDetailBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final TextView footerView;

    @NonNull
    public final ListView listView;

    @NonNull
    public final TextView titleView;

    /**
     * Argument order is emptyView, listView, footerView, titleView, which differs from the field
     * order. The three TextView arguments share a type, so swapping them still compiles.
     */
    public ListDetailBinding(@NonNull ConstraintLayout rootView, @NonNull TextView emptyView,
            @NonNull ListView listView, @NonNull TextView footerView,
            @NonNull TextView titleView) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.footerView = footerView;
        this.listView = listView;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
