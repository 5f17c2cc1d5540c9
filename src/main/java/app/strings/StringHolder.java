/*
 * Immutable wrapper around one string, fixed at construction; null is accepted.
 */
package app.strings;

public final class StringHolder {
    public final String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
