package auth

/**
 * The Authorization header value for the pre-registration token request. The app's own value is
 * not in this tree; it comes from the setting cpc.prs.authorization.
 */
object AuthHeaders {
    val authorization: String get() = System.getProperty("cpc.prs.authorization", "")
}
