/*
 * View click handler that calls the TwoButtonCallback's second-button action, skipping the call
 * when no callback was given at construction.
 */
package app.dialog3;

import android.view.View;

public final class ChoiceClickListener implements View.OnClickListener {
    public final DialogFactory.TwoButtonCallback callback;

    public ChoiceClickListener(DialogFactory.TwoButtonCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        DialogFactory.TwoButtonCallback callback = this.callback;
        if (callback != null) {
            callback.onSecondButton();
        }
    }
}
