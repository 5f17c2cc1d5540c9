package app.ui;

/**
 * Exposes a boolean state of an object.
 */
public interface Selectable {
    /**
     * @return the current state.
     */
    boolean isEnabled();
}
