package jp.co.fenrovex.android.cnml.gst.type;

/**
 * GSTネイティブライブラリの処理結果とアプリ側の処理結果の対応.
 */
public enum CNMLGSTNativeResultType {
    SUCCESS(0, 0), INVALID_ARGUMENT(-2, 1), ERROR(-1, 2);

    private final int mNativeValue;
    private final int mJavaValue;

    CNMLGSTNativeResultType(final int nativeValue, final int javaValue) {
        this.mNativeValue = nativeValue;
        this.mJavaValue = javaValue;
    }

    /**
     * ネイティブの処理結果をアプリ側の処理結果に変換する. 未知の値はERRORとする.
     *
     * @param nativeValue ネイティブの処理結果
     * @return 0:成功, 1:引数不正, 2:失敗
     */
    public static int nativeToJava(final int nativeValue) {
        for (CNMLGSTNativeResultType type : values()) {
            if (type.mNativeValue == nativeValue) {
                return type.mJavaValue;
            }
        }
        return ERROR.mJavaValue;
    }
}
