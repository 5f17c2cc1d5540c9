package jobcommand;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * Starts a Fenvoria session on the device that passed the availability check.
 */
public final class SylphStartCommand {
    public final CNMLDevice device;

    public SylphStartCommand(CNMLDevice device) {
        this.device = device;
    }
}
