/*
 * Maps fax resolution keys to display values; each key maps to itself, so the reverse lookup in
 * applyChanges returns the same string.
 */
package app.print2;

import java.util.LinkedHashMap;

public final class ResolutionMap extends LinkedHashMap<String, String> {
    public ResolutionMap() {
        this.put("DPI_200X100", "DPI_200X100");
        this.put("DPI_200X200", "DPI_200X200");
        this.put("DPI_200X400", "DPI_200X400");
        this.put("DPI_400X400", "DPI_400X400");
    }
}
