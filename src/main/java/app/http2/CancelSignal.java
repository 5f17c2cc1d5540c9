/*
 * Polled during uploads; interruptOperation is called just before the upload aborts with an
 * IOException.
 */
package app.http2;

public interface CancelSignal
{
    boolean isCancelled();

    // interrupted
    void interruptOperation();
}
