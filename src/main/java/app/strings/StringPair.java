/*
 * Immutable pair of two strings, set once in the constructor; either may be null.
 */
package app.strings;

public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
