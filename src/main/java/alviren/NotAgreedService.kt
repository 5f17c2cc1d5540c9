/*
 * Singleton marker object whose toString returns its own name, NotAgreedService.
 */
package alviren

data object NotAgreedService {
    override fun toString() = "NotAgreedService"
}
