/*
 * String codes for WebDAV scan support, "0" or "1"; the private constructor blocks instantiation.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

public final class CNMLDeviceWebDAVScanSupportType {

    @NonNull
    public static final String NOT_SUPPORTED = "0";
    @NonNull
    public static final String SUPPORTED = "1";

    private CNMLDeviceWebDAVScanSupportType() {

    }
}
