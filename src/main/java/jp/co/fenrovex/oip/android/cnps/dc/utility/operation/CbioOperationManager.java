/*
 * Runs CbioOperation tasks on one executor per type string, all held in static maps that
 * initialize creates lazily and terminate drops. addOperation finds or creates the BitmapCache for
 * a type, sizes its executor from the limit stored by setMaxConcurrentCount, and submits the task.
 * Cancelling calls cancel on a cache and may then wait for its executor, either on the caller's
 * thread or on a helper thread that afterwards notifies the listener.
 */
package jp.co.fenrovex.oip.android.cnps.dc.utility.operation;

import queue.BitmapCache;
import queue.InterruptedExceptionHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLogLevel;

/**
 * スレッド実行キューを種別ごとに管理するクラスです.
 */
public class CbioOperationManager {

    /** デフォルトの最大同時実行数 /default Max Concurrent count */
    private static final int DEFAULT_MAX_CONCURRENT_COUNT = 1;

    /** キューを保持する動作 /Hash Map */
    private static HashMap<String, BitmapCache> queueMap;

    /** Manager Listener /Manager Listener */
    private static CbioOperationManagerListener listener;

    /** 最大同時実行数 /Limit value of Thread */
    private static HashMap<String, Integer> maxConcurrentCountMap;

    /**
     * 継承禁止にするためprivateで定義.<br>
     */
    private CbioOperationManager() {
    };

    /**
     * キューに登録しスレッドを実行します.<br>
     * スレッド実行キューの初期化処理もこのメソッドをコールしたタイミングで行います.<br>
     * 本メソッドをコールする前に setMaxConcurrentCount を呼び出しておくと、キューが初期化された後に同時実行数を設定出来ます. /It registers in
     * the queue, and the thread is performed. / The initialization
     * processing of the thread execution queue is performed at the timing of
     * calling this method. / [Note] / Before this method is called, call the
     * setMaxConcurrentCount () method if the number of concurrent /
     * simultaneous processes in the thread execution queue must be limited. /
     *
     * @param operation Operation
     * @param type POST / GET / DELETE
     * @return Future
     */
    public static Future<?> addOperation(final String type, final CbioOperation operation) {
        Future<?> future;

        // Nullチェック
        if (operation == null) {
            // A null operation submits nothing and returns null before any map is created.
            return null;
        }

        // Mapが存在しなければ、ここで作成
        if (queueMap == null) {
            // After terminate, this path also resets the listener to null.
            initialize();
        }

        BitmapCache cache = queueMap.get(type);

        if (cache == null) {
            // The limit is read only when a type's cache is first created. A later
            // setMaxConcurrentCount has no effect until cancelAllOperations or forceTerminate
            // drops that cache.
            Integer limitValue = maxConcurrentCountMap.get(type);

            int limit = DEFAULT_MAX_CONCURRENT_COUNT;
            if (limitValue != null) {
                limit = limitValue;
            }

            cache = new BitmapCache();
            cache.maxConcurrentCount = limit;
            queueMap.put(type, cache);
        }

        ExecutorService executor = cache.executor;

        // A new executor is built when the type has none or its previous one is shut down, reusing
        // the cache's stored limit.
        if (executor == null || executor.isShutdown()) {
            CbioLog.outObjectMethod(CbioLogLevel.METHOD, cache, "initService", "");

            InterruptedExceptionHandler interruptHandler = new InterruptedExceptionHandler();

            // スレッド実行キューの作成
            int maxThread = cache.maxConcurrentCount;

            // A limit below 1 gives an unbounded cached pool, and exactly 1 runs tasks one at a
            // time in order. A larger value caps the threads; for example, 3 gives a fixed pool of
            // three with extra tasks queued.
            if (maxThread < DEFAULT_MAX_CONCURRENT_COUNT) {
                cache.executor = Executors.newCachedThreadPool(interruptHandler);
            } else if (maxThread == 1) {
                cache.executor = Executors.newSingleThreadExecutor(interruptHandler);
            } else {
                cache.executor = Executors.newFixedThreadPool(maxThread, interruptHandler);
            }
        }

        // Futureの取得
        future = cache.executor.submit(operation);
        // Only the latest task's future is kept on the cache.
        cache.future = future;

        return future;
    }

    /**
     * クラス内の全てのスレッドキャンセルを行います.<br>
     * 各処理は interrupt() で canceled のフラグが立つだけなので、動作中のオブジェクト側は各自あるフラグを調べてもらうのが無難です.
     * 各キャンセル処理で、インスタンスの削除を行います.
     */
    public static void cancelAllOperations() {

        CbioLog.outStaticMethod(CbioLogLevel.METHOD, CbioOperationManager.class.getName(),
                "cancelAllOperations");

        if (queueMap != null) {

            Collection<BitmapCache> collection = queueMap.values();
            for (BitmapCache cache : collection) {
                // All queues are cancelled before any wait begins, so they wind down together
                // rather than one after another.
                cache.cancel();
            }

            Collection<BitmapCache> collection2 = queueMap.values();
            for (BitmapCache cache2 : collection2) {
                waitCancelAllOperations(cache2);
            }

            // Clearing makes the next addOperation of any type build a fresh cache with the
            // current limit.
            queueMap.clear();
        }
    }

