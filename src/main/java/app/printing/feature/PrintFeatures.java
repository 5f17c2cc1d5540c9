package app.printing.feature;

import app.printpreview2.PrintJobState;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

/**
 * Which optional print settings the current job offers.
 */
public final class PrintFeatures {

    private PrintFeatures() {
    }

    /** The current setting holds no MarginType, so the printer offers no margin choice. */
    public static boolean isMarginTypeHidden() {
        GeniePrintSetting setting = SettingsApplier.currentSetting;
        return setting == null || setting.getValue("MarginType") == null;
    }

    /** The date is stamped by the phone's layouter, so a PDF sent straight to the printer gets none. */
    public static boolean isDateAvailable() {
        return PrintJobState.instance.getPdfDirectMode() == 0;
    }
}
