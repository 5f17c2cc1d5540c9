/*
 * Lists the engine codes as strings from "0" to "3", where "0" means none of the named engines.
 * The static block assigns them when the class loads, and the private constructor prevents
 * instances.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * エンジン種別.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDeviceEngineType
{
    /** いずれでもない.<br> */
    @NonNull
    public static final String ANY;
    /** Cobra.<br> */
    @NonNull
    public static final String COBRA;
    /** Blanca.<br> */
    @NonNull
    public static final String BLANCA;
    /** NCA-Nexus.<br> */
    @NonNull
    public static final String NCA_NEXUS;

    private CNMLDeviceEngineType() {}

    static
    {
        ANY = "0";
        COBRA = "1";
        BLANCA = "2";
        NCA_NEXUS = "3";
    }
}
