/*
 * Mutable pair of a flag and a text label, with no behavior.
 */
package app.flags;

public final class FlagHolder {
    public boolean enabled;
    public String label;
}
