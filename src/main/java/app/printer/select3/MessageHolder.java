package app.printer.select3;

/**
 * Holds the cloud loader for the user-id callbacks, whose outcome is shown as a message.
 */
public class MessageHolder {
    public final BaseLoader loader;

    public MessageHolder(BaseLoader loader) {
        this.loader = loader;
    }
}
