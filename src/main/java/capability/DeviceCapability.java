package capability;

/**
 * The functions of a device whose information DeviceUpdateObserver updates.
 */
public enum DeviceCapability {
    SCAN,
    PRINT
}
