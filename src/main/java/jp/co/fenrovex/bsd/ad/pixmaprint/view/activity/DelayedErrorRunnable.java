package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

/**
 * Runnable that posts the error message after a delay - for API level 30 and below
 */
public final class DelayedErrorRunnable implements Runnable {

    /**
     * the Activity
     */
    public final RestoreNetworkStateSelectPrinterActivity activity;

    /**
     * the text appended to the error message
     */
    public final String message;

    /**
     * Constructor
     * @param activity the Activity
     * @param message the text appended to the error message
     */
    public DelayedErrorRunnable(RestoreNetworkStateSelectPrinterActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            // Runs on its own thread, so the one-second sleep never blocks the main thread.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            // the message is posted anyway
        }
        // The handler was created with the activity, so the message is shown on the main thread.
        activity.handler.post(new ErrorToastRunnable(this));
    }
}
