package app.renneria.cpc;

public final class ApiEndpoints {
    /**
     * Base of the user information API; ends with a slash, as Retrofit requires.
     */
    public static final String BASE_URL = "https://userinfo.cpc.example/";
}
