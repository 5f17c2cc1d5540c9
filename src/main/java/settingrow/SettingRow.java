package settingrow;

/** One row of the scan settings list: its label, the value shown and whether it can be changed. */
public class SettingRow extends app.settinglist.SettingRow<Object> {
    public final boolean enabled;

    public SettingRow(String name, String value, boolean enabled) {
        super(name, value, null);
        this.enabled = enabled;
    }
}
