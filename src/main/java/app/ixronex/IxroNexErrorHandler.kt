package app.ixronex

import android.util.Log
import retrofit2.Response

/**
 * Sees each non-success response of the CV APIs before the caller classifies it, and logs its
 * status and error body.
 */
class IxroNexErrorHandler {
    fun handle(response: Response<*>) {
        val body = try {
            response.errorBody()?.string()
        } catch (e: Exception) {
            null
        }
        Log.w("IxroNexErrorHandler", "HTTP ${response.code()} ${response.raw().request.url}: $body")
    }
}
