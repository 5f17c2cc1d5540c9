/*
 * View click handler that forwards to the MultiFieldCallback's third-button action and does
 * nothing when no callback was supplied.
 */
package app.dialog3;

import android.view.View;

public final class CItemClickListener implements View.OnClickListener {
    public final DialogFactory.MultiFieldCallback item;

    public CItemClickListener(DialogFactory.MultiFieldCallback item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        DialogFactory.MultiFieldCallback cb = this.item;
        if (cb != null) {
            cb.onThirdButton();
        }
    }
}
