package app.printer.select2

class ResumeHolder(val continuation: Any) {
    /**
     * Casts continuation to a CancellableContinuation, which throws ClassCastException for any
     * other type, and resumes it with null.
     */
    fun resume() {
        (continuation as kotlinx.coroutines.CancellableContinuation<Any?>).resumeWith(Result.success(null))
    }
}
