package proximity;

/**
 * How near a BLE device is judged to be from its received signal strength, nearest first.
 */
public enum ProximityState {
    TOUCH_LIKE,
    IMMEDIATE,
    NEAR,
    FAR,
    UNKNOWN
}
