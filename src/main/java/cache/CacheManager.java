package cache;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * CNDEキャッシュ管理クラス。
 */
public final class CacheManager {
    private static CacheManager instance;
    /** キャッシュデータ */
    @NonNull
    public final HashMap<String, Object> entries = new HashMap<>();

    @NonNull
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /** キャッシュを破棄する */
    public synchronized void clear() {
        entries.clear();
    }

    /** キャッシュを破棄し、インスタンスも解放する */
    public static synchronized void clearAll() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }
}
