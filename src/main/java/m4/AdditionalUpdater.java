package m4;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import capability.DeviceCapability;
import device.status.DeviceUpdateObserver;
import function.FunctionType;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * Watches a device and runs the additional update of the given functions (scan, print) through
 * DeviceUpdateObserver, then reports the device and the results to the callback.
 */
public class AdditionalUpdater implements DeviceUpdateObserver.ResultCallback {

    /** Result notice: result is the scan result, additional the print result. */
    public interface DeviceCallback {
        void onDeviceResult(AdditionalUpdater updater, CNMLDevice device, int result, int additional);
    }

    /** Result notice: status is the scan result, count the print result. */
    public interface UpdateListener {
        void onResult(AdditionalUpdater updater, CNMLDevice device, int status, int count);
    }

    public DeviceCallback callback;

    public UpdateListener listener;

    public final DeviceUpdateObserver observer;

    public AdditionalUpdater(CNMLDevice device, List functions) {
        ArrayList<DeviceCapability> types = new ArrayList<>(2);
        if (functions.contains(FunctionType.SCAN)) {
            types.add(DeviceCapability.SCAN);
        }
        if (functions.contains(FunctionType.PRINT)) {
            types.add(DeviceCapability.PRINT);
        }
        observer = new DeviceUpdateObserver(device, types);
        observer.listener = this;
    }

    /** Starts watching; a result other than 0 means no callback will come. */
    public int start() {
        return observer.startObserving();
    }

    public void cancel() {
        observer.cancel();
    }

    @Override
    public void onResult(@NonNull CNMLDevice device, int scanResult, int printResult) {
        if (callback != null) {
            callback.onDeviceResult(this, device, scanResult, printResult);
        }
        if (listener != null) {
            listener.onResult(this, device, scanResult, printResult);
        }
    }
}
