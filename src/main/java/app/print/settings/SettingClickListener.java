/*
 * Click handler that tags the clicked view with its setting item's key and passes the view to the
 * adapter's listener, if one is set at click time.
 */
package app.print.settings;

import android.view.View;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;

public final class SettingClickListener implements View.OnClickListener {

    public final CNMLSettingItem item;

    public final PrintSettingAdapter adapter;

    public SettingClickListener(
            PrintSettingAdapter adapter,
            CNMLSettingItem item
    ) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        CNMLACmnLog.outObjectMethod(3,
                this, "onClick", v.toString());
        // Receivers read this key from the tag to learn which setting was tapped. The view must
        // not be null, because toString is called on it above.
        v.setTag(item.getKey());
        if (this.adapter.listener != null) {
            this.adapter.listener.onClick(v);
        }
    }
}
