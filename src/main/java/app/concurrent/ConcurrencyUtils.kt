/*
 * Creates an empty concurrent sorted map on create and returns a kind-selected supplier value on
 * get. Companion helpers cover stream copying, reading the Job of a coroutine context, and buffer
 * sizing. The stream helpers copy until read returns a negative count. The job helpers treat a
 * context without a Job as active. None of the helpers share state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "DEPRECATION_ERROR", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.concurrent

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.JobImpl
import kotlinx.coroutines.JobNode
import kotlinx.coroutines.JobSupport
import app.measurement.ResultSource
import buffers.SizedBuffer
import com.google.android.gms.internal.measurement.W4_2
import com.google.android.gms.internal.measurement.Z4_2
import com.google.android.gms.internal.measurement.g6_2
import com.google.android.gms.internal.measurement.j6_2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentSkipListMap
import kotlin.math.max
import kotlin.math.min
import kotlin.coroutines.CoroutineContext as h_2

class ConcurrencyUtils(@JvmField val kind: Int) : Creator, ResultSource {
    override fun create(): Any = ConcurrentSkipListMap<Any, Any>()

    override fun get(): Any? {
        return when (kind) {
            // Kind 4 reads the g6_2 supplier; any other kind reads the W4_2 supplier.
            4 -> (g6_2.supplier.get() as j6_2).a()
            else -> (W4_2.supplier.get() as Z4_2).a()
        }
    }

    fun createBufferPool(maxSize: Int): SizedBuffer {
        // Clamps the size to between 4096 and 1048576: 100 becomes 4096, 2000000 becomes 1048576,
        // and 50000 is kept.
        val bufferSize = min(1048576, max(4096, maxSize))
        val node = SizedBuffer(okio.Buffer(), bufferSize)
        return node
    }

    companion object {

        @Throws(IOException::class)
        fun InputStream.copyStream(output: OutputStream) {
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var bytesRead: Int
            // Copies until read returns -1. Neither stream is closed or flushed here.
            while (this.read(buffer).also { bytesRead = it } >= 0) {
                output.write(buffer, 0, bytesRead)
            }
        }

        @Throws(IOException::class)
        fun InputStream.readAllBytes(): ByteArray {
            // available() only sets the initial capacity; the output grows as more bytes arrive.
            val out = ByteArrayOutputStream(max(DEFAULT_BUFFER_SIZE, available()))
            copyStream(out)
            return out.toByteArray()
        }

        fun canBeHandledInSimpleRequest(method: String): Boolean {
            // True for every method except exactly "GET" and "HEAD". The comparison is
            // case-sensitive, so "get" returns true.
            return method != "GET" && method != "HEAD"
        }

        /**
         * JobImpl(null) creates a job with no parent.
         */
        fun createBuffer() = JobImpl(null)

        suspend fun Job.cancelAndJoin() {
            // Cancels without a cause, then suspends until the job has completed.
            cancel(null)
            return join()
        }

        fun cancelJob(context: h_2, wrapper: CancellationException?) {
            context.get(Job)?.cancel(wrapper)
        }

        /**
         * A context without a Job counts as active.
         */
        fun isJobActive(context: h_2): Boolean = context.get(Job)?.isActive ?: true

        fun ensureActive(context: h_2) {
            val job = context.get(Job)
            // A missing job never throws; an inactive one throws its own cancellation exception.
            if (job != null && !job.isActive) {
                throw job.getCancellationException()
            }
        }

        fun h_2.requireJob(): Job {
            return this.get(Job)
                ?: error("Current context doesn't contain Job in it: $this")
        }

        fun Job.invokeOnCompletion(handler: JobNode): DisposableHandle {
            // A JobSupport takes the handler directly. Any other job gets it through invokeOnCompletion().
            return if (this is JobSupport) {
                invokeOnCompletionInternal(true, handler)
            } else {
                // handler.onCancelling chooses whether the handler fires when cancelling starts
                // instead of at final completion.
                invokeOnCompletion(handler.onCancelling, true) { handler.invoke(it) }
            }
        }
    }
}
