package jp.co.fenrovex.oip.android.cnps.dc.thread.type;

/**
 * HttpRequest関連のEvent Type保持クラス.
 */
public class HttpEventType {

    /**
     * インスタンス禁止.
     */
    private HttpEventType() {
    }

    /** 進捗報告. */
    public static final int PROGRESS = 0;
    /** 完了報告. */
    public static final int FINISH = 1;

    /** 変換ジョブID更新. */
    public static final int CONVERTJOBID = 2;
    /** ドキュメントURL生成報告. */
    public static final int CREATE = 3;
    /** ドキュメントID更新. */
    public static final int DOCUMENTID = 4;

    /** ドキュメント削除. */
    public static final int DELETEDOCUMENT = 5;

    /** URL一覧取得エラー報告. */
    public static final int GETURLLISTERROR = 6;

}
