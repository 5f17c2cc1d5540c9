/*
 * Decides whether a device, possibly null, should be kept.
 */
package jp.co.fenrovex.android.cnml.device;

import androidx.annotation.Nullable;

public interface CNMLDeviceFilterInterface {

    boolean isAvailableDevice(@Nullable CNMLDevice device);
}
