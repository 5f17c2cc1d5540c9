package app.print.model;

import androidx.annotation.NonNull;

/**
 * Wrapper for a single text string.
 */
public final class TextValue {

    public final String text;

    /**
     * Stores the string as given; null is not checked here.
     */
    public TextValue(@NonNull String str) {
        this.text = str;
    }
}
