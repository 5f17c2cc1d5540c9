/*
 * Defines the applet kind codes: "0" for an unknown kind, and "1" and "2" for the CMS and SFM
 * kinds; the private constructor blocks instances.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * MEAP Applet種別.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDeviceMeapAppletType
{
    /** 不明. */
    @NonNull
    public static final String UNKNOWN;
    /** CMS. */
    @NonNull
    public static final String CMS;
    /** SFM. */
    @NonNull
    public static final String SFM;

    private CNMLDeviceMeapAppletType() {}

    static
    {
        UNKNOWN = "0";
        CMS = "1";
        SFM = "2";
    }
}
