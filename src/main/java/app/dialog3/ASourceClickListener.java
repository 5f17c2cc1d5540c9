/*
 * View click handler that forwards to the ThreeButtonCallback's first-button action and does
 * nothing when no callback was supplied.
 */
package app.dialog3;

import android.view.View;

public final class ASourceClickListener implements View.OnClickListener {
    public final DialogFactory.ThreeButtonCallback source;

    public ASourceClickListener(DialogFactory.ThreeButtonCallback source) {
        this.source = source;
    }

    @Override
    public void onClick(View view) {
        DialogFactory.ThreeButtonCallback source = this.source;
        if (source != null) {
            source.onFirstButton();
        }
    }
}
