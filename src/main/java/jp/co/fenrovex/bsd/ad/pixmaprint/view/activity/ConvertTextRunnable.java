/*
 * This is the text-input counterpart of ConvertCheckRunnable. It passes the captured Editable's
 * contents to openDocument and, on success, posts startConversion to mainHandler2.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.text.Editable;

public final class ConvertTextRunnable implements Runnable {
    public final LocalFileConverterActivity activity;
    public final Editable text;

    public ConvertTextRunnable(LocalFileConverterActivity localFileConverterActivity, Editable editable) {
        this.activity = localFileConverterActivity;
        this.text = editable;
    }

    @Override
    public final void run() {
        // A null Editable is sent as an empty string, so this path never calls openDocument with
        // null, unlike the null-argument path.
        String str = this.text != null ? this.text.toString() : "";
        if (activity.openDocument(str)) {
            activity.mainHandler2.post(new Runnable() {
                @Override
                public final void run() {
                    activity.startConversion();
                }
            });
        }
    }
}
