/*
 * Decides on the UI thread whether a device reported by the observer can be added, then either
 * connects it or shows an alert. It first resets device tracking and dismisses any pending
 * progress dialog. It then derives support from the mode and the device's WSD and WebDAV flags,
 * and acceptance from the type.
 */
package app.device.settings;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import app.blocking.BlockKeyManager;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * <p>
 * Runnable class to update the detected device on the UI<br>
 * </p>
 *
 */
public final class DeviceUpdateRunnable implements Runnable {

    public final CNMLDevice device;

    public final DeviceSearchListener listener;

    public final int mode;

    public final int type;

    /** Constructor */
    public DeviceUpdateRunnable(final DeviceSearchListener listener, final CNMLDevice device, final int mode, final int type) {

        this.listener = listener;

        this.device = device;

        this.mode = mode;

        this.type = type;
    }

    /**
     * <p>
     * Method to update the UI with the detected device<br>
     * </p>
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        // Tracking is reset before the decision, so it happens whether the device is accepted or
        // rejected.
        DeviceSearchFragment.resetDeviceTracking(((MainActivity) listener.fragment.requireActivity()).printerRegistrar);
        DeviceSearchFragment searchFragment = listener.fragment;

        DialogFragment dialog = searchFragment.pendingDialog;

        if (dialog != null) {
            Dialog dlg = dialog.getDialog();

            if (dlg != null) {
                dlg.dismiss();
            }
            // Clearing the field lets ShowUpdatingDialogRunnable create a new dialog later, since
            // it shows one only while pendingDialog is null.
            searchFragment.pendingDialog = null;
        }

        CNMLDevice meapDevice = device;

        String wsdScanSupportType = meapDevice.getWSDScanSupportType();
        boolean isSupportDevice = false;

        // Supported when mode is 3, the WSD type is "1", or WebDAV is supported and the applet
        // status type is not "3"; for example mode 0, WSD "2" and no WebDAV gives false.
        if (mode == 3 ||
                "1".equals(wsdScanSupportType) ||
                (meapDevice.isWebDAVScanSupport() && !"3".equals(meapDevice.getMeapAppletStatusType()))) {
            isSupportDevice = true;
        }

        boolean isAdd = false;
        // Only types 0 and 3 allow adding; any other type rejects even a supported device.
        if (type == 3
                || type == 0) {
            isAdd = true;
        }

        // 非対応の機種はアラートを表示
        if (!isSupportDevice || !isAdd) {
            if (!"1".equals(wsdScanSupportType) && !meapDevice.isWebDAVScanSupport()
                    && "2".equals(wsdScanSupportType)) {
                DeviceSearchFragment.showSelectDeviceAlert(searchFragment,
                        R.string.str_additional_not_support_roundie_device);
            } else {
                DeviceSearchFragment.showSelectDeviceAlert(searchFragment,
                        R.string.str_additional_not_support_device);
            }
        } else {
            DeviceSearchFragment.connectDevice(searchFragment, meapDevice);
            // The block key is removed only on the connect path; both alert paths leave it set.
            BlockKeyManager.removeBlockKey("additionalUpdating");
        }
    }
}
