package jp.co.fenrovex.android.cnml.type;

/**
 * SNMPv3の暗号化アルゴリズム.
 */
public enum CNMLSnmpV3PrivAlgorithmType {
    AES_128(2);

    private final long mNativeValue;

    CNMLSnmpV3PrivAlgorithmType(long value) {
        this.mNativeValue = value;
    }

    public long getNativeValue() {
        return this.mNativeValue;
    }
}
