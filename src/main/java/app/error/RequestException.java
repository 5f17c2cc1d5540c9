/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package app.error;

public final class RequestException extends Exception {
    public RequestException(String str) {
        super(str);
    }
}
