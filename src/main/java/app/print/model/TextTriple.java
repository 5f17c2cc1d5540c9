/*
 * Immutable group of three text values, any of which may be null, so callers must check each slot
 * before reading its text.
 */
package app.print.model;

import androidx.annotation.Nullable;

/**
 * Holds three optional TextValue items.
 */
public final class TextTriple {

    public final TextValue first;
    public final TextValue second;
    public final TextValue third;

    public TextTriple(@Nullable TextValue textValue, @Nullable TextValue textValue2, @Nullable TextValue textValue3) {
        this.first = textValue;
        this.second = textValue2;
        this.third = textValue3;
    }
}
