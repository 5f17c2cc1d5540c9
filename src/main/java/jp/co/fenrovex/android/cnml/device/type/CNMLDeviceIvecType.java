/*
 * Gives the RGB colour support codes, "0" for no colour support and "1" for colour support; no
 * instances can be made.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * RGBカラー対応種別.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDeviceIvecType
{
    /** カラー非対応. */
    @NonNull
    public static final String FALSE;
    /** カラー対応. */
    @NonNull
    public static final String TRUE;

    private CNMLDeviceIvecType() {}

    static
    {
        FALSE = "0";
        TRUE = "1";
    }
}
