/*
 * Click handler that tags the clicked view with its stored list position, boxed as an Integer, and
 * then passes the view to the owner's listener, if one is set.
 */
package app.print.settings;

import android.view.View;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class IndexClickListener implements View.OnClickListener {

    public final int position;

    public final PageSizeMarginAdapter owner;

    public IndexClickListener(
            PageSizeMarginAdapter owner,
            final int position
    ) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored, so neither logging nor forwarding happens.
        if (v != null) {
            CNMLACmnLog.outObjectMethod(3,
                    this, "onClick", v.toString());
            v.setTag(Integer.valueOf(position));
            if (this.owner.listener != null) {
                this.owner.listener.onClick(v);
            }
        }
    }
}
