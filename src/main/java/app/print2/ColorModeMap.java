/*
 * Maps each supported color mode to itself in insertion order, so index-based selection stays
 * stable.
 */
package app.print2;

import java.util.LinkedHashMap;

public final class ColorModeMap extends LinkedHashMap<String, String> {
    public ColorModeMap() {
        put("ACS_GRAY_SCALE", "ACS_GRAY_SCALE");
        put("FULL_COLOR", "FULL_COLOR");
        put("BLACK_AND_WHITE", "BLACK_AND_WHITE");
    }
}
