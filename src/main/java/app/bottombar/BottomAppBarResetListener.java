/*
 * Animator listener that sets field b of its BottomAppBar to null when an animation ends; its
 * start callback is empty.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarResetListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public BottomAppBarResetListener(BottomAppBar bottomAppBar) {
        this.bar = bottomAppBar;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        BottomAppBar bottomAppBar = this.bar;
        // Android also calls onAnimationEnd after a cancel, so b is cleared whichever way the
        // animation stops.
        bottomAppBar.b = null;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
    }
}
