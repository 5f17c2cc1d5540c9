package app.crypto3;

import app.scansettings.ScanSettingsHolder;

/** The settings a new scan starts from: none chosen yet, so each takes the device's default. */
public final class ScanSettingsDefaults {
    public final ScanSettingsHolder choices = new ScanSettingsHolder();
}
