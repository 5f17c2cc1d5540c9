/*
 * Holds five theme attribute resource IDs for an image surface: padding, mask and frame colors,
 * corner radius and padding.
 */
package app.eula;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class ThemeAttributes {
    // 属性リソースIDの配列
    public static final int[] themeAttributeIds = {
            R.attr.imageSurfacePaddingColor, R.attr.imageSurfaceMaskColor, R.attr.imageSurfaceFrameColor, R.attr.imageSurfaceCornerRadius, R.attr.imageSurfacePadding
    };
}
