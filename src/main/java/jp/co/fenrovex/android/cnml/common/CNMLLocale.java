package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

/**
 * This class related to the region/language.
 */
public final class CNMLLocale {

    //---------------------------------------------
    // static definition.
    //---------------------------------------------
    static {
        /* load library */
        System.loadLibrary("mprint");
    }

    //---------------------------------------------
    // constant value definition
    //---------------------------------------------
    /** region(unknown) */
    public static final int DESTINATION_UNKNOWN = -1;
    /** region(Japan) */
    public static final int DESTINATION_JP      = 0;
    /** region(America) */
    public static final int DESTINATION_US      = 1;
    /** region(Euro) */
    public static final int DESTINATION_EU      = 2;


    //---------------------------------------------
    // private method definition(native)
    //---------------------------------------------
    /**
     * Execute getDestinationType(native)
     * Acquire region and return it.
     *
     * @param str_locale It is an arrival place nation information character string.
     * @return Value of region
     */
    private static native int nativeCnmlLocaleGetDestinationType(String str_locale);

    //---------------------------------------------
    // method definition
    //---------------------------------------------
    /** constructor */
    private CNMLLocale() {
    }

    /**
     * It acquires the region where a language is described.
     *
     * @param str_locale It is an arrival place nation information character string.
     * @return Value of region
     */
    public static int getDestinationType(@Nullable final String str_locale) {

        // Null is handled here so the native call never receives it. The result is then
        // DESTINATION_UNKNOWN (-1).
        if (str_locale == null) {
            return DESTINATION_UNKNOWN;
        } else {
            // The locale string is mapped to a region inside the native library loaded when the
            // class initializes. If that library is missing, first use of this class fails with
            // UnsatisfiedLinkError.
            return nativeCnmlLocaleGetDestinationType(str_locale);
        }
    }
}
