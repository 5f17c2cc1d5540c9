/*
 * Performs the rule download, then validates and merges the entries. Every outcome, including an
 * exception, becomes a FetchResult, so callers never see a throw.
 */
package app.api

/**
 * Fetches the remote rules JSON, parses and merges it, and returns a
 * [FetchResult] — never throws.
 */
internal suspend fun fetchWordPatterns(): FetchResult {
    val response = try {
        WebAccessibilityConfig.ruleService.value.fetchWordRules( WebAccessibilityConfig.rulesPath)
    } catch (_: Exception) {
        // A service call that throws, for example on a timeout, is reported as a network failure.
        return FetchResult.Failure(FetchError.NETWORK)
    }
    return try {
        if (!response.raw().isSuccessful) {
            FetchResult.Failure(FetchError.NETWORK)
        } else {
            val wordData = (response.body()) ?: return FetchResult.Failure(FetchError.INVALID_RULES)
            val rules = toRuleData(wordData) ?: return FetchResult.Failure(FetchError.INVALID_RULES)
            val merged = mergeRules(rules)
            // An empty download, such as an empty JSON array, is reported as invalid rules rather
            // than as success.
            if (merged.isEmpty()) FetchResult.Failure(FetchError.INVALID_RULES)
            else FetchResult.Success(merged)
        }
    } catch (_: Exception) {
        FetchResult.Failure(FetchError.NETWORK)
    }
}
