/*
 * Fixed HTTPS endpoints for the push service's token request and its dmcapp path, set once when
 * the class loads.
 */
package app.printer.notify;

public final class PsnsUrls {
    public static final String tokenUrl;
    public static final String dmcAppUrl;

    static {
        String baseUrl = ServerUrls.INSTANCE.getBaseUrl();
        tokenUrl = "https://push.service.example/api/1.0/token";
        dmcAppUrl = "https://push.service.example/api/1.0/dmcapp/";
    }
}
