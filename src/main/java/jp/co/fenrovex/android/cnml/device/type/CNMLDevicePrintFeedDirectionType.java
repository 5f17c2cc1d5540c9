/*
 * Defines the print feed direction codes as strings, "0" for portrait and "1" for landscape; the
 * class is never instantiated.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * プリントフィードの方向.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDevicePrintFeedDirectionType
{
    /** 縦. */
    @NonNull
    public static final String PORTRAIT;
    /** 横. */
    @NonNull
    public static final String LANDSCAPE;

    private CNMLDevicePrintFeedDirectionType() {}

    static
    {
        PORTRAIT = "0";
        LANDSCAPE = "1";
    }
}
