/*
 * Gives the EFI installation codes, "0" for not installed and "1" for installed; the class has no
 * usable constructor.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * EFI設置種別<br>
 */
public final class CNMLDeviceEfiType
{
    /** 未設置. */
    @NonNull
    public static final String FALSE;
    /** 設置済. */
    @NonNull
    public static final String TRUE;

    private CNMLDeviceEfiType()
    {
    }

    static
    {
        FALSE = "0";
        TRUE = "1";
    }
}
