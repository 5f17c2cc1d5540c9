/*
 * Receives device-tracking results from the device manager and feeds them back to the owner
 * screen. A finished search either reports an error or posts the result to the main handler. When
 * nothing was found, it hands off to not-found handling during registration and restarts tracking
 * otherwise. Each tracked device whose MAC matches the shared current device replaces it before
 * the owner is refreshed through the given handler.
 */
package app.device.settings;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.analytics.AnalyticsLogger;
import app.dialog.InputDialogTag;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

public final class DeviceTrackingReceiver2 implements CNMLDeviceManager.TrackingReceiverInterface {

    public final LoadingStateBinding owner;
    public final Handler handler;
    public final boolean isRegistration;
    public final CNMLDevice device;

    public DeviceTrackingReceiver2(LoadingStateBinding owner, Handler handler, boolean isRegistration, CNMLDevice device) {
        this.owner = owner;
        this.handler = handler;
        this.isRegistration = isRegistration;
        this.device = device;
    }

    @Override
    public final void deviceTrackingFinishNotify(
            @Nullable CNMLDeviceManager manager, int resultCode, @Nullable List<CNMLDevice> list) {
        CNMLACmnLog.outObjectInfo(2, this,
                "deviceTrackingFinishNotify", "resultCode = " + resultCode);
        final LoadingStateBinding owner = this.owner;
        // Progress is closed first on every outcome, errors included.
        owner.dismissProgress();
        // A failed search shows an alert only during registration; otherwise it ends silently.
        if (resultCode != 0) {
            if (isRegistration) {
                AnalyticsLogger.logEventWithResult("ikkyu_registration_fail", "resolve_ip");
                // ipアドレスを取得できませんでした。
                owner.showAlertDialog(InputDialogTag.IKKYU_IP_CONNECTION_ERROR_TAG);
            }
            return;
        }
        // 1 when the search returned devices and 0 for a null or empty list; e.g. an empty list
        // with resultCode 0 posts 0.
        final int result = !CNMLJCmnUtil.isEmpty(list) ? 1 : 0;
        owner.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                owner.applyDeviceResult(device, result);
            }
        });
        if (CNMLJCmnUtil.isEmpty(list)) {
            if (isRegistration) {
                owner.handleDeviceNotFound();
            } else {
                // Outside registration an empty search drops the update receiver, cancels the
                // pending update and starts tracking again.
                final CNMLDevice device = this.device;
                device.setUpdateReceiver(null);
                device.cancelUpdate();
                owner.startTracking(device);
            }
        }
    }

    @Override
    public final void deviceTrackingNotify(@Nullable CNMLDeviceManager cnmlDeviceManager, @NonNull CNMLDevice ikkyuDevice) {
        CNMLACmnLog.outObjectInfo(2, this, "deviceTrackingNotify", ikkyuDevice.getDeviceName());

        String newMac = ikkyuDevice.getMacAddress();
        if (newMac != null
                && newMac.equals(ConfigIntSupplier.sCurrentDevice.getMacAddress())) {
            ConfigIntSupplier.sCurrentDevice = ikkyuDevice;
        }

        final LoadingStateBinding owner = this.owner;
        final Runnable linkButtonSetter = new Runnable() {
            @Override
            public final void run() {
                // Reads sCurrentDevice when the runnable runs, not when it is posted, so it sees
                // any later replacement.
                owner.applyDeviceResult(ConfigIntSupplier.sCurrentDevice, 0);
            }
        };
        handler.post(linkButtonSetter);
    }
}
