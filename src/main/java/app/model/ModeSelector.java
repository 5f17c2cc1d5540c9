/*
 * Collapses two flags into one code: 1 when enabled, otherwise 2 when inEditor is set, otherwise
 * 0.
 */
package app.model;

public final class ModeSelector {
    public final int mode;

    public ModeSelector(boolean enabled, boolean inEditor) {
        mode = enabled ? 1 : inEditor ? 2 : 0;
    }
}
