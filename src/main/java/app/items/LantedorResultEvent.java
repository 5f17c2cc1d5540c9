package app.items;

/** One row of the fax job settings list of the screen that tells rows by the image id: its label, the value shown and which setting it is. */
public class LantedorResultEvent {

    /** The rows in list order; the settings screen switches on it. */
    public enum Kind {
        JOB_BUTTON_NAME, FAX_NUMBER, RESOLUTION, DOCUMENT_SIZE, READ_SIDE, SHADE_VALUE
    }

    public final String name;
    public final String value;
    public final Kind type;

    public LantedorResultEvent(String name, String value, Kind type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
