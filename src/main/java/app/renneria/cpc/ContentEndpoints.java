package app.renneria.cpc;

public final class ContentEndpoints {
    /**
     * Base of the contents download server; ends with a slash, as Retrofit requires.
     */
    public static final String BASE_URL = "https://contents.cpc.example/";
}
