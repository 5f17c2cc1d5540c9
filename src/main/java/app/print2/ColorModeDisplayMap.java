/*
 * Maps each job color key to the display value that the settings screen stores and compares.
 */
package app.print2;

import java.util.LinkedHashMap;

public final class ColorModeDisplayMap extends LinkedHashMap<String, String> {

    public ColorModeDisplayMap() {
        put("ACS_GRAY_SCALE", "AutoGrayScale");
        put("FULL_COLOR", "Color");
        put("GRAY_SCALE", "GrayScale");
    }
}
