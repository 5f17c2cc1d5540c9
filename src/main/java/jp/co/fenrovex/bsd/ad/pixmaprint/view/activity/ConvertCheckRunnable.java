/*
 * Calls openDocument with a null argument on the running thread. Only when that returns true does
 * it post startConversion to mainHandler2, so the conversion starts on that handler's thread.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

public final class ConvertCheckRunnable implements Runnable {
    public final LocalFileConverterActivity activity;

    public ConvertCheckRunnable(LocalFileConverterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.openDocument(null)) {
            activity.mainHandler2.post(new Runnable() {
                @Override
                public final void run() {
                    activity.startConversion();
                }
            });
        }
    }
}
