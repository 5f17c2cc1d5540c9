/*
 * Posted to the main thread to replace the message of the progress dialog. It writes to
 * progressAlertDialog, which ProgressDialogListener sets when the dialog appears, so an update
 * that runs before that, or after the field is cleared, is dropped.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 表示中のプログレスダイアログのメッセージを更新する
 */
public class UpdateProgressMessageTask implements Runnable {
    /** 呼び出し元のオブジェクト. */
    public final CNDEBleConnectingFragment owner;

    /** 設定するメッセージ情報. */
    public final String message;

    public UpdateProgressMessageTask(CNDEBleConnectingFragment receiver, String newMessage) {
        owner = receiver;
        message = newMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        CNMLACmnLog.outObjectInfo(2, this, "updateProgressMessage",
                "[GATT]message:" + message);

        if (owner.progressAlertDialog != null) {
            owner.progressAlertDialog.setMessage(message);
        }
    }
}
