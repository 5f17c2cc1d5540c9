package app.items;

import app.settinglist.SettingRow;

/** One row of the fax job settings list of the screen that tells rows by the image id: its label, the value shown and which setting it is. */
public class LantedorResultEvent extends SettingRow<LantedorResultEvent.Kind> {

    /** The rows in list order; the settings screen switches on it. */
    public enum Kind {
        JOB_BUTTON_NAME, FAX_NUMBER, RESOLUTION, DOCUMENT_SIZE, READ_SIDE, SHADE_VALUE
    }

    public LantedorResultEvent(String name, String value, Kind type) {
        super(name, value, type);
    }
}
