package topscreen;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.top.CNDETopFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * The top screen's receiver of the observed device's status: when the printer or scanner status
 * differs from the one read when observing started, the device area is shown again.
 */
public final class DeviceObserveReceiver implements CNMLDevice.ObserveReceiverInterface {
    public final CNDETopFragment fragment;
    public final int printerStatus;
    public final int scannerStatus;

    public DeviceObserveReceiver(CNDETopFragment fragment, int printerStatus, int scannerStatus) {
        this.fragment = fragment;
        this.printerStatus = printerStatus;
        this.scannerStatus = scannerStatus;
    }

    @Override
    public void observeFinishNotify(@NonNull CNMLDevice device, int printer, int scanner, int fax) {
        refreshIfChanged(printer, scanner);
    }

    @Override
    public void observeChangeNotify(@NonNull CNMLDevice device, int printer, int scanner, int fax) {
        refreshIfChanged(printer, scanner);
    }

    private void refreshIfChanged(int printer, int scanner) {
        if (printer != printerStatus || scanner != scannerStatus) {
            fragment.handler.post(new TrackingFinishRunnable(fragment));
        }
    }
}
