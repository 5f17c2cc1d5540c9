package app.login2;

/**
 * Adds nothing to SslTolerantRequest; it is a separate type with identical behaviour.
 */
public final class SslTolerantSimpleRequest extends SslTolerantRequest {
    /**
     * SslTolerantSimpleRequest
     * コンストラクタ
     *
     * @param newUrl 接続先URL
     */
    public SslTolerantSimpleRequest(String newUrl) {
        super(newUrl);
    }
}