    /**
     * 指定した種別のキューのスレッドキャンセルを行います.<br>
     * 各処理は interrupt() で canceled のフラグが立つだけなので、動作中のオブジェクト側は各自あるフラグを調べてもらうのが無難です.<br>
     *
     * @param type POST / GET
     * @param waits true : 完了を待つ false : 完了を待たない
     */
    public static void cancelOperations(final String type, final boolean waits) {

        CbioLog.outStaticMethod(CbioLogLevel.METHOD, CbioOperationManager.class.getName(),
                "cancelOperations");

        if (queueMap != null) {
            final BitmapCache cache = queueMap.get(type);

            if (cache != null) {
                cache.cancel();

                if (waits) {
                    waitCancelAllOperations(cache);
                } else {
                    // With no listener and no waiting, the cancel is issued and nothing waits or
                    // reports completion.
                    if (listener != null) {
                        // 終了待ちを別スレッドで行い、完了後にリスナーへ通知
                        Thread mWaitThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                waitCancelAllOperations(cache);
                                // The listener is read again because setManagerListener may have
                                // replaced or cleared it during the wait.
                                if (listener != null) {
                                    listener.operationCanceledNotify();
                                }
                            }
                        });
                        mWaitThread.start();
                    }
                }
            }
        }
    }

    /**
     * 対象のスレッドを終了させる
     * @param type POST / GET / DELETE
     */
    public static void forceTerminate(final String type) {

        CbioLog.outStaticMethod(CbioLogLevel.METHOD, CbioOperationManager.class.getName(),
                "cancelOperations");

        if (queueMap != null) {
            final BitmapCache cache = queueMap.get(type);

            if (cache != null) {
                cache.cancel();
                // The cache is dropped without waiting, so the next task of this type gets a new
                // executor while old tasks may still be finishing.
                queueMap.remove(type);
            }
        }
    }

    /**
     * キューを使用する為初期化を行います.
     */
    public static void initialize() {

        // Does nothing once the maps exist, so repeated calls keep queues, limits and the
        // listener.
        if (queueMap == null) {

            CbioLog.outStaticMethod(CbioLogLevel.METHOD, CbioOperationManager.class.getName(),
                    "initialize");

            queueMap = new HashMap<String, BitmapCache>();

            listener = null;

            maxConcurrentCountMap = new HashMap<String, Integer>();
        }
    }

    /**
     * スレッド終了待ち完了時のコールバックを設定する 未設定の場合はnull.
     *
     * @param manage オペレーションマネージャリスナー
     */
    public static void setManagerListener(final CbioOperationManagerListener manage) {
        // Creating the maps first keeps a later lazy initialize from resetting the listener set
        // here.
        initialize();

        listener = manage;
    }

    /**
     * 最大同時実行数を設定します.
     *
     * @param type POST / GET / DELETE
     * @param maxConcurrentCount 最大同時実行数
     */
    public static void setMaxConcurrentCount(final String type, final int maxConcurrentCount) {
        initialize();

        maxConcurrentCountMap.put(type, maxConcurrentCount);
    }

    /**
     * キューを停止し破棄します.
     */
    public static void terminate() {
        CbioLog.outStaticMethod(CbioLogLevel.METHOD, CbioOperationManager.class.getName(),
                "terminate");

        if (queueMap != null) {
            cancelAllOperations();

            queueMap = null;
        }

        if (maxConcurrentCountMap != null) {
            maxConcurrentCountMap = null;
        }
    }

    /**
     * キューのスレッドが終了するのを待ちます.<br>
     * ＊＊＊厳禁＊＊＊<br>
     * ＊このメソッドはアプリのメインスレッド（＝GUIスレッド）から呼んではいけません！＊
     */
    private static void waitCancelAllOperations(final BitmapCache cache) {

        try {
            // Waits at most 30000 units of BitmapCache.TIME_UNIT. The result of awaitTermination
            // is not checked, so this returns on termination or on timeout alike.
            long waitTime = 30000L;
            TimeUnit waitTimeUnit = BitmapCache.TIME_UNIT;

            ExecutorService endExecutor = cache.executor;
            endExecutor.awaitTermination(waitTime, waitTimeUnit);

        } catch (InterruptedException e) {
            // An interrupt only ends the wait early and is logged at INFO.
            CbioLog.outStaticInfo(CbioLogLevel.INFO, "CNMLOperationManager",
                    "waitCancelAllOperations", "InterruptedException → 問題なし");
        }
    }
}
