package app.transport.cct

import android.util.Log
import app.trace.TraceLog
import app.viewmodel2.SetupViewModel
import com.google.firebase.encoders.EncodingException
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import response.ResponseParser
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * The delegate must be a SelectFragment for onSetupComplete and a KeyValueReader for send;
 * anything else throws ClassCastException. deviceViewModel must be non-null, or !! throws.
 */
class CctHttpUploader(val delegate: Any) : SetupViewModel.Listener {
    override fun onSetupComplete() {
        (delegate as SelectFragment).deviceViewModel!!.connect()
    }

    @Throws(IOException::class)
    fun send(target: Any): KeyValueReader.Response {
        var urlConnection: HttpURLConnection
        val request = target as KeyValueReader.Request
        val backend = delegate as KeyValueReader
        val url = request.url
        if (Log.isLoggable("TRuntime." + "CctTransportBackend", 4)) {
            String.format("Making request to: %s", url)
        }
        // Each call opens a new connection; target must be a KeyValueReader.Request.
        urlConnection = request.url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms, i.e. 30 s; the read timeout comes from the
        // backend.
        urlConnection.connectTimeout = 30000
        urlConnection.readTimeout = backend.readTimeout
        urlConnection.doOutput = true
        // Redirects are not followed, so 301, 302 and 307 reach the caller with their Location.
        urlConnection.instanceFollowRedirects = false
        urlConnection.requestMethod = "POST"
        urlConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        // The body is always gzip-compressed, matching this header.
        urlConnection.setRequestProperty("Content-Encoding", "gzip")
        urlConnection.setRequestProperty("Content-Type", "application/json")
        urlConnection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey
        if (apiKey != null) {
            urlConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        // Write failures become a status code instead of an exception, and the response is then
        // never read.
        val errorCode = writeRequest(urlConnection, request, backend)
        if (errorCode != null) {
            TraceLog.logError("CctTransportBackend")
            return KeyValueReader.Response(errorCode, null, 0L)
        }

        val responseCode = urlConnection.responseCode
        val statusCode = responseCode
        if (Log.isLoggable("TRuntime." + "CctTransportBackend", 4)) {
            String.format("Status Code: %d", statusCode)
        }
        TraceLog.logFormatted("CctTransportBackend", "Content-Type: %s", urlConnection.getHeaderField("Content-Type"))
        TraceLog.logFormatted("CctTransportBackend", "Content-Encoding: %s", urlConnection.getHeaderField("Content-Encoding"))
        return when (responseCode) {
            200 -> {
                // Only a 200 body is parsed, and it is gunzipped only when the server declares
                // gzip.
                urlConnection.inputStream.use { input ->
                    val stream =
                        if ("gzip" == urlConnection.getHeaderField("Content-Encoding")) {
                            GZIPInputStream(input)
                        } else {
                            input
                        }

                    stream.use { input2 ->
                        val waitMillis = ResponseParser.parse(BufferedReader(InputStreamReader(input2))).waitMillis
                        KeyValueReader.Response(responseCode, null, waitMillis)
                    }
                }
            }

            else -> {
                // Other codes carry no wait time; only 301, 302 and 307 carry a redirect URL.
                if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                    KeyValueReader.Response(responseCode, null, 0L)
                } else {
                    val headerField = urlConnection.getHeaderField("Location")
                    KeyValueReader.Response(responseCode, URL(headerField), 0L)
                }
            }
        }
    }

    // Writes the gzipped body; returns the error status to report, or null on success.
    private fun writeRequest(
        conn: HttpURLConnection,
        request: KeyValueReader.Request,
        reader: KeyValueReader
    ): Int? {
        var os: OutputStream? = null
        try {
            // Getting the output stream opens the connection, so connection and host-lookup
            // failures can surface here.
            os = conn.outputStream
            try {
                val gzos = GZIPOutputStream(os)
                // Closing gzos writes the gzip trailer before the underlying stream closes.
                gzos.use { out ->
                    val writer = BufferedWriter(OutputStreamWriter(out))
                    reader.encoder.encode(request.body, writer)
                }
            } catch (err: Throwable) {
                // On failure the connection stream is still closed, and any close error is
                // attached to the original as suppressed.
                try {
                    os?.close()
                } catch (err2: Throwable) {
                    err.addSuppressed(err2)
                }
                throw err
            }
            os?.close()
            return null
        } catch (e: ConnectException) {
            return 500
        } catch (e: UnknownHostException) {
            return 500
        } catch (e: EncodingException) {
            return 400
        } catch (e: IOException) {
            return 400
        }
    }
}
