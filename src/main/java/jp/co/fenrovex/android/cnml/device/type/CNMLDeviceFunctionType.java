/*
 * Defines the feed function codes: "0" marks a multi-function device and "1" a single-function
 * one; the class is never instantiated.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * 1Feed単/複機能区分.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDeviceFunctionType
{
    /** 複機能.<br> */
    @NonNull
    public static final String MULTI;
    /** 単機能.<br> */
    @NonNull
    public static final String SINGLE;

    private CNMLDeviceFunctionType() {}

    static
    {
        MULTI = "0";
        SINGLE = "1";
    }
}
