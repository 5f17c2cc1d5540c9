/*
 * Eagerly created single instance of a class with no state.
 */
package app.webarchive;

public final class SharedInstanceHolder {
    public static final SharedInstanceHolder INSTANCE = new SharedInstanceHolder();
}
