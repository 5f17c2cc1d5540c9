/*
 * LiveData observer that, on any change, closes the progress dialog and starts device tracking
 * again for the held device.
 */
package app.device.settings;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

public final class DeviceReadyObserver implements Observer {

    public final LoadingStateBinding owner;
    public final CNMLDevice device;

    public DeviceReadyObserver(LoadingStateBinding owner, CNMLDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void onChanged(Object arg) {
        final LoadingStateBinding owner = this.owner;
        owner.dismissProgress();
        owner.startTracking(device);
    }
}
