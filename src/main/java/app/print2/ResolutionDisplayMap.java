/*
 * Maps job resolution keys to display values; equal axes shrink to one number, as DPI_300X300 to
 * 300, while unequal ones keep both, as 200_100.
 */
package app.print2;

import java.util.LinkedHashMap;

public final class ResolutionDisplayMap extends LinkedHashMap<String, String> {

    public ResolutionDisplayMap() {
        put("DPI_100X100", "100");
        put("DPI_150X150", "150");
        put("DPI_200X100", "200_100");
        put("DPI_200X200", "200");
        put("DPI_200X400", "200_400");
        put("DPI_300X300", "300");
        put("DPI_400X400", "400");
        put("DPI_600X600", "600");
    }
}
