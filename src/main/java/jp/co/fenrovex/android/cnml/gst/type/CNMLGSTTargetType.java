package jp.co.fenrovex.android.cnml.gst.type;

/**
 * 明度補正のターゲット.
 */
public enum CNMLGSTTargetType {
    DOCUMENT(0), WHITE_BOARD_1(1), WHITE_BOARD_2(2);

    private final int mNativeValue;

    CNMLGSTTargetType(final int nativeValue) {
        this.mNativeValue = nativeValue;
    }

    /**
     * @return ネイティブライブラリに渡す値
     */
    public int toNative() {
        return this.mNativeValue;
    }
}
