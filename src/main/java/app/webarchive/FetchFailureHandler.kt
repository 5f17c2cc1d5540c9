/*
 * Marks the archiver as failed before passing the error on to the caller's callback.
 */
package app.webarchive

class FetchFailureHandler(
    private val owner: MhtmlArchiver,
    private val onFailure: (Throwable) -> Unit,
) : Function1<Throwable, Unit> {

    override fun invoke(error: Throwable) {
        owner.failed = true
        onFailure(error)
    }
}
