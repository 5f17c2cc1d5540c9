/*
 * Callbacks a finder uses to report found devices and the end of a search, each with a status
 * code.
 */
package jp.co.fenrovex.android.cnml.device;

import androidx.annotation.NonNull;

public interface CNMLDeviceFinderReceiverInterface {

    void foundDevicesNotify(@NonNull CNMLDeviceFinderInterface finder, int statusCode);

    void findDeviceFinishNotify(@NonNull CNMLDeviceFinderInterface finder, int statusCode);
}
