/*
 * Static wrappers for API 29 platform calls: mapping the trackTintMode property in a view
 * inspector, creating a Wi-Fi network specifier builder, and setting a render node's Z rotation.
 */
package app.printer3;

import android.graphics.RenderNode;
import android.net.wifi.WifiNetworkSpecifier;
import android.view.inspector.PropertyMapper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(29)
public final class ApiCompatUtils {
    public static int mapTrackTintMode(PropertyMapper propertyMapper, int i) {
        // Returns the id that the mapper assigns to trackTintMode under attribute id i.
        return propertyMapper.mapObject("trackTintMode", i);
    }

    @NonNull
    public static WifiNetworkSpecifier.Builder newWifiSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }

    public static void doNothing() {}

    public static void rotateNode(@NonNull RenderNode renderNode, float f) {
        renderNode.setRotationZ(f);
    }
}
