package devicesearch;

import android.app.Dialog;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEManualSearchFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * 追加更新ができなかったとき、プログレスを閉じて失敗を表示します。
 */
public class ErrorDisplayTask implements Runnable {

    private final CNDEManualSearchFragment fragment;

    private final int result;

    public ErrorDisplayTask(CNDEManualSearchFragment fragment, int result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        if (fragment.mProgressDialog != null) {
            Dialog dialog = fragment.mProgressDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            fragment.mProgressDialog = null;
        }
        CNDEManualSearchFragment.showAlertDialog(fragment, "SELECT_DEVICE_ALERT001_TAG",
                R.string.gl_AdditionalUpdateFailure, R.string.gl_Ok, 0);
    }
}
