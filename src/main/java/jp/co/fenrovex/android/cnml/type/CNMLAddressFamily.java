package jp.co.fenrovex.android.cnml.type;

/**
 * アドレスファミリ.
 */
public enum CNMLAddressFamily {
    UNSPECIFIED(0), IPV4(1), IPV6(2);

    private final long mNativeValue;

    CNMLAddressFamily(long value) {
        this.mNativeValue = value;
    }

    public long getNativeValue() {
        return this.mNativeValue;
    }
}
