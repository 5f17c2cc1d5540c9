package app.webdav;

/**
 * 応答ステータス付きの要求処理エラー.
 */
public final class ResponseException extends Exception {

    /** 応答ステータス（HttpResponse のステータス番号）. */
    public final int status;

    public ResponseException(final int status, final String message) {
        super(message);
        this.status = status;
    }
}
