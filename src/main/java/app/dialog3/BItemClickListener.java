/*
 * View click handler that forwards to the MultiFieldCallback's second-button action and does
 * nothing when no callback was supplied.
 */
package app.dialog3;

import android.view.View;

public final class BItemClickListener implements View.OnClickListener {
    public final DialogFactory.MultiFieldCallback item;

    public BItemClickListener(DialogFactory.MultiFieldCallback item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        DialogFactory.MultiFieldCallback item = this.item;
        if (item != null) {
            item.onSecondButton();
        }
    }
}
