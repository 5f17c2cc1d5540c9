package app.login2;

/**
 * Adds nothing to SslTolerantRequest; it is a separate type with identical behaviour.
 */
public final class SslTolerantSecureRequest extends SslTolerantRequest {
    /**
     * SslTolerantSecureRequest
     * コンストラクタ
     *
     * @param newUrl 接続先URL
     */
    public SslTolerantSecureRequest(String newUrl) {
        super(newUrl);
    }
}
