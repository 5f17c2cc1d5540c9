package c8;

import android.app.Dialog;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEAutoSearchFragment;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import l7.ScreenRouter;
import m4.AdditionalUpdater;

/**
 * Hears the additional update of the printer chosen on the auto search screen: an update done (0)
 * or not needed (3) registers the printer and returns to printer selection; else the failure is
 * shown through InvalidateAdapter.
 */
public class AdditionalUpdateListener implements AdditionalUpdater.UpdateListener {

    private final CNDEAutoSearchFragment fragment;

    public AdditionalUpdateListener(CNDEAutoSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(AdditionalUpdater updater, final CNMLDevice device, int scanResult, int printResult) {
        updater.listener = null;
        boolean updated = scanResult == 0 || scanResult == 3 || printResult == 0 || printResult == 3;
        if (!updated) {
            AppContextHolder.additionalDevice = device;
            fragment.mHandler.post(new InvalidateAdapter(fragment, printResult));
            return;
        }
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = fragment.mProgressDialog == null ? null : fragment.mProgressDialog.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                fragment.mProgressDialog = null;
                AppContextHolder.registerDevice(device);
                fragment.switchFragment(ScreenRouter.ScreenType.DTC001_SELECT_DEVICE);
            }
        });
    }
}
