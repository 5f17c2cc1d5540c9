package app.api

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.webaccessibility.WebAccessibilityWordRuleData

/**
 * Returns null if any domain normalizes to blank or any keyword fails to compile; an empty input
 * gives an empty list.
 */
internal fun toRuleData(wordData: List<WebAccessibilityWordRuleData>): ArrayList<WebAccessibilityWordRule>? {
    val out = ArrayList<WebAccessibilityWordRule>()
    for (data in wordData) {
        val domain = normalizeDomain(data.domain)
        if (domain.isBlank()) return null
        val keywords = normalizeKeywords(data.keywords)
        for (keyword in keywords) {
            try {
                // Each keyword must be a valid case-insensitive regex
                Regex(keyword, RegexOption.IGNORE_CASE)
            } catch (_: IllegalArgumentException) {
                return null
            }
        }
        out.add(WebAccessibilityWordRule(domain, keywords))
    }
    return out
}

private fun normalizeDomain(domain: String): String {
    val trimmed = domain.trim()
    // For example, " ..Example.COM. " becomes "example.com"; every leading and trailing dot is
    // removed.
    return trimmed
        .trim('.')
        .lowercase()
}

/**
 * For example, [" a ", "", "  "] becomes ["a"]; duplicates are kept here.
 */
private fun normalizeKeywords(keywords: List<String>): ArrayList<String> =
    ArrayList(
        keywords.asSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toList(),
    )

/**
 * Merge rules with a per-domain policy:
 * - If ANY rule for a domain has an empty keyword list, the domain becomes **domain-only** —
 *   its keywords are cleared and later non-empty rules can't re-restrict it.
 * - Otherwise keywords are de-duplicated with first-occurrence order preserved.
 * Domains are emitted in first-occurrence order.
 */
internal fun mergeRules(rules: List<WebAccessibilityWordRule>): ArrayList<WebAccessibilityWordRule> {
    val domainKeywords = LinkedHashMap<String, MutableList<String>>()
    val domainOnly = HashSet<String>()
    for (rule in rules) {
        val domain = normalizeDomain(rule.domain)
        // Blank domains are skipped here, whereas toRuleData rejects them.
        if (domain.isBlank()) continue
        // Registers the domain at its first position even if its keywords are later cleared.
        domainKeywords.getOrPut(domain) { mutableListOf() }
        val keywords = normalizeKeywords(rule.keywords)
        if (keywords.isEmpty()) {
            domainOnly.add(domain)
            domainKeywords[domain]?.clear()
            continue
        }
        // For example, (b.com, []) then (b.com, [q]) stays b.com with no keywords.
        if (domain in domainOnly) continue
        val existing = domainKeywords[domain] ?: mutableListOf()
        for (kw in keywords) {
            // Exact, case-sensitive match: (a.com, [x, y]) plus (a.com, [y, X]) gives [x, y, X].
            if (!existing.contains(kw)) existing.add(kw)
        }
        domainKeywords[domain] = existing
    }
    val result = ArrayList<WebAccessibilityWordRule>(domainKeywords.size)
    for ((domain, keywords) in domainKeywords) {
        // Emit a defensive copy per rule; domain-only domains always have empty keywords.
        val finalKeywords = if (domain in domainOnly) emptyList() else keywords.toList()
        result.add(WebAccessibilityWordRule(domain, finalKeywords))
    }
    return result
}
