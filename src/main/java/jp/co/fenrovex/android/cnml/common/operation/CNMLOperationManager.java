/*
 * Keeps a static, lazily built registry of operation queues keyed by string. The first
 * addOperation for a key creates that key's queue, sized from the per-key concurrency map or else
 * one, and submits work to it. Cancelling shuts the executors down and can wait a bounded time for
 * them to stop. cancelOperations without waiting can also notify a registered receiver from a
 * background thread. terminate cancels everything and drops all state, and the next addOperation
 * or setter builds it again. The maps and the receiver are plain static fields, used with no
 * locking.
 */
package jp.co.fenrovex.android.cnml.common.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 通信オペレーションを管理するクラスです。
 */
public final class CNMLOperationManager {
    // 非サポートオブジェクト
    private CNMLOperationManager() {
    }

    /** オペレーションキューのプロパティマップ. */
    @Nullable
    private static HashMap<String, CNMLOperationQueue> queueMap = null;
    /** プロパティマップキュー毎の最大同時処理数マップ. */
    @Nullable
    private static HashMap<String, Integer> maxConcurrentCountMap = null;

    /** デフォルトの最大同時処理数. */
    private static final int DEFAULT_MAX_CONCURRENT_COUNT = 1;

    /**
     * 通信キャンセル通知を受け取るレシーバーです。
     */
    public interface ReceiverInterface {
        /**
         * 通信キャンセル通知です。
         */
        void operationCanceledNotify();
    }

    /**
     * Called only from the background thread that cancelOperations starts when it is not told to
     * wait.
     */
    @Nullable
    private static ReceiverInterface receiver = null;
    public static ReceiverInterface getReceiver() {
        return receiver;
    }

    /**
     * 通信オペレーションを登録します。
     * @param key         キュー識別子
     * @param operation   登録する通信オペレーション
     * @return <br>未初期化の場合:null
     *         <br>引数いずれかがnullの場合:null
     *         <br>その他：オペレーションの実行状態を表す{@link Future}オブジェクト
     */
    @Nullable
    public static Future<?> addOperation(@Nullable final String key,
            @Nullable final CNMLOperation operation) {
        // Null arguments return before initialize, so a bad call creates no state.
        if (key == null || operation == null) {
            return null;
        }
        if (queueMap == null) {
            initialize();
        }
        Future<?> result = null;
        // The fields are read once into locals, so each check and use below refers to the same map
        // object.
        HashMap<String, CNMLOperationQueue> map = queueMap;
        HashMap<String, Integer> maxMap = maxConcurrentCountMap;
        if (map != null) {
            CNMLOperationQueue queue = map.get(key);
            // A queue is created only once per key, so a concurrency setting changed later does
            // not affect an existing queue. For example, setMaxConcurrentCount("a", 3) before the
            // first addOperation("a") gives a fixed pool of 3 threads, while a key with no setting
            // gets 1, a single-thread executor.
            if (queue == null) {
                Integer maxValue = null;
                if (maxMap != null) {
                    maxValue = maxMap.get(key);
                }
                int maxCount = maxValue != null ?
                        maxValue : DEFAULT_MAX_CONCURRENT_COUNT;
                queue = new CNMLOperationQueue(key, maxCount);
                // 新しくキューを作成
                map.put(key, queue);
            }
            // オペレーション実行
            result = queue.addOperation(operation);
        }
        return result;
    }

    /**
     * Delegates to the private wait, which does not throw; an interrupt during the wait ends it
     * early and restores the thread's interrupt flag.
     */
    public static void waitCancelQueue(CNMLOperationQueue queue) {
        waitCancelAllOperations(queue);
    }

    /**
     * 登録したオペレーションをすべて中断し、終了を待ち合わせます。
     */
    public static void cancelAllOperations() {
        CNMLACmnLog.outStaticMethod(3, CNMLOperationManager.class,
                "cancelAllOperations");
        HashMap<String, CNMLOperationQueue> map = queueMap;
        if (map != null) {
            // 排他制御は行わない
            for (CNMLOperationQueue queue : map.values()) {
                queue.cancelAllOperations();
            }
            // すべてのキューを中断してから、各キューの終了を待ち合わせる
            for (CNMLOperationQueue queue : map.values()) {
                if (queue != null) {
                    long start = System.currentTimeMillis();
                    waitCancelAllOperations(queue);
                    long dur = System.currentTimeMillis() - start;
                    String key = queue.getKey();
                    CNMLACmnLog.outStaticInfo(2, CNMLOperationManager.class,
                            "cancelAllOperations", "中断完了（" + key + "） - 所要時間： " + dur + "ミリ秒");
                }
            }
            // Removes the queues, so the next addOperation builds fresh ones; per-key concurrency
            // settings are kept.
            map.clear();
        }
    }

