/*
 * Maps the job's two-sided original keys to display values; NONE is the one-sided entry.
 */
package app.print2;

import java.util.LinkedHashMap;

public final class ReadSizeMap extends LinkedHashMap<String, String> {

    public ReadSizeMap() {
        put("NONE", "OneSide");
        put("ORIGINAL_BOOK_TYPE", "ReadSide_LeftRight");
        put("ORIGINAL_CALENDAR_TYPE", "ReadSide_UpBottom");
    }
}
