package color;

import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.google.android.material.color.MaterialColors;

/**
 * Colors taken from the view's theme.
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    /** The theme's color for the attribute; fails when the theme lacks it. */
    @ColorInt
    public static int resolveColor(@NonNull View view, @AttrRes int attr) {
        return MaterialColors.getColor(view, attr);
    }

    /** The overlay color at the given opacity laid over the background color. */
    @ColorInt
    public static int blendARGB(@FloatRange(from = 0.0, to = 1.0) float overlayAlpha,
            @ColorInt int background, @ColorInt int overlay) {
        return MaterialColors.layer(background, overlay, overlayAlpha);
    }
}
