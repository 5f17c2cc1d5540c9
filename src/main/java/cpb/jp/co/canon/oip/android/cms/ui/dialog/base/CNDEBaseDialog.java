/*
 * Shared dialog-fragment base: public fields hold the button press state and result, and each
 * resume queues a text check over the dialog's window. An unfinished check is cancelled before a
 * new one is queued and again on destroy. Both lifecycle hooks skip this work until
 * AppContextHolder reports ready. addFragmentAllowingStateLoss shows the dialog through a
 * transaction that may commit after state has been saved.
 */
package cpb.jp.co.canon.oip.android.cms.ui.dialog.base;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import j8.AppContextHolder;

import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

import textcheck.TextCheckOperation;

/**
 * アプリ用基底ダイアログクラス
 */
public class CNDEBaseDialog extends DialogFragment {
    /**
     * ボタンが押されたか
     */
    public boolean buttonPressed = false;

    /**
     * ボタン押下結果
     */
    public int buttonResult = 0;

    /**
     * 初期化完了
     */
    public boolean initialized = false;

    /**
     * 一度はonResumeに来たか
     */
    public boolean hasResumed = false;

    /** テキストチェック処理 */
    public Future<?> textCheckOperation = null;

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!AppContextHolder.isReady()) {
            return;
        }

        if (textCheckOperation != null) {
            // cancel(false) stops a check that has not started but lets a running one finish; the
            // reference is dropped in every case.
            if (!textCheckOperation.isCancelled() && !textCheckOperation.isDone()) {
                textCheckOperation.cancel(false);
            }
            textCheckOperation = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        if (!AppContextHolder.isReady()) {
            return;
        }

        // Cancelling the previous resume's check keeps at most one check queued per dialog.
        if (textCheckOperation != null) {
            if (!textCheckOperation.isCancelled() && !textCheckOperation.isDone()) {
                textCheckOperation.cancel(false);
            }
            textCheckOperation = null;
        }

        Dialog dialog = getDialog();
        String title = null;
        if (dialog != null) {
            // デコールビューを取得する
            View targetView = dialog.getWindow().getDecorView();
            // The check's title comes from the TitleID argument only; a dialog titled by a plain
            // string passes null.
            int inputTitleID = getArguments().getInt("TitleID", 0);
            if (inputTitleID != 0) {
                title = getString(inputTitleID);
            }
            if (targetView != null) {
                textCheckOperation = CNMLOperationManager.addOperation("text_check", new TextCheckOperation(targetView, title, getClass().getSimpleName()));
            }
        }
    }

    /**
     * 状態の損失を許容してダイアログを追加する
     * @param manager マネージャ
     * @param tag タグ
     */
    public void addFragmentAllowingStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss avoids the exception a normal commit throws after state is
        // saved, but the add can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }
}
