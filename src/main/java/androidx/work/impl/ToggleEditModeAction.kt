package androidx.work.impl

import app.devices.JobButtonFragment

/**
 * Deferred action of a job list screen; kind 2 switches the list's edit mode.
 */
class ToggleEditModeAction(private val owner: Any?, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        2 -> JobButtonFragment.toggleEditMode(owner as JobButtonFragment)
        else -> throw IllegalArgumentException("kind $kind")
    }
}
