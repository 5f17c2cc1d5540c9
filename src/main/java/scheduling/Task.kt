/*
 * Base for scheduler work items; the no-argument constructor uses time 0 and non-blocking.
 */
package scheduling

internal abstract class Task(
    var submissionTime: Long,
    var blocking: Boolean
) : Runnable {
    constructor() : this(0L, false)
}
