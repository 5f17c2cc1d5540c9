/*
 * Turns a value into a UTF-8 JSON request body for Retrofit: the Gson TypeAdapter writes through a
 * JsonWriter into an Okio buffer, and those bytes become the body with a JSON media type.
 */
package json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets

/**
 * Converts a value to a JSON request body with the given type adapter.
 */
internal class JsonRequestBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>)  : Converter<T, RequestBody>
{
    override fun convert(value: T): RequestBody
    {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), StandardCharsets.UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)

        adapter.write(jsonWriter, value)
        // Closing flushes the OutputStreamWriter into the buffer. Without it, characters held in
        // the writer would be missing from the body.
        jsonWriter.close()

        // Reads every byte written into an immutable ByteString for the body.
        val content = buffer.readByteString(buffer.size)
        return content.toRequestBody(MEDIA_TYPE)
    }

    companion object
    {
        private val MEDIA_TYPE = ("application/json; charset=UTF-8".toMediaType());
    }
}
