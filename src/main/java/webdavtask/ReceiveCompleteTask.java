package webdavtask;

import android.app.Dialog;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.webdav.CNDEWebDAVFragment;

/**
 * 受信完了の表示: the receiving dialog (SCN_005) is closed.
 */
public final class ReceiveCompleteTask implements Runnable {

    public final CNDEWebDAVFragment fragment;

    public ReceiveCompleteTask(final CNDEWebDAVFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CNDEProgressDialog dialog = fragment.receivingDialog;
        fragment.receivingDialog = null;
        if (dialog != null) {
            dialog.buttonResult = 1;
            Dialog shown = dialog.getDialog();
            if (shown != null) {
                shown.dismiss();
            }
        }
    }
}
