package M0;

import android.view.View;

import com.google.android.material.color.MaterialColors;

/**
 * Theme colour helpers.
 */
public final class a_2 {
    private a_2() {
    }

    /** The colour that the view's theme gives the attribute. */
    public static int a(View view, int colorAttributeResId) {
        return MaterialColors.getColor(view, colorAttributeResId);
    }

    /** The overlay colour at the given alpha laid over the background colour. */
    public static int b(float overlayAlpha, int backgroundColor, int overlayColor) {
        return MaterialColors.layer(backgroundColor, overlayColor, overlayAlpha);
    }
}
