package app.itemlist;

import app.settinglist.SettingRow;

/** One row of the fax job settings list: its label, the value shown and which setting it is. */
public class LantedorResultEvent extends SettingRow<LantedorResultEvent.ItemType> {

    /** The rows in list order; the settings screen switches on it. */
    public enum ItemType {
        JOB_BUTTON_NAME, FAX_NUMBER, RESOLUTION, DOCUMENT_SIZE, READ_SIDE, SHADE_VALUE
    }

    public LantedorResultEvent(String name, String value, ItemType type) {
        super(name, value, type);
    }
}
