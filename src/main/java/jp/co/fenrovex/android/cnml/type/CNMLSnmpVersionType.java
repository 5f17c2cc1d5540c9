package jp.co.fenrovex.android.cnml.type;

/**
 * SNMPバージョン.
 */
public enum CNMLSnmpVersionType {
    SNMP_V1(1), SNMP_V3(3);

    private final long mNativeValue;

    CNMLSnmpVersionType(long value) {
        this.mNativeValue = value;
    }

    public long getNativeValue() {
        return this.mNativeValue;
    }
}
