/*
 * Runs one cache-clearing operation on its own thread. The id passed to the constructor selects
 * which CNMLImageCacheManager method runs against the shared instance. Nothing happens if the id
 * is NOT_SET or no instance exists.
 */
package jp.co.fenrovex.android.cnml.image;

class CNMLImageCacheTask extends Thread {
    // 操作なし
    static final int NOT_SET = -1;
    // キャッシュ削除
    static final int EVICT_ALL = 0;
    // メモリキャッシュ削除
    static final int EVICT_MEMORY = 1;
    // 印刷時キャッシュ削除
    static final int EVICT_PRINT = 2;
    // サムネイルプレビューキャッシュ削除
    static final int EVICT_THUMBNAIL_PREVIEW = 3;
    // 終了処理
    static final int TERMINATE = 99;
    // タスク
    private int mTaskId;

    public CNMLImageCacheTask(int taskId) {
        mTaskId = taskId;
    }

    @Override
    public void run() {
        super.run();

        if (mTaskId == NOT_SET) {
            return;
        }

        // The static field is read directly so that this thread never creates an instance, as
        // getInstance would.
        CNMLImageCacheManager cacheManager = CNMLImageCacheManager.instance;
        if (cacheManager == null) {
            return;
        }

        switch (mTaskId) {
            case EVICT_ALL:
                cacheManager.evictAllCache();
                break;
            case EVICT_MEMORY:
                cacheManager.evictMemoryCache();
                break;
            case EVICT_PRINT:
                cacheManager.evictPrintCache();
                break;
            case EVICT_THUMBNAIL_PREVIEW:
                cacheManager.evictThumbnailAndPreviewCache();
                break;
            // Eviction must come before clearCacheMembers, because afterwards the evict methods
            // find null fields and clear nothing.
            case TERMINATE:
                cacheManager.evictAllCache();
                cacheManager.clearCacheMembers();
                break;
        }
    }
}
