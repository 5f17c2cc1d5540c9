package app.webarchive

import java.io.BufferedOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.withContext

/**
 * Writes [bytes] to [outputStream] on the archiver's dispatcher, then calls [onComplete].
 * Any error is passed to [MhtmlArchiver.reportError].
 */
internal suspend fun writeBytesCoroutine(
    archiver: MhtmlArchiver,
    onComplete: () -> Unit,
    outputStream: BufferedOutputStream,
    bytes: ByteArray,
    failureCallback: app.serialization.PolymorphicDescriptorInit,
    cancelled: AtomicBoolean,
    errorHandler: DeleteUriOnError
) {
    try {
        withContext(archiver.dispatcher) {
            outputStream.write(bytes)
        }
        // Runs only after the write succeeds; a throw from onComplete is also caught and reported.
        onComplete()
    } catch (t: Throwable) {
        MhtmlArchiver.reportError(failureCallback, cancelled, outputStream, errorHandler, t)
    }
}
