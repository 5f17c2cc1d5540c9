package app.settings;

/** One row of the copy job settings list: its label, the value shown and which setting it is. */
public class SettingItem {

    /** The rows in list order; the settings screens switch on it. */
    public enum SettingItemType {
        JOB_BUTTON_NAME, COPIES, COLOR_MODE, PLEX, STAPLE, MAGNIFICATION, PAPER_SELECT
    }

    public final String name;
    public final String value;
    public final SettingItemType type;

    public SettingItem(String name, String value, SettingItemType type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
