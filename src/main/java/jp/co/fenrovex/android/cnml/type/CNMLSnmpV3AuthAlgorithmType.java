package jp.co.fenrovex.android.cnml.type;

/**
 * SNMPv3の認証アルゴリズム.
 */
public enum CNMLSnmpV3AuthAlgorithmType {
    SHA_1(2);

    private final long mNativeValue;

    CNMLSnmpV3AuthAlgorithmType(long value) {
        this.mNativeValue = value;
    }

    public long getNativeValue() {
        return this.mNativeValue;
    }
}
