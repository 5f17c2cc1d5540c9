/*
 * Singleton marker object whose toString prints Failure, not its object name.
 */
package alviren

data object ProbeFailure {
    override fun toString() = "Failure"
}
