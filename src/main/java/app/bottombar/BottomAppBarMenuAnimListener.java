/*
 * Animator listener that, when an animation finishes without being cancelled, calls i on the
 * stored BottomAppBar with the stored menu view, index and visibility flag and false.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarMenuAnimListener extends AnimatorListenerAdapter {
    /**
     * Set by onAnimationCancel. Android calls onAnimationEnd after a cancel too, so this flag is
     * the only thing that tells the two cases apart.
     */
    public boolean canceled;
    public final BottomAppBar bar;
    public final int index;
    public final ActionMenuView menuView;
    public final boolean visible;

    public BottomAppBarMenuAnimListener(BottomAppBar bottomAppBar, ActionMenuView actionMenuView, int i, boolean z) {
        this.bar = bottomAppBar;
        this.menuView = actionMenuView;
        this.index = i;
        this.visible = z;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        this.canceled = true;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        // A cancelled run returns here, so i is never called for it.
        if (this.canceled) {
            return;
        }
        BottomAppBar bottomAppBar = this.bar;
        bottomAppBar.i(this.menuView, this.index, this.visible, false);
    }
}
