package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;
import n7.DialogShower;

/**
 * 追加更新中のプログレスを表示します。表示されると追加更新を始めます。
 */
public class AdditionalUpdateStartTask implements Runnable {

    private final CNDEManualSearchFragment fragment;

    public AdditionalUpdateStartTask(CNDEManualSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentManager fm = ScreenRouter.AppStateHolder.getFragmentManager();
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
