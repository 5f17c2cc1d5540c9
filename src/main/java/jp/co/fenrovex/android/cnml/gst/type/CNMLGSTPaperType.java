package jp.co.fenrovex.android.cnml.gst.type;

/**
 * 射影補正の用紙タイプ.
 */
public enum CNMLGSTPaperType {
    AUTO(0), A4(1), LETTER(2);

    private final int mNativeValue;

    CNMLGSTPaperType(final int nativeValue) {
        this.mNativeValue = nativeValue;
    }

    /**
     * @return ネイティブライブラリに渡す値
     */
    public int toNative() {
        return this.mNativeValue;
    }
}
