package app.printer.select2

class ResumeHolder(val continuation: Any) {
    /**
     * Casts continuation to U8.m_2, which throws ClassCastException for any other type, and
     * resumes it with null.
     */
    fun resume() {
        (continuation as U8.m_2).resumeWith(null)
    }
}
