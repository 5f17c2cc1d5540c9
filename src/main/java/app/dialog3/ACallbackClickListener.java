/*
 * View click handler that forwards to the DetailCallback's first-button action and does nothing
 * when it was built with a null callback.
 */
package app.dialog3;

import android.view.View;

public final class ACallbackClickListener implements View.OnClickListener {
    public final DialogFactory.DetailCallback callback;

    public ACallbackClickListener(DialogFactory.DetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        DialogFactory.DetailCallback callback = this.callback;
        if (callback != null) {
            callback.onFirstButton();
        }
    }
}
