package ssid;

/**
 * The kind of SSID a printer's direct access point uses, as the printer reports it in pairing.
 */
public enum SsidType {
    FIXED_SSID,
    PERSONAL_SSID,
    RANDOM_SSID,
    UNKNOWN
}
