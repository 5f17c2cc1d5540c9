/*
 * Pairs a device status response with optional extra details.
 */
package app.print.model;

import androidx.annotation.Nullable;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSDeviceInkInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusDeviceInfo;

/**
 * Groups raw device info with available details.
 */
public final class DeviceStatus {

    public final CLSSStatusResponseDevice device;
    public final DeviceDetails details;

    public DeviceStatus(@Nullable CLSSStatusResponseDevice cLSSStatusResponseDevice, @Nullable DeviceDetails deviceDetails) {
        this.device = cLSSStatusResponseDevice;
        this.details = deviceDetails;
    }

    /**
     * Concatenates with no separators each ink entry's status, then the main status, the
     * processing remain value and the current support code from the device's setup info; it reads
     * only device, which must be non-null even though the constructor allows null.
     */
    public final String toStatusString() {
        StringBuilder stringBuilder = new StringBuilder();
        CLSSStatusDeviceInfo deviceInfo = this.device;
        CLSSDeviceInkInfo[] deviceInkInfos = deviceInfo.getSetupInfo().getDeviceInkInfo();
        for (CLSSDeviceInkInfo cLSSDeviceInkInfo : deviceInkInfos) {
            stringBuilder.append(cLSSDeviceInkInfo.getStatus());
        }
        stringBuilder.append(deviceInfo.getSetupInfo().getMainStatus());
        stringBuilder.append(deviceInfo.getSetupInfo().getProcessingStatus().getProcessingRemain());
        stringBuilder.append(deviceInfo.getSetupInfo().getCurrentSupportCode());
        return stringBuilder.toString();
    }
}
