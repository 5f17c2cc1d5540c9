/*
 * String codes "0" to "2" for WSD scan support, where "2" is kept apart from both support and
 * none.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

public final class CNMLDeviceWSDScanSupportType {

    @NonNull
    public static final String NOT_SUPPORTED = "0";
    @NonNull
    public static final String SUPPORTED = "1";
    @NonNull
    public static final String INCOMPATIBLE_FIRM = "2";

    private CNMLDeviceWSDScanSupportType() {

    }
}
