package app.settinglist;

/** One row of the send job settings list: its label, the value shown and which setting it is. */
public class SendSettingItem {

    /** The rows in list order; the settings screen switches on the ordinal. */
    public enum ItemType {
        JOB_BUTTON_NAME, DESTINATION, MAIL_SETTING, COLOR_MODE, RESOLUTION, DOCUMENT_SIZE,
        FILE_FORMAT, READ_SIDE, DOCUMENT_ORIENTATION
    }

    public final String name;
    public final String value;
    public final ItemType type;

    public SendSettingItem(String name, String value, ItemType type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
