package app.fenvoria.status;

/**
 * Carries the status callback of a cloud service-list request to the listener of its retries.
 */
public final class FenvoriaStatusHolder {
    public final Object callback;

    public FenvoriaStatusHolder(Object callback) {
        this.callback = callback;
    }
}
