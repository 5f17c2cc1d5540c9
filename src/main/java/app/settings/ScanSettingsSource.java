package app.settings;

/** A source of scan settings choices, which also makes the settings a new scan starts from. */
public interface ScanSettingsSource {
    Object createDefaults();
}
