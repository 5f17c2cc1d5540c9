package device;

/** Type of SettingsApplier.definitions; no member of it is read yet. */
public final class DeviceDefinitions {
}
