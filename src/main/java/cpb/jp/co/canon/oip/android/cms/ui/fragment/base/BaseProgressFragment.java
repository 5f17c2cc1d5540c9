/*
 * Keeps a progress dialog in step with print/preview API callbacks, and guards the shared
 * PrintRenderManager job with a timeout timer across the fragment lifecycle. The error and failure
 * callbacks all end in dismissProgress when an error is not one
 * PrintRenderManager.isSupportedResult accepts, or when the call failed outright. onPause starts a
 * 10‑minute PrintTimeoutTimer only while the manager's preview job is running and no timer exists
 * yet. onResume stops it again. onActivityCreated and onDestroy stop it and close dialog 1 only
 * when no job is running.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import print.ui.DialogUtils;
import app.preview.PreviewSource;
import app.print.PrintRenderManager;
import app.print.PrintTimeoutTimer;

/**
 * プログレスダイアログ表示のための基底クラス.
 *
 */
public abstract class BaseProgressFragment extends BaseFragment {
    /** メインスレッドのハンドラ. */
    public final Handler mainHandler;

    /**
     * コンストラクタ.
     */
    public BaseProgressFragment() {
        super();

        // Bound to the main looper, so anything posted through it runs on the UI thread even if
        // the fragment was built on another thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Read only by dismissProgress: a subclass returning false keeps the progress dialog open, but
     * dialog 1 is still closed.
     */
    public boolean isCancelable() {
        return true;
    }

    /**
     * 各APIの実行結果の通知.
     *
     * @param action 実行されたAPI
     */
    public void onErrorResult(final int action) {
        // 結果に応じてプログレスダイアログ処理を行う
        if (action == 0) {
            // 何もしない(処理を継続する場合)
            return;
        }
        // Any nonzero action, negative values included, stops the progress.
        dismissProgress();
    }

    /**
     * エラー状態の通知.
     *
     * @param action 実行されたAPI
     * @param deviceStatus プリンタのエラー種別
     * @param errStsDetail プリンタのエラー詳細
     */
    public void onErrorStatus(final int action, final int deviceStatus, final int errStsDetail) {
        // Supported action/detail pairs leave the progress running so the job can continue; only
        // the other pairs stop it.
        if (!PrintRenderManager.isSupportedResult(action, errStsDetail)) {
            // 対応エラーコード以外は処理停止する
            dismissProgress();
        }
    }

    /**
     * プリントエラーの通知.
     *
     * @param action 実行されたAPI
     * @param deviceStatus プリンタのエラー種別
     * @param errStsDetail プリンタのエラー詳細
     * @param errStsText プリンタのエラー詳細文字列
     * @param showCnxErrDlg 接続エラーダイアログ表示可否
     */
    public void onErrorDetail(final int action, final int deviceStatus, final int errStsDetail,
            final String errStsText, final boolean showCnxErrDlg) {
        // 結果に応じてプログレスダイアログ処理を行う
        if (!PrintRenderManager.isSupportedResult(action, errStsDetail)) {
            // 対応エラーコード以外は処理停止する
            dismissProgress();
        }
        // Checked apart from the supported test, so dialog 1 can be closed even when the error is
        // supported; for an unsupported error with the flag set, closeDialog(1) runs twice, once
        // in dismissProgress.
        if (showCnxErrDlg) {
            DialogUtils.closeDialog(1, getActivity());
        }
    }

    /**
     * 各APIの進捗の通知.
     *
     * @param action 実行されたAPI
     * @param status 実行中のステータス
     * @param rpage 処理済みのページ番号
     * @param tpage 対象の総ページ数
     */
    public void onProgressUpdate(final int action, final int status, final long rpage, final long tpage) {
        // 何もしない
    }

    /**
     * 各APIの実行エラーの通知.
     *
     * @param action 実行されたAPI
     */
    public void onFailure(final int action) {
        // 異常の場合はプログレスダイアログを終了する
        dismissProgress();
    }

    /**
     * 処理を中止し、プログレスダイアログを終了する.
     */
    public final void dismissProgress() {
        if (isCancelable()) {
            // キャンセル可能なプログレスダイアログを終了する
            DialogUtils.closeProgress();
        }
        // Runs whether or not the dialog is cancelable.
        DialogUtils.closeDialog(1, getActivity());
    }

    @Override
    public boolean beforeSwitchFragment() {
        // The parent's result is ignored; this always reports true.
        super.beforeSwitchFragment();

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectInfo(3, this, "onActivityCreated", "called");

        PreviewSource job = PrintRenderManager.getInstance().previewSource;
        // ジョブが処理中でなければタイマーを止めてダイアログを閉じる
        final boolean isHold = (job == null) || !job.isRunning();
        // A missing job and a finished job are treated alike, e.g. a job that ended while the
        // fragment was in the background stops its timer here.
        if (isHold) {
            PrintRenderManager.getInstance().stopTimer();
            DialogUtils.closeDialog(1, getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectInfo(3, this, "onDestroy", "called");

        PreviewSource job = PrintRenderManager.getInstance().previewSource;
        // ジョブが処理中でなければタイマーを止めてダイアログを閉じる
        final boolean isHold = (job == null) || !job.isRunning();
        if (isHold) {
            PrintRenderManager.getInstance().stopTimer();
            DialogUtils.closeDialog(1, getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectInfo(3, this, "onPause", "called");

        // ジョブが処理中でタイマー未起動なら、10分のタイマーを開始する
        PrintRenderManager manager = PrintRenderManager.getInstance();
        PreviewSource job = manager.previewSource;
        // The timer == null test keeps repeated pauses from starting a second timer; 600000 ms is
        // 10 minutes.
        if (job != null && job.isRunning() && manager.timer == null) {
            PrintTimeoutTimer timer = new PrintTimeoutTimer(manager);
            manager.timer = timer;
            CNMLACmnLog.outObjectInfo(2, timer, "start", "Timer start");
            timer.schedule(timer.timeoutTask, 600000L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectInfo(3, this, "onResume", "called");

        // Coming back to the foreground cancels the timeout that onPause may have armed.
        PrintRenderManager.getInstance().stopTimer();
    }
}
