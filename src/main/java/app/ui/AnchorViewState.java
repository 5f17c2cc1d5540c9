package app.ui;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds the expanded state and the anchor id of a floating action button's view.
 */
public final class AnchorViewState {
    @NonNull
    public final View view;
    /**
     * Starts collapsed. An anchorId of 0 means no anchor, because no generated resource id is 0.
     */
    public boolean expanded = false;
    @IdRes
    public int anchorId = 0;

    public AnchorViewState(FloatingActionButton view) {
        this.view = view;
    }
}
