/*
 * Defines the registration flag codes: "0" means normal registration and "1" means registered from
 * any place, stored under the key text "IsAnyplacePrint".
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * 登録フラグ(任意の場所から).<br>
 */
@SuppressWarnings("unused")
public final class CNMLDeviceManuallyRegisterType
{
    /** 通常登録. */
    @NonNull
    public static final String FALSE;
    /** 任意の場所登録から登録. */
    @NonNull
    public static final String TRUE;

    private CNMLDeviceManuallyRegisterType() {}

    static
    {
        FALSE = "0";
        TRUE = "1";
    }
}
