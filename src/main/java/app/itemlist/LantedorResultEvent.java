package app.itemlist;

/** One row of the fax job settings list: its label, the value shown and which setting it is. */
public class LantedorResultEvent {

    /** The rows in list order; the settings screen switches on it. */
    public enum ItemType {
        JOB_BUTTON_NAME, FAX_NUMBER, RESOLUTION, DOCUMENT_SIZE, READ_SIDE, SHADE_VALUE
    }

    public final String name;
    public final String value;
    public final ItemType type;

    public LantedorResultEvent(String name, String value, ItemType type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
