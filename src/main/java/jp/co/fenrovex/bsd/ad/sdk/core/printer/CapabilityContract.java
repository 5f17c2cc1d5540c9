/*
 * Holds a single content Uri, parsed once in the static initializer.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.printer;

import android.net.Uri;

public final class CapabilityContract {
    public static final Uri capabilityUri;
    static {
        capabilityUri = Uri.parse("content://canon.ij.printer.capability.data2");
    }
}
