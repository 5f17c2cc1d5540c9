/*
 * Singleton marker object whose toString returns its own name, IsAgreed.
 */
package alviren

data object IsAgreed {
    override fun toString() = "IsAgreed"
}
