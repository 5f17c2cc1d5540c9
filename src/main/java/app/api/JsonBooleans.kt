package app.api

import org.json.JSONObject

/**
 * Reads a JSON-ish Boolean:
 * - [Boolean] → as-is
 * - [String] → true if it equals `true` (trimmed, case-insensitive), else false
 * - missing → false
 * - else → null
 */
internal fun optBoolean(key: String, json: JSONObject): Boolean? =
    when (val v = json.opt(key)) {
        // JSONObject.opt gives null only for an absent key; an explicit JSON null arrives as
        // JSONObject.NULL and falls through to null.
        null -> false
        is Boolean -> v
        is String -> v.trim().equals("true", ignoreCase = true)
        else -> null
    }
