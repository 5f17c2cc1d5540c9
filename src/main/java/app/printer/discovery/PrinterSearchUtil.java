/*
 * Finds or confirms a printer on the network by one of two paths, chosen by
 * ArcSystemUtils.hasArcFeature. With the feature it uses PrinterSearcher or ConnectionHelper, and
 * without it PrinterSearch, CNML device tracking or the device's own updateIpAddress. The
 * reachability checks give a boolean[] and a WaitSignal to an asynchronous callback, then block
 * the calling thread until the callback signals or the timeout passes.
 */
package app.printer.discovery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;

import reconnect.ConnectionHelper;
import app.device.settings.ConfigIntSupplier;
import app.network.NetworkRouter;
import app.printer.discovery2.PrinterDeviceInfo;
import arc.network.ArcSystemUtils;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class PrinterSearchUtil {

    @Nullable
    public static PrinterDevice resolvePrinter(int refreshInterval, int timeout, String info, PrinterDevice device) throws InterruptedException {
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            return PrinterSearcher.findPrinter(device, timeout);
        } else {
            return new PrinterSearch().refreshIp(refreshInterval, info, device);
        }
    }

    /**
     * Returns true only if a callback set the shared flag before the wait ended. On the feature
     * path, an empty MAC address means no connection is attempted and false is returned.
     */
    public static boolean isDeviceReachable(@NonNull PrinterDeviceInfo device) {
        boolean found = false;
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            String identifier = device.getMacAddress();
            boolean skipCheck = CNMLJCmnUtil.isEmpty(identifier);
            if (!skipCheck) {
                final boolean[] result = {false};
                WaitSignal waitSignal = new WaitSignal();
                int connResult = ConnectionHelper.connect(device, new SearchCallback(result, waitSignal, device));
                // A non-zero result means connect did not start, so the wait is skipped and
                // result[0] is read as it stands.
                if (connResult == 0) {
                    try {
                        waitSignal.awaitSignal(20000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag for callers, and the flag value read below
                        // is used either way.
                        Thread.currentThread().interrupt();
                    }
                }
                found = result[0];
            }
        } else {
            final boolean[] result = {false};
            WaitSignal waitSignal = new WaitSignal();
            CNMLDevice cnmlDevice = device.device;
            NetworkRouter.INSTANCE.setFindInterfaceModeForDevice();

            DeviceTrackingReceiver trackingReceiver =
                    new DeviceTrackingReceiver(device, cnmlDevice, result, waitSignal);

            // When the MAC addresses match, the shared current device is swapped for the instance
            // about to be tracked, before the receiver is registered and tracking starts.
            CNMLDevice currentDevice = ConfigIntSupplier.sCurrentDevice;
            if (currentDevice != null
                    && CNMLJCmnUtil.stringEqual(cnmlDevice.getMacAddress(), currentDevice.getMacAddress())) {
                ConfigIntSupplier.sCurrentDevice = cnmlDevice;
            }

            ArrayList<CNMLDevice> deviceList = new ArrayList<>();
            deviceList.add(cnmlDevice);
            // The receiver is registered before trackingDevices runs so that the finish
            // notification reaches this call's flag and signal.
            CNMLDeviceManager.setTrackingReceiver(trackingReceiver);
            int trackResult = CNMLDeviceManager.trackingDevices(deviceList);
            if (trackResult == 0) {
                try {
                    waitSignal.awaitSignal(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            found = result[0];
        }
        return found;
    }

    @WorkerThread
    public static int applyIpAddress(int timeout, String info, PrinterDevice device) {
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            PrinterDevice result;
            try {
                result = PrinterSearcher.findPrinter(device, timeout);
            } catch (Exception e) {
                // findPrinter may throw InterruptedException without declaring it
                if (!(e instanceof InterruptedException)) {
                    throw e;
                }
                Thread.currentThread().interrupt();
                result = null;
            }
            return (result != null) ? 0 : -1;
        }
        return device.updateIpAddress(info);
    }

    /**
     * A wake-up flag shared between a waiting thread and a callback thread. Both methods
     * synchronize on the instance, so a signal raised before awaitSignal starts is still seen.
     */
    public static final class WaitSignal {
        public boolean signaled = false;

        public final synchronized void awaitSignal(long timeout) throws InterruptedException {
            long startTime = System.currentTimeMillis();
            while (!signaled) {
                if (System.currentTimeMillis() - startTime > timeout) {
                    break;
                }
                // Each wait uses the full timeout, and the elapsed check above ends the loop after
                // early wake-ups once timeout milliseconds have passed since startTime, for
                // example 20000 ms.
                wait(timeout);
            }
            // The flag is reset on exit, whether the wait was signaled or timed out, so the same
            // instance can be awaited again.
            signaled = false;
        }

        public final synchronized void signal() {
            signaled = true;
            notifyAll();
        }
    }
}
