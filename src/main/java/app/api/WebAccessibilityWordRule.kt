package app.api

/**
 * One domain entry from the remote rules file.
 *
 * @property domain normalized hostname (trimmed, without leading or trailing dots, lowercase).
 * @property keywords regex patterns, validated as case-insensitive regexes.
 */
data class WebAccessibilityWordRule(
    val domain: String,
    val keywords: List<String>,
)
