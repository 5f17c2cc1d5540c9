/*
 * Singleton marker object whose toString prints Success, not its object name.
 */
package alviren

data object ProbeSuccess {
    override fun toString() = "Success"
}
