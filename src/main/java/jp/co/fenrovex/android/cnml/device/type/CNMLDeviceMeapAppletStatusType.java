/*
 * Gives four applet status codes as strings: "0" means not installed, "1" means not visible, "2"
 * means visible, and "3" means the device does not support applets. The class cannot be
 * instantiated.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * MEAP Appletステータス種別
 */
@SuppressWarnings("unused")
public final class CNMLDeviceMeapAppletStatusType
{
    /** 未インストール. */
    @NonNull
    public static final String NOT_INSTALLED;
    /** 非表示. */
    @NonNull
    public static final String NOT_VISIBLE;
    /** 表示. */
    @NonNull
    public static final String VISIBLE;
    /** not support. */
    @NonNull
    public static final String NOT_SUPPORTED;

    private CNMLDeviceMeapAppletStatusType() {}

    static
    {
        NOT_INSTALLED = "0";
        NOT_VISIBLE = "1";
        VISIBLE = "2";
        NOT_SUPPORTED = "3";
    }
}
