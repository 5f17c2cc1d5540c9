/*
 * Starts and cancels a background PrintSettingTask that reads auto print settings from a printer,
 * and holds the result code the task writes into status. start resets status to STATUS_NONE, posts
 * TASK_START_MSG to the caller's handler, then runs the task on a new thread; the task posts
 * TASK_FINISH_MSG when done. cancel interrupts that thread and sets status to STATUS_CANCEL. Both
 * methods are synchronized on the controller, so a start and a cancel cannot interleave.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import android.os.Handler;

import app.kotlin.classes.JavaClassMappings;
import app.webarchive.ConnectionRouter;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;

/**
 * プリント設定バックグラウンド処理制御クラス
 * <p>
 * プリント設定取り込みバックグラウンド処理を管理する。
 * </p>
 */
public final class PrintSettingController {

    /**
     * 取り込み終了を通知する前の待ち時間(ミリ秒)
     */
    public static final long CANCEL_WAIT_TIME = 500;

    /**
     * {@link #start}開始時、および自動設定を取り込めなかった場合に設定する値<br>
     * <br>
     * {@value}
     */
    static final int STATUS_NONE = -2;

    /**
     * プリンタと接続出来なかったことを意味する。
     */
    static final int STATUS_NO_CONNECTION = -1;

    /**
     * 自動設定処理に成功したことを意味する。
     */
    static final int STATUS_SETUP_SUCCESS = 1;

    /**
     * キャンセルされたことを表す。
     */
    static final int STATUS_CANCEL = -4;

    /**
     * ステータスがない場合を表す。
     */
    static final int STATUS_UNKNOWN = -3;


    /**
     * プリント設定取り込み開始
     */
    static final int TASK_START_MSG = 1;

    /**
     * プリント設定取り込み中表示更新
     */
    static final int TASK_CONNECTING_MSG = 3;

    /**
     * プリント設定取り込み終了
     */
    static final int TASK_FINISH_MSG = 2;

    /**
     * 自動設定取り込みステータス
     */
    public int status;

    /**
     * プリント設定取り込み用スレッド
     */
    public Thread thread;

    /**
     * プリント設定取り込み開始<br>
     * 進捗は引数で渡されたhandlerに通知される。<br>
     * 取り込みが終了すると{@link #TASK_FINISH_MSG}が送信される。
     */
    public final synchronized void start(IJPrintSettingActivity context, AutoSettingValue autoSeting,
            IjCsPrinterExtension printer, Handler handler, boolean checkConnection,
            ConnectionRouter progress, JavaClassMappings mappings) {
        status = STATUS_NONE;

        // 不正パラメータチェック
        if (printer == null) {
            // The check comes after status is reset, so a rejected call still leaves status at
            // STATUS_NONE.
            throw new IllegalArgumentException("parameter error");
        }

        // プリント設定取り込み開始を通知
        handler.sendEmptyMessage(TASK_START_MSG);

        context.getApplicationContext();

        // The thread reference is kept so that cancel can interrupt it.
        thread = new Thread(new PrintSettingTask(this, printer,
                checkConnection, progress, context, mappings, handler, autoSeting));
        thread.start();
    }

    /**
     * バックグラウンドタスクのキャンセル
     */
    public final synchronized void cancel() {
        Thread t = thread;
        // Nothing happens when no task was started or when cancel already ran.
        if (t == null) {
            return;
        }

        status = STATUS_CANCEL;
        // The interrupt lets the task see the cancel at its next isInterrupted check and cuts
        // short its sleeps and waits.
        t.interrupt();

        // Clearing the field makes a repeated cancel a no-op.
        thread = null;
    }
}
