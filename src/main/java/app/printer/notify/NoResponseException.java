/*
 * Checked exception that also keeps its message in a public field; the no-argument form uses
 * "NoResponse".
 */
package app.printer.notify;

public final class NoResponseException extends Exception {
    public final String message;

    public NoResponseException() {
        this("NoResponse");
    }

    public NoResponseException(String message) {
        super(message);
        this.message = message;
    }
}
