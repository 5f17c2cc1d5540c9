package app.settinglist;

/** One row of the send job settings list: its label, the value shown and which setting it is. */
public class SendSettingItem extends SettingRow<SendSettingItem.ItemType> {

    /** The rows in list order; the settings screen switches on the ordinal. */
    public enum ItemType {
        JOB_BUTTON_NAME, DESTINATION, MAIL_SETTING, COLOR_MODE, RESOLUTION, DOCUMENT_SIZE,
        FILE_FORMAT, READ_SIDE, DOCUMENT_ORIENTATION
    }

    public SendSettingItem(String name, String value, ItemType type) {
        super(name, value, type);
    }
}