    /**
     * 指定のキーにかかるキューのオペレーションを中断します。
     * @param key 対象キー
     * @param isWait 終了を待ち合わせる場合はtrue
     */
    public static void cancelOperations(@Nullable String key, final boolean isWait) {
        CNMLACmnLog.outStaticMethod(3, CNMLOperationManager.class,
                "cancelOperations");
        HashMap<String, CNMLOperationQueue> map = queueMap;
        if (map != null && key != null) {
            final CNMLOperationQueue queue = map.get(key);
            if (queue != null) {
                // The queue stays in the map, so later operations for this key reuse it with a new
                // executor.
                queue.cancelAllOperations();
                if (isWait) {
                    waitCancelAllOperations(queue);
                } else {
                    // With no wait and no receiver, the method returns right after shutdown and
                    // nothing waits for the operations to end.
                    if (receiver != null) {
                        // 待機処理 非同期
                        new Thread (new Runnable() {
                            @Override
                            public void run() {
                                waitCancelQueue(queue);

                                // 通信キャンセル通知
                                ReceiverInterface receiver = CNMLOperationManager.getReceiver();
                                if (receiver != null) {
                                    receiver.operationCanceledNotify();
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * 各管理変数を初期化します。
     */
    public static void initialize() {
        // Does nothing once the maps exist, which is why the setters can call it every time.
        if (queueMap == null) {
            CNMLACmnLog.outStaticMethod(3, CNMLOperationManager.class,
                    "initialize");
            queueMap = new HashMap<>();
            maxConcurrentCountMap = new HashMap<>();
        }
    }

    /**
     * 指定のキューの最大同時処理数を設定します。
     * @param key キューキー
     * @param maxConcurrentCount 最大同時処理数詳細は {@link ExecutorService} を参照
     */
    public static void setMaxConcurrentCount(@Nullable final String key,
                                             final int maxConcurrentCount) {
        // The value applies only to queues created after this call.
        initialize();

        HashMap<String, Integer> map = maxConcurrentCountMap;
        if (map != null && key != null) {
            map.put(key, maxConcurrentCount);
        }
    }

    /**
     * 最大同時処理数マップを登録します。
     * @param map {@link Map}
     *            キューキーと最大同時処理数のマップ
     */
    public static void setMaxConcurrentCountMap(@Nullable final Map<String, Integer> map) {
        initialize();

        if (map != null) {
            // Copies the map and replaces all earlier per-key settings; a null map leaves the
            // current settings as they are.
            maxConcurrentCountMap = new HashMap<>(map);
        }
    }

    /**
     * 通信キャンセル通知用レシーバを設定します。
     *
     * @param receiver {@link ReceiverInterface}
     *            通信キャンセル通知用レシーバ
     */
    public static void setReceiver(@Nullable final ReceiverInterface receiver) {
        initialize();
        CNMLOperationManager.receiver = receiver;
    }

 
    /**
     * すべての通信スレッドを破棄します。
     */
    public static void terminate() {
        CNMLACmnLog.outStaticMethod(3, CNMLOperationManager.class,
                "terminate");
        // オペレーションキャンセル
        cancelAllOperations();
        // Nulling the fields after the cancel makes the next addOperation or setter start from
        // empty maps and no receiver.
        queueMap = null;
        maxConcurrentCountMap = null;
        receiver = null;
    }

    /**
     * 登録したオペレーションを、すべて中断し、終了を待ち合わせます。
     * @param queue オペレーションキュー
     */
    private static void waitCancelAllOperations(@NonNull final CNMLOperationQueue queue) {
        try {
            queue.waitCancelAllOperations();
        } catch (InterruptedException e) {
            // The wait ends early without an exception; the interrupt flag is restored so the
            // calling thread can still see it.
            Thread.currentThread().interrupt();
            CNMLACmnLog.outStaticInfo(2, CNMLOperationManager.class,
                    "waitCancelAllOperations", "割り込みにより待機を中断");
        }
    }
}
