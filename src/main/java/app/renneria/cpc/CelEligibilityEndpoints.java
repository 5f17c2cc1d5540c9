package app.renneria.cpc;

public final class CelEligibilityEndpoints {
    /**
     * Base of the eligibility check server; ends with a slash, as Retrofit requires.
     */
    public static final String BASE_URL = "https://eligibility.cpc.example/";
}
