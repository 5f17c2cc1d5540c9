/*
 * Holds a final ProvideAddressFragment reference, passed in at construction, and can be scheduled
 * wherever a Runnable is expected.
 */
package app.provideaddress;

public final class ReferenceRunnable implements Runnable {
    public final ProvideAddressFragment owner;

    public ReferenceRunnable(ProvideAddressFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void run() {
        // Nothing to do.
    }
}
