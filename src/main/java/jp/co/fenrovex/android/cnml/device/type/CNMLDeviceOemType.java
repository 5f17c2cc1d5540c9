/*
 * Gives the OEM flag codes, "0" for a device that is not an OEM unit and "1" for an OEM unit; no
 * instances can be made.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * OEM本種別.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDeviceOemType
{
    /** OEM本-ではない.<br> */
    @NonNull
    public static final String FALSE;
    /** OEM本.<br> */
    @NonNull
    public static final String TRUE;

    private CNMLDeviceOemType() {}

    static
    {
        FALSE = "0";
        TRUE = "1";
    }
}
