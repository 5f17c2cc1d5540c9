package app.renneria.cpc;

public final class CpcEndpoints {
    /**
     * Base of the account service API; ends with a slash, as Retrofit requires.
     */
    public static final String BASE_URL = "https://account.cpc.example/";
}
