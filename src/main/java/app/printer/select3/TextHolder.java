package app.printer.select3;

/**
 * Holds the cloud loader for the logout callbacks, whose outcome is shown as text.
 */
public class TextHolder {
    public final BaseLoader loader;

    public TextHolder(BaseLoader loader) {
        this.loader = loader;
    }
}
