/*
 * Immutable key and value, either of which may be null, so both need checking before use.
 */
package app.print.model;

import androidx.annotation.Nullable;

/**
 * Key-value pair of optional strings.
 */
public final class OptionPair {

    public final String key;
    public final String value;

    public OptionPair(@Nullable String str, @Nullable String str2) {
        this.key = str;
        this.value = str2;
    }
}
