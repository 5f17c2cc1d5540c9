/*
 * Animator listener that keeps one BottomAppBar reference and overrides only the start callback,
 * leaving end, cancel and repeat to the adapter's empty defaults.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarStubListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public BottomAppBarStubListener(BottomAppBar bottomAppBar) {
        this.bar = bottomAppBar;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        throw null;
    }
}
