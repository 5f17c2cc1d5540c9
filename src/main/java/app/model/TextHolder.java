/*
 * Wraps one possibly-null string that is fixed at construction.
 */
package app.model;

import androidx.annotation.Nullable;

public final class TextHolder {
    @Nullable
    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
