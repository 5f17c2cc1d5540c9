package util;

import android.graphics.drawable.AnimationDrawable;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ProgressIndicator;

/**
 * Posted to a view so that an animation starts once the view is attached and drawn. Kind 1 starts
 * the current segment animation of a ProgressIndicator.
 */
public final class AnimationStarter implements Runnable {

    private final Object target;

    private final int kind;

    public AnimationStarter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            AnimationDrawable animation = ((ProgressIndicator) target).currentAnimation;
            if (animation != null) {
                animation.start();
            }
        }
    }
}
