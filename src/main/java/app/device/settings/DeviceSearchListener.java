/*
 * Receives device update results from the observer and hands each one to the fragment's UI
 * handler, wrapped in a DeviceUpdateRunnable, so that dialog dismissal, alerts and connection all
 * run on the UI thread.
 */
package app.device.settings;

import device.status.DeviceUpdateObserver;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * <p>
 * リスナー
 * </p>
 */
public final class DeviceSearchListener implements DeviceUpdateObserver.ResultCallback {

    public final DeviceSearchFragment fragment;

    public DeviceSearchListener(DeviceSearchFragment deviceSearchFragment) {
        this.fragment = deviceSearchFragment;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * DeviceUpdateObserver.ResultCallback#onResult(jp.co.fenrovex.android.cnml.device.CNMLDevice, int, int)
     */
    @Override
    public void onResult(final CNMLDevice device, final int mode, final int type) {

        // UIにデバイスをセットする
        fragment.uiHandler.post(new DeviceUpdateRunnable(this, device, mode, type));
    }
}
