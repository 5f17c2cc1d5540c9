package app.state;

import printer.Printer;

/**
 * The printer and the function (BaseActivity.COPY on the copy settings screen) that the setting
 * screens work on, set by the screen that opens them and read by CopySettingsHelper.
 */
public final class SelectionStore {
    public static Printer printer;
    public static int mode;
}
