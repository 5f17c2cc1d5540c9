/*
 * Key and value fixed at construction, plus a note that stays mutable.
 */
package app.print.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Key-value pair with an optional note.
 */
public final class PairContent {

    public final String key;
    public final String value;
    /**
     * Left null by the two-argument constructor; it isn't final, so it can be assigned later.
     */
    public String note;

    public PairContent(@NonNull String str, @NonNull String str2) {
        this.key = str;
        this.value = str2;
    }

    public PairContent(@NonNull String str, @NonNull String str2, @Nullable String str3) {
        this.key = str;
        this.value = str2;
        this.note = str3;
    }
}
