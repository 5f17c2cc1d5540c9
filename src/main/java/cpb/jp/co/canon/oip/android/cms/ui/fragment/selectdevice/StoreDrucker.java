package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;
import n7.DialogShower;

/**
 * Shows the progress of the additional update of the printer chosen on the auto search screen;
 * once it is shown the update starts.
 */
public class StoreDrucker implements Runnable {

    private final CNDEAutoSearchFragment fragment;

    public StoreDrucker(CNDEAutoSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentManager fm = ScreenRouter.instance.getFragmentManager();
        if (fm == null || fragment.mProgressDialog != null
                || fm.findFragmentByTag("SELECT_DEVICE_ADDITIONAL_UPDATING_TAG") != null) {
            return;
        }
        fragment.mProgressDialog = CNDEProgressDialog.newInstance(fragment.new ProgressDialogListener(),
                null, fragment.getString(R.string.gl_AdditionalUpdateProcessing), null,
                CNDEProgressDialog.NO_VALUE, true, false);
        DialogShower.show(fm, fragment.mProgressDialog, "SELECT_DEVICE_ADDITIONAL_UPDATING_TAG");
    }
}
