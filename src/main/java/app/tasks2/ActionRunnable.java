/*
 * Runs one of two UI actions chosen by kind. Kind 0 treats target as a TaskFragment and dismisses
 * its progress dialog if one is showing. Kind 2 treats target as a PrintStatusController and shows
 * a fixed print status message. Any other kind does nothing.
 */
package app.tasks2;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import app.printpreview2.PrintStatusController;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;


/**
 * ActionRunnableのrun処理
 */

public final class ActionRunnable implements Runnable {

    /**
     * 0 dismisses a dialog, 2 shows a print status message; target must match the kind.
     */
    public final int kind;

    /**
     * The cast in run depends on kind, so a mismatched target throws ClassCastException.
     */
    public final Object target;
    /**
     * コンストラクタ
     * @param arg 親のインスタンス
     * @param tag 引数識別タグ
     */
    public ActionRunnable(Object arg, int tag) {
        kind = tag;
        target = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            // dismissDialogOnUiThread
                DialogFragment df = ((TaskFragment)target).progressDialog;
                // Both the fragment and its Dialog may be null if not yet shown or already gone;
                // each is checked before dismiss.
                if (df != null) {
                    Dialog dialog = df.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
            case 2:
                ((PrintStatusController)target).showMessageRes(
                        R.string.string_PRT_005_CONTENT_001,
                        true);
                break;
        }
    }
}
