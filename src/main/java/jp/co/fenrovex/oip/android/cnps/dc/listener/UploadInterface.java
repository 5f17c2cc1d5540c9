package jp.co.fenrovex.oip.android.cnps.dc.listener;

/**
 * アップロード (変換要求) の進捗と結果の通知先.
 */
public interface UploadInterface {

    /**
     * アップロードの終了.
     *
     * @param pageCount 変換結果のファイル数
     * @param resultCode 結果コード (0: 成功)
     */
    void uploadEnd(int pageCount, int resultCode);

    /**
     * アップロードの進捗.
     *
     * @param now 送信済みのバイト数
     * @param max 全体のバイト数
     */
    void uploadProgress(long now, long max);
}
