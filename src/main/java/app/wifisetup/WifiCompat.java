/*
 * Thin static adapters that forward to platform calls: one registers the "collapseIcon" property
 * with a PropertyMapper and returns its id, one sets an SSID pattern on a WifiNetworkSpecifier
 * builder, and one saves a CoordinatorLayout's styleable attribute data.
 */
package app.wifisetup;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.PatternMatcher;
import android.util.AttributeSet;
import android.view.inspector.PropertyMapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class WifiCompat {

    public static int mapCollapseIcon(PropertyMapper propertyMapper, int iconResId) {
        return propertyMapper.mapObject("collapseIcon", iconResId);
    }

    public static void applySsidPattern(@NonNull WifiNetworkSpecifier.Builder builder, @NonNull PatternMatcher patternMatcher) {
        builder.setSsidPattern(patternMatcher);
    }

    public static void saveAttributeData(@NonNull CoordinatorLayout layout, @NonNull Context context, @NonNull int[] attrs, @Nullable AttributeSet attrSet, @Nullable TypedArray attributes, int defStyleAttr) {
        // The final argument 0 passes no default style resource, so only defStyleAttr is recorded
        // as the style source.
        layout.saveAttributeDataForStyleable(context, attrs, attrSet, attributes, defStyleAttr, 0);
    }
}
