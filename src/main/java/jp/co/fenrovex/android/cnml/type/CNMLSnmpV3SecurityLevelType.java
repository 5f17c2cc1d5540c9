package jp.co.fenrovex.android.cnml.type;

/**
 * SNMPv3のセキュリティレベル.
 */
public enum CNMLSnmpV3SecurityLevelType {
    AUTH_PRIV(3);

    private final long mNativeValue;

    CNMLSnmpV3SecurityLevelType(long value) {
        this.mNativeValue = value;
    }

    public long getNativeValue() {
        return this.mNativeValue;
    }
}
