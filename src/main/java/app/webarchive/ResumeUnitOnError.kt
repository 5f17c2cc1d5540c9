package app.webarchive

import kotlinx.coroutines.CancellableContinuation

/** Resumes the waiting coroutine with Unit when a page step fails, so the failure ends only this step. */
class ResumeUnitOnError(private val cont: CancellableContinuation<Unit>) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        cont.resume(Unit) { }
    }
}
