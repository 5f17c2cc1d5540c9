/*
 * Wraps a Runnable as a scheduler Task carrying its submission time and blocking flag. toString
 * shows the block's class, its hex address, the time and the mode.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package scheduling

import kotlinx.coroutines.hexAddress

internal class RunnableTask(
    @JvmField val block: Runnable,
    submissionTime: Long,
    blocking: Boolean
) : Task(submissionTime, blocking) {
    override fun run() {
        block.run()
    }

    override fun toString(): String = "Task[" +
            "${block.javaClass.simpleName}@${block.hexAddress}, $submissionTime, " +
            (if (blocking) "Blocking" else "Non-blocking") +
            ']'
}
