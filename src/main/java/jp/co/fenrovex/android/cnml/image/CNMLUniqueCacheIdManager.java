package jp.co.fenrovex.android.cnml.image;

/**
 * 画像キャッシュ用の一意なIDを払い出します.
 */
public final class CNMLUniqueCacheIdManager {
    /** 最後に払い出したID. */
    private static int sLastId = 0;

    private CNMLUniqueCacheIdManager() {
    }

    /**
     * 一意なキャッシュIDを取得します.
     *
     * @return プロセス内で重複しないID
     */
    public static synchronized int getUniqueCacheId() {
        sLastId++;
        return sLastId;
    }
}
