package app.appbar;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.material.appbar.AppBarLayout;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * StateListAnimator and setStateListAnimator require API 21.
 */
@RequiresApi(21)
public final class AppBarElevationHelper {

    public static final int[] stateListAnimatorAttr = new int[] {android.R.attr.stateListAnimator};

    /**
     * Sets a state list animator on the app bar that animates its elevation between 0 and
     * {@code elevation} depending on its state.
     */
    public static void applyElevation(
            @NonNull AppBarLayout appBarLayout,
            float elevation) {
        // Both enabled states animate with this duration.
        int scrimAnimationDuration = appBarLayout.getResources().getInteger(R.integer.app_bar_elevation_anim_duration);
        // The first state set that matches wins, so the specific set is added before the plain
        // enabled one, and the empty set goes last as the catch-all.
        StateListAnimator stateListAnimator = new StateListAnimator();
        // Enabled, with the first custom state set and the second one not set: no elevation
        stateListAnimator.addState(
                new int[] {
                        android.R.attr.enabled,
                        R.attr.state_liftable,
                        -R.attr.state_lifted
                },
                ObjectAnimator.ofFloat(appBarLayout, "elevation", new float[]{0.0f})
                        .setDuration(scrimAnimationDuration));
        // Any other enabled state: full elevation
        stateListAnimator.addState(
                new int[] {android.R.attr.enabled},
                ObjectAnimator.ofFloat(appBarLayout, "elevation", new float[]{elevation})
                        .setDuration(scrimAnimationDuration));
        // Disabled: no elevation, without animation
        stateListAnimator.addState(
                new int[0],
                ObjectAnimator.ofFloat(appBarLayout, "elevation", new float[] {0.0f}).setDuration(0));

        // Replaces any state list animator already set, so elevation follows the view state from
        // now on.
        appBarLayout.setStateListAnimator(stateListAnimator);

    }


}
