/*
 * Sends the bytes of a CvUploadData to uploadUrl in a single PUT request through the shared retry
 * client. A response that is not 2xx throws IOException with the status code, and use closes the
 * response in both cases.
 */
package app.lordatro

import alviren.CvUploadData
import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

internal class PrintDataUploader(private val data: CvUploadData, private val mediaType: String, private val uploadUrl: String) {
    fun upload() {
        val bytes = data.data
        // Parsing with toMediaType throws IllegalArgumentException if the string is not a valid
        // media type.
        val contentType = mediaType.toMediaType()
        val length = bytes.size
        val body = bytes.toRequestBody(contentType, 0, length)
        val request = Request.Builder()
        request.url(uploadUrl)
        request.method("PUT", body)
        val response = RetryClientHolder.lazyRetryClient.value.newCall(request.build()).execute()
        response.use {
            if (!response.isSuccessful) {
                throw IOException("AlviRenData upload failed. code=${response.code}")
            }
        }
    }
}
