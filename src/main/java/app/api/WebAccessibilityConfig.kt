package app.api

import app.util.LazyInit
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Central configuration: base URL, rule path, HTTP client and rule service.
 */
internal object WebAccessibilityConfig {

    val baseUrl: String = "https://downloads.example/"

    val rulesPath: String = "rmds/ij/ijs/a_portal/webaccessibilitychecksite.json"

    // HTTP client with two 1500 ms timeouts
    val httpClient: OkHttpClient = run {
        val builder = OkHttpClient.Builder()
        val unit = TimeUnit.MILLISECONDS
        builder.connectTimeout(1500L, unit)
        builder.readTimeout(1500L, unit)
        builder.build()
    }

    /**
     * Built lazily on first access to value, so the API is not created until the first fetch.
     */
    val ruleService = LazyInit.createSynchronizedLazy {
        ApiProvider.getApi(ApiFactory(), WordRuleApi::class.java)
    }
}
