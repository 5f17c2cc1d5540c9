/*
 * Wraps one mutable boolean so holders can share and flip it.
 */
package app.network;

public final class FlagHolder {
    public boolean enabled;
}
