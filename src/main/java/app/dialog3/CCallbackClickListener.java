/*
 * View click handler that forwards to the DetailCallback's third-button action and does nothing
 * when no callback was supplied.
 */
package app.dialog3;

import android.view.View;

public final class CCallbackClickListener implements View.OnClickListener {
    public final DialogFactory.DetailCallback callback;

    public CCallbackClickListener(DialogFactory.DetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        DialogFactory.DetailCallback cb = this.callback;
        if (cb != null) {
            cb.onThirdButton();
        }
    }
}
