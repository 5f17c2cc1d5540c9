/*
 * Runs the operations for one key on an executor that is created lazily and created again whenever
 * the previous one has been shut down. The maximum concurrency fixes the kind of pool. Below 1
 * gives an unbounded cached pool, 1 gives a single thread, and more gives a fixed pool of that
 * size. Cancelling calls shutdownNow, and waiting blocks for up to 30000 ms for the executor to
 * stop. The result of the wait is not reported, so a timed-out wait looks the same as a finished
 * one.
 */
package jp.co.fenrovex.android.cnml.common.operation;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 通信オペレーションの管理を行うクラスです。
 */
class CNMLOperationQueue {
    /** タイムアウト時間(ミリ秒). */
    private static final long TIMEOUT_TIME = 30000;
    /** タイムアウト時間の単位. */
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.MILLISECONDS;

    /** オペレーション実行を行うサービス. */
    @Nullable
    private ExecutorService mService = null;
    /** キューキーを保持します. */
    @Nullable
    private final String mKey;

    /** 最後に登録した通信オペレーション. */
    @Nullable
    private Future<?> mLastOperation = null;
    /** 最大同時処理数. */
    private int mMaxConcurrentCount;

    /**
     * オペレーションキューを編成します。
     * @param key キューキー
     * @param maxCount 最大同時処理数詳細は {@link ExecutorService} を参照
     */
    public CNMLOperationQueue(@Nullable final String key, int maxCount) {
        // キューキー保存
        mKey = key;
        // 最大同時処理数設定
        mMaxConcurrentCount = maxCount;
    }

    /**
     * キューにオペレーションを登録します。
     * @param operation 登録オペレーション
     * @return 通信ステータス
     */
    @Nullable
    public Future<?> addOperation(@Nullable final CNMLOperation operation) {
        // A null operation returns before any executor is created.
        if (operation == null) {
            return null;
        }
        // 通信スレッド生成
        initService();
        ExecutorService service = mService;
        if (service != null) {
            // Only the most recent Future is kept; earlier ones are reachable only through the
            // values returned to callers.
            mLastOperation = service.submit(operation);
        }
        return mLastOperation;
    }

    /**
     * サービススレッドを初期化します。
     */
    private void initService() {
        ExecutorService service = mService;
        // Checking isShutdown lets a queue cancelled earlier accept new work on a fresh executor.
        if (service == null || service.isShutdown()) {
            CNMLACmnLog.outObjectMethod(3, this, "initService",
                    "キュー生成");
            // For example, a count of 0 or -1 gives a cached pool with no thread limit, 1 gives
            // one thread, and 4 gives a fixed pool of 4 threads.
            if (mMaxConcurrentCount < 1) {
                service = Executors.newCachedThreadPool();
            } else if (mMaxConcurrentCount == 1){
                service = Executors.newSingleThreadExecutor();
            } else {
                service = Executors.newFixedThreadPool(mMaxConcurrentCount);
            }
            mService = service;
        }
    }

    /**
     * オペレーションを中断します。
     */
    public void cancelAllOperations() {
        ExecutorService service = mService;
        if (service != null && !service.isShutdown()) {
            CNMLACmnLog.outObjectMethod(3, this, "cancelAllOperations",
                    "キューの破棄");
            // Interrupts running operations and drops queued ones that have not started.
            service.shutdownNow();
        } else {
            CNMLACmnLog.outObjectMethod(3, this, "cancelAllOperations",
                    "キューの破棄 - 未実施（破棄済み）");
        }
    }

    /**
     * キューキーを返します。
     * @return キューキー
     */
    @Nullable
    public String getKey() {
        return mKey;
    }

    /**
     * 実行中のオペレーションがすべて終了するまで待機します。
     * @throws InterruptedException 待機に失敗
     */
    public void waitCancelAllOperations() throws InterruptedException {
        ExecutorService service = mService;
        if (service != null) {
            // The boolean result is ignored, so after the timeout this returns even if operations
            // are still running.
            service.awaitTermination(TIMEOUT_TIME, TIMEOUT_UNIT);
        }
    }
}
