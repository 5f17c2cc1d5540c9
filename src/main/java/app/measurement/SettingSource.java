package app.measurement;

/** A source that gives the current value of one setting. */
public interface SettingSource {
    Object zza();
}
