package tracker;

/** Whether the print settings changed while the setting screen was open. */
public final class ChangeTracker {
    public static boolean paperChanged;
    public static boolean autoSettingChanged;
    /** Whether the copy paper size or media type was changed on the copy settings screen. */
    public static boolean changed;
}
