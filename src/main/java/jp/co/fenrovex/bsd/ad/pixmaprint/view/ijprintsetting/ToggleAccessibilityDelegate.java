/*
 * Accessibility delegate for the auto-setting row. Each time the framework populates an
 * accessibility event for the host, it runs the default population and then rewrites item.layout's
 * content description as a fixed label followed by a checked or unchecked suffix. Because the text
 * is rebuilt for every event, it follows item.isChecked without any update from the click path.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting;

import text.StringBuilderHelper;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * ユーザー補助のコンテントを取得する
 */
public final class ToggleAccessibilityDelegate extends View.AccessibilityDelegate {
    public final IJPrintSettingActivity.AutoSettingViews item;

    public ToggleAccessibilityDelegate(IJPrintSettingActivity.AutoSettingViews item) {
        this.item = item;
    }

    @Override
    public final void onPopulateAccessibilityEvent(@NonNull View host, @NonNull AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);

        final String label = MyApplication.getAppContext().getString(R.string.ijsetting_6);
        // The label is followed by one of two state strings, chosen from item.isChecked at event
        // time.
        final String message = item.isChecked
                ? StringBuilderHelper.create(label).append(MyApplication.getAppContext().getString(R.string.ijsetting_10)).toString()
                : StringBuilderHelper.create(label).append(MyApplication.getAppContext().getString(R.string.ijsetting_9)).toString();
        // Written to item.layout rather than to host.
        item.layout.setContentDescription(message);
    }
}
