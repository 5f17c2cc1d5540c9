package app.device.settings;

import android.app.Dialog;

import app.blocking.BlockKeyManager;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * <p>
 * Runnable class to update the UI with the result of the device update<br>
 * </p>
 *
 */
public final class ResultRunnable implements Runnable
{
    public final int resultCode;

    public final DeviceSearchFragment fragment;


    /** Constructor */
    public ResultRunnable(final DeviceSearchFragment fragment, int resultCode) {

        this.fragment = fragment;
        this.resultCode = resultCode;

    }

    /**
     * <p>
     * Method to update the UI with the result of the device update<br>
     * </p>
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {


        // The pending dialog is dismissed before either outcome, so it never stays over the alert.
        if (fragment.pendingDialog != null) {
            Dialog dialog = fragment.pendingDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            fragment.pendingDialog = null;
        }
        // Only result code 3 connects to the selected device and releases the block key. Every
        // other code shows the not-supported alert.
        if (resultCode == 3) {
            DeviceSearchFragment.connectDevice(fragment, fragment.selectedDevice);
            BlockKeyManager.removeBlockKey("additionalUpdating");
        } else {
            DeviceSearchFragment.showSelectDeviceAlert(fragment, R.string.str_additional_not_support_device);
        }


    }
}
