/*
 * One buffered section: its name, an append flag, and its entries by key, where a null key is
 * stored as key_nothing.
 */
package app.log.upload;

import java.util.HashMap;

public final class LogSection {
    public final HashMap<String, ParamValue> entries;
    public final boolean append;
    public final String name;

    public LogSection(String name, String key, ParamValue value, boolean append) {
        this.name = name;
        this.append = append;
        entries = new HashMap<>();
        entries.put(key == null ? "key_nothing" : key, value);
    }
}
