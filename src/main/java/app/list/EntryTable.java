package app.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Labelled int values in insertion order.
 */
public final class EntryTable {
    public final List<Entry> entries = new ArrayList<>();

    public final class Entry {
        public String label;
        public int value;
    }

    public static void add(EntryTable table, Entry entry, String label, int value) {
        entry.label = label;
        entry.value = value;
        table.entries.add(entry);
    }
}
