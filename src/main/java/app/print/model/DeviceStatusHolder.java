/*
 * Immutable wrapper for a single device status response, which may be null since the constructor
 * doesn't check it.
 */
package app.print.model;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;

/**
 * Holds a device status response.
 */
public final class DeviceStatusHolder {

    public final CLSSStatusResponseDevice device;

    public DeviceStatusHolder(CLSSStatusResponseDevice device) {
        this.device = device;
    }
}
