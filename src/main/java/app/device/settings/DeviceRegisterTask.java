/*
 * Runnable that passes the held device to the owner's applyDeviceResult with result code 0.
 */
package app.device.settings;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

public final class DeviceRegisterTask implements Runnable {

    public final LoadingStateBinding owner;
    public final CNMLDevice device;

    public DeviceRegisterTask(LoadingStateBinding owner, CNMLDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void run() {
        owner.applyDeviceResult(device, 0);
    }
}
