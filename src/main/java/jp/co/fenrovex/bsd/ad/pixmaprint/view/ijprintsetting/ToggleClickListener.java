/*
 * Click listener for the auto-setting row that flips item's checked state and then forwards the
 * click to the wrapped listener.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting;

import android.view.View;

/**
 * 自動設定のクリックリスナー
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final IJPrintSettingActivity.AutoSettingViews item;
    public final View.OnClickListener delegate;

    public ToggleClickListener(IJPrintSettingActivity.AutoSettingViews item, View.OnClickListener delegate) {
        this.item = item;
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View v) {
        // Toggled before delegating, so the delegate reads the new state.
        item.setChecked(!item.isChecked);
        delegate.onClick(v);
    }
}
