package settings;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The print setting keys that GeniePrintSetting and SettingsApplier keep in preferences, sorted
 * by how they are saved. The lists follow PrintSettingTable's keys and PrefsStore's secure keys.
 */
public final class SettingKeys {
    /** Printer-side account and job-mode values, restored as they were stored. */
    public static final ArrayList<String> persistentKeys = new ArrayList<>(Arrays.asList(
            "JobExecMode", "UserManagement", "JobAccountID", "JobAccountPassword",
            "UserAuthenticationPassword", "AuthenticateWhenPrint", "CheckUserWhenSecured", "UserBox"));

    /** Layout values that depend on each other and on the printer, replayed with checks. */
    public static final ArrayList<String> dependentKeys = new ArrayList<>(Arrays.asList(
            "PageSize", "ColorMode", "Duplex", "InputSlot", "Staple", "NumberUpInDocument",
            "MarginType", "Date", "Resolution", "ReversePrint", "OutputPartition", "PreviewMethod"));

    /** Per-job values recorded in SettingsApplier.overrides. */
    public static final ArrayList<String> overrideKeys = new ArrayList<>(Arrays.asList(
            "DocumentName", "Copies", "PrintRange"));

    private SettingKeys() {
    }
}
