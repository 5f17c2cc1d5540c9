package app.http2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Answers a Basic challenge with the given credentials; anything else gets "" (no answer). */
public final class Authenticator {
    public final String user;
    public final String password;

    public Authenticator(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String createAuthorization(HttpResponse response) {
        String challenge = response.headers == null ? null
                : response.getHeader(response.statusCode == 407 ? "Proxy-Authenticate" : "WWW-Authenticate");
        if (this.user == null || challenge == null || !challenge.trim().toLowerCase(Locale.ROOT).startsWith("basic")) {
            return "";
        }
        String pair = this.user + ":" + (this.password == null ? "" : this.password);
        return "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
