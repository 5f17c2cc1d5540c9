/*
 * Defines the byte-count handling codes: "0" means the last two byte-count items are not used and
 * "1" means they are used. getDefault returns "0", the not-used code.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * Byte数の取り扱い種別.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDeviceUseByteCountType
{
    /** Byte数の最後の2項目を未使用. */
    @NonNull
    public static final String NOT_USE;
    /** Byte数の最後の2項目を使用. */
    @NonNull
    public static final String USE;

    private CNMLDeviceUseByteCountType() {}

    static
    {
        NOT_USE = "0";
        USE = "1";
    }

    /**
     * 既存形式の値を返す.
     *
     * @return 既存形式の値.
     */
    @NonNull
    public static String getDefault()
    {
        return NOT_USE;
    }
}
