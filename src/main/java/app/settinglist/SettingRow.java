package app.settinglist;

/** One row of a job settings list: its label, the value shown and which setting it is. */
public class SettingRow<E> {

    public final String name;
    public final String value;
    public final E type;

    public SettingRow(String name, String value, E type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
