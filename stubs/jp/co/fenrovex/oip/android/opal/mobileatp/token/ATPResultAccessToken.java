// Stand-in for the conversion server's sign-in library, which can't be had here; it signs nobody in.
package jp.co.fenrovex.oip.android.opal.mobileatp.token;

import jp.co.fenrovex.oip.android.opal.mobileatp.ATPResult;

/** Result of a token request: the token is set only on success. */
public class ATPResultAccessToken extends ATPResult {
    private final String accessToken;

    public ATPResultAccessToken(int resultCode, String accessToken) {
        super(resultCode);
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
