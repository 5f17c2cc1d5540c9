package app.settings;

import app.settinglist.SettingRow;

/** One row of the copy job settings list: its label, the value shown and which setting it is. */
public class SettingItem extends SettingRow<SettingItem.SettingItemType> {

    /** The rows in list order; the settings screens switch on it. */
    public enum SettingItemType {
        JOB_BUTTON_NAME, COPIES, COLOR_MODE, PLEX, STAPLE, MAGNIFICATION, PAPER_SELECT
    }

    public SettingItem(String name, String value, SettingItemType type) {
        super(name, value, type);
    }
}
