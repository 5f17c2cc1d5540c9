/*
 * Defines the device-type codes, "0" for a device of none of the listed kinds and "1" for an IJ
 * device; the class cannot be instantiated.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * デバイスタイプ.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDeviceDeviceType
{
    /** いずれでもない.<br> */
    @NonNull
    public static final String ANY;
    /** iJデバイス.<br> */
    @NonNull
    public static final String IJ;

    private CNMLDeviceDeviceType() {}

    static
    {
        ANY = "0";
        IJ = "1";
    }
}
