/*
 * Maps two-sided original types to read-side values; NONE means one-sided, and applyChanges writes
 * twoSideOriginal FALSE only for NONE.
 */
package app.print2;

import java.util.LinkedHashMap;

public final class ReadSizeMap extends LinkedHashMap<String, String> {
    public ReadSizeMap() {
        this.put("NONE", "OneSide");
        this.put("ORIGINAL_BOOK_TYPE", "ReadSide_LeftRight");
        this.put("ORIGINAL_CALENDAR_TYPE", "ReadSide_UpBottom");
    }
}
