package app.integrity;

/** A source that a() reads a label from. */
public interface ScanSettingsSource {
    Object a();
}
