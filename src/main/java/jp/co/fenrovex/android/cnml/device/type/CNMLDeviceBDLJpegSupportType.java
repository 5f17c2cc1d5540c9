/*
 * Defines the string codes for whether a device handles the JPEG format: "0" means not supported
 * and "1" means supported; no instances can be created.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * JPEG形式対応種別.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDeviceBDLJpegSupportType
{
    /** 未対応. */
    @NonNull
    public static final String NOT_SUPPORTED;
    /** 対応. */
    @NonNull
    public static final String SUPPORTED;

    private CNMLDeviceBDLJpegSupportType() {}

    static
    {
        NOT_SUPPORTED = "0";
        SUPPORTED = "1";
    }
}
