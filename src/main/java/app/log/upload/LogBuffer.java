/*
 * Collects values into named sections in memory and later merges them into the stored text for a
 * preference key. Every method takes the single static LOCK, so reads, buffering and flushes from
 * all instances are serialized. The add and replace methods differ only in the flag they pass to
 * ParamStrings.putParam. Values without a key are stored under the marker key key_nothing.
 */
package app.log.upload;

import app.printing.settings.PrintSettingsBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class LogBuffer {
    public static final Object LOCK = new Object();

    /**
     * Pending sections; flush empties this list once their values are written.
     */
    public final ArrayList<LogSection> sections = new ArrayList<>();

    public static String processLogText(String encodedPref, String targetKey) {
        synchronized (LOCK) {
            String val = PrintSettingsBuilder.readEncryptedFile(encodedPref);
            return ParamStrings.afterComma(ParamStrings.getParam(val, targetKey));
        }
    }

    public final void addValue(int value, String section) {
        synchronized (LOCK) {
            ParamStrings.putParam(sections, section, "key_nothing", new ParamValue(value, true), false);
        }
    }

    public final void addKeyedValue(int value, String section, String key) {
        synchronized (LOCK) {
            ParamStrings.putParam(sections, section, key, new ParamValue(value, false), false);
        }
    }

    public final void replaceValue(int value, String section) {
        synchronized (LOCK) {
            ParamStrings.putParam(sections, section, "key_nothing", new ParamValue(value, true), true);
        }
    }

    public final void replaceString(String section, String value) {
        synchronized (LOCK) {
            ParamStrings.putParam(sections, section, "key_nothing", new ParamValue(value), true);
        }
    }

    /**
     * Reads the stored text, treating null as empty, appends every pending entry through
     * ParamStrings.writeParam, writes the result back and clears the buffer. Entries under
     * key_nothing are written with a null key. Within a section they follow HashMap order, not
     * insertion order.
     */
    public final void flush(String encodedPref) {
        synchronized (LOCK) {
            String existing = PrintSettingsBuilder.readEncryptedFile(encodedPref);
            if (existing == null) existing = "";
            StringBuilder sb = new StringBuilder(existing);
            Iterator it = sections.iterator();
            while (it.hasNext()) {
                LogSection section = (LogSection) it.next();
                Iterator itEntries = section.entries.entrySet().iterator();
                while (itEntries.hasNext()) {
                    Map.Entry entry = (Map.Entry) itEntries.next();
                    if ("key_nothing".equals(entry.getKey())) {
                        ParamStrings.writeParam(sb, section.name, null, (ParamValue) entry.getValue(), section.append);
                    } else {
                        ParamStrings.writeParam(sb, section.name, (String) entry.getKey(), (ParamValue) entry.getValue(), section.append);
                    }
                }
            }
            PrintSettingsBuilder.writeEncryptedFile(encodedPref, sb.toString());
            sections.clear();
        }
    }
}
