package jp.co.fenrovex.oip.android.cnps.dc.listener;

/**
 * 変換結果のダウンロードの進捗と結果の通知先.
 */
public interface DownloadInterface {

    /**
     * ダウンロードの終了.
     *
     * @param pageNumber ファイル番号 (1から)
     * @param filePath 保存先のパス
     * @param resultCode 結果コード (0: 成功)
     */
    void downloadEnd(int pageNumber, String filePath, int resultCode);

    /**
     * ダウンロードの進捗.
     *
     * @param pageNumber ファイル番号 (1から)
     * @param now 受信済みのバイト数
     * @param max 全体のバイト数
     */
    void downloadProgress(int pageNumber, long now, long max);
}
