/*
 * Contract for a device search: start and stop it, set a filter, and read the devices found.
 */
package jp.co.fenrovex.android.cnml.device;

import androidx.annotation.Nullable;

import java.util.List;

public interface CNMLDeviceFinderInterface {

    @Nullable
    List<CNMLDevice> getFoundDevices();

    void setDeviceFilter(@Nullable CNMLDeviceFilterInterface filter);

    int startFindDevice();

    void stopFindDevice();
}
