package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;
import n7.DialogShower;

/**
 * 追加更新中のプログレスダイアログを表示します。ダイアログの表示時に、種別 2 は選択機器の
 * 印刷の追加更新を、それ以外は機器追加のためのスキャンと印刷の追加更新を始めます。
 */
public class SelectDeviceTask implements Runnable {

    private final CNDEDeviceDetailsFragment fragment;

    private final int type;

    public SelectDeviceTask(CNDEDeviceDetailsFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void run() {
        FragmentManager fm = ScreenRouter.instance.getFragmentManager();
        if (fm == null || fragment.progressDialog != null
                || fm.findFragmentByTag("SELECT_DEVICE_ADDITIONAL_UPDATING_TAG") != null) {
            return;
        }
        CNDEProgressDialog.ProgressDialogListener listener = (type == 2)
                ? fragment.new AdditionalUpdateProgressListener(null)
                : fragment.new AddDeviceUpdateProgressListener(null);
        fragment.progressDialog = CNDEProgressDialog.newInstance(listener, null,
                fragment.getString(R.string.gl_AdditionalUpdateProcessing), null,
                CNDEProgressDialog.NO_VALUE, true, false);
        DialogShower.show(fm, fragment.progressDialog, "SELECT_DEVICE_ADDITIONAL_UPDATING_TAG");
    }
}
