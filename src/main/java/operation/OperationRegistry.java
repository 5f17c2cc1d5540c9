package operation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Future;

/**
 * 実行中オペレーションの登録簿（キー：オペレーション名）
 */
public final class OperationRegistry {
    /** 実行中のオペレーション */
    public static final HashMap<String, Future<?>> runningOperations = new HashMap<>();
    /** 登録済みのオペレーション名 */
    public static final HashSet<String> operationIds = new HashSet<>();

    private OperationRegistry() {
    }

    /**
     * 指定の名前のオペレーションが実行中か
     */
    public static synchronized boolean isRunning(String key) {
        Future<?> future = runningOperations.get(key);
        return future != null && !future.isDone();
    }
}
