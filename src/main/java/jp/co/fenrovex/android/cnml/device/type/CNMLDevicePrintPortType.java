/*
 * Maps the print-port strings "0" for LPD and "1" for RAW to the native integers 0 and 1. LPD is
 * the default, and toNative falls back to it, so a null, empty or unknown string always yields 0
 * and never raises an error.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * プリントポート種別.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDevicePrintPortType
{
    private static final int INT_LPD;
    private static final int INT_RAW;

    /** LPD. */
    @NonNull
    public static final String LPD;
    /** RAW. */
    @NonNull
    public static final String RAW;

    private CNMLDevicePrintPortType() {}

    static
    {
        INT_LPD = 0;
        INT_RAW = 1;
        LPD = "0";
        RAW = "1";
    }

    /**
     * 既存形式の値を返す.
     *
     * @return 既存形式の値.
     */
    @NonNull
    public static String getDefault()
    {
        return LPD;
    }

    /**
     * 文字列形式の値を現行プリンター内部表現の値を返す.
     *
     * @param value 文字列形式の値.
     * @return プリンター内部表現の値.
     */
    public static int toNative(@Nullable final String value)
    {
        int ret;
        // Example: "1" gives 1, while "2", "" or null give 0, because equals called on the
        // constant accepts a null argument.
        if (RAW.equals(value) == true)
        {
            ret = INT_RAW;
        }
        else
        {
            ret = INT_LPD;
        }
        return ret;
    }
}
