/*
 * Callback for a JavaScript result. A result that starts with "ERR" after decoding marks the
 * archiver failed and reports an exception naming `errorContext`. Any other result calls
 * `onSuccess`.
 */
package app.webarchive

class JsResultCheck(
    private val errorContext: String,
    private val onSuccess: () -> Unit,
    private val owner: MhtmlArchiver,
    private val onFailure: (Throwable) -> Unit,
) : Function1<String?, Unit> {

    override fun invoke(result: String?) {
        val unwrapped = try {
            MhtmlArchiver.decode(result)
        } catch (e: Throwable) {
            // If decoding throws, the raw text is checked instead; a null result becomes "", which
            // counts as success.
            result.orEmpty()
        }
        if (unwrapped.startsWith("ERR")) {
            val e = IllegalStateException("JS returned error at $errorContext: $unwrapped")
            owner.failed = true
            onFailure(e)
        } else {
            onSuccess()
        }
    }
}
