/*
 * Forwards a view click to the first-button method of the DialogFactory.TwoButtonCallback given at
 * construction; when that callback is null the click does nothing.
 */
package app.dialog3;

import android.view.View;

public final
class ActionClickListener implements View.OnClickListener {
    private final DialogFactory.TwoButtonCallback target;

    public ActionClickListener(DialogFactory.TwoButtonCallback target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        DialogFactory.TwoButtonCallback cb = this.target;
        if (cb != null) {
            cb.onFirstButton();
        }
    }
}
