package app.api

import app.serialization2.SerializationHelper
import java.util.concurrent.TimeUnit
import o9.w_2

/**
 * Central configuration: base URL, rule path, HTTP client and rule service.
 */
internal object WebAccessibilityConfig {

    val baseUrl: String = "https://downloads.example/"

    val rulesPath: String = "rmds/ij/ijs/a_portal/webaccessibilitychecksite.json"

    // HTTP client with two 1500 ms timeouts
    val httpClient: w_2 = run {
        val builder = w_2.a_2()
        val unit = TimeUnit.MILLISECONDS
        builder.b(1500L, unit)
        builder.c(1500L, unit)
        w_2(builder)
    }

    /**
     * Built lazily on first access to value, so the API is not created until the first fetch.
     */
    val ruleService = SerializationHelper.createSynchronizedLazy {
        ApiProvider.getApi(ApiFactory(), WordRuleApi::class.java)
    }
}
