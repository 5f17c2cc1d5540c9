package app.webarchive

import kotlinx.coroutines.CancellableContinuation

/** Resumes the waiting coroutine with Unit when a page step succeeds. */
class ResumeUnitOnSuccess(private val cont: CancellableContinuation<Unit>) : () -> Unit {
    override fun invoke() {
        cont.resume(Unit) { }
    }
}
