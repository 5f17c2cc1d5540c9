/*
 * Callback tied to IJPrintSettingActivity: noOp clears the check on the activity's
 * autoSettingItem, and unsupported turns auto setting off through disableAutoSetting; the
 * constructor hands 3 to TimeSource.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting;

import timeouts.TimeSource;

/**
 * 印刷設定のコールバック対応
 */
public final class PrintSettingCallback extends TimeSource {
    public final IJPrintSettingActivity activity;

    public PrintSettingCallback(IJPrintSettingActivity activity) {
        super(3);
        this.activity = activity;
    }

    @Override
    public final void noOp() {
        activity.autoSettingItem.setChecked(false);
    }

    @Override
    public final void unsupported() {
        activity.disableAutoSetting();
    }
}
