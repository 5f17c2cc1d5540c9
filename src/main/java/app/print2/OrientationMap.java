/*
 * Maps the job's image-direction keys to their display values.
 */
package app.print2;

import java.util.LinkedHashMap;

public final class OrientationMap extends LinkedHashMap<String, String> {

    public OrientationMap() {
        put("AUTO", "Auto");
        put("VIRTICAL", "Virtical");
    }
}
