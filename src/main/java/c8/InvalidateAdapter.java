package c8;

import android.app.Dialog;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEAutoSearchFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * The additional update of the chosen printer failed: closes the progress, redraws the list and
 * shows the failure.
 */
public class InvalidateAdapter implements Runnable {

    private final CNDEAutoSearchFragment fragment;

    private final int result;

    public InvalidateAdapter(CNDEAutoSearchFragment fragment, int result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        CNMLACmnLog.outObjectInfo(2, this, "run", "result:" + result);
        Dialog dialog = fragment.mProgressDialog == null ? null : fragment.mProgressDialog.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        fragment.mProgressDialog = null;
        if (fragment.mDeviceListAdapter != null) {
            fragment.mDeviceListAdapter.notifyDataSetChanged();
        }
        fragment.showAlertDialog("SELECT_DEVICE_ALERT001_TAG", R.string.gl_AdditionalUpdateFailure, R.string.gl_Ok, 0);
    }
}
