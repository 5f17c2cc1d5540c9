package app.printsetting;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;

/**
 * The print setting screen that a ScanSettingsController reads its names through.
 */
public final class PrintSettingContext {
    public IJPrintSettingActivity activity;
}
