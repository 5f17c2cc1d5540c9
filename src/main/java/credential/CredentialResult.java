package credential;

/**
 * The outcome of an access token request: code 0 with the token, or the error the request met.
 */
public final class CredentialResult {
    /** 0 on success, 1 when the server cannot be reached, 2 when it refuses, 3 with no credential. */
    public int code;
    public int resultCode;
    public int detailCode;
    public int statusCode;
    public String message = "";
    public String errorDetail = "";
    public String endpoint;
    public String serviceId;
    public String accessToken;

    public CredentialResult(String endpoint, String serviceId) {
        this.endpoint = endpoint;
        this.serviceId = serviceId;
    }

    public final CredentialResult fail(int code, String message) {
        this.code = code;
        this.resultCode = code;
        this.message = message;
        return this;
    }
}
