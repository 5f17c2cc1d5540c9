/*
 * Dialog button listener with an empty onClick, so the press adds no action.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //ボタン押下時はなにもしない
    }
}
