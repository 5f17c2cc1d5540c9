package app.lordatro

/**
 * The token scopes of the CV APIs; a target, when given, follows the scope after a colon.
 */
enum class CvScope(private val scope: String) {
    CATALOG_READ("catalog.read");

    fun toScopeString(target: String?): String = if (target == null) scope else "$scope:$target"
}
