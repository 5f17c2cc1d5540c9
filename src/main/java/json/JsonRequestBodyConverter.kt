package json

import B9.e
import B9.f
import C1.C_2
import C1.i_2
import E9.h_2
import K1.c_2
import o9.A_2
import o9.u_2
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets

/**
 * Converts a value to a JSON request body with the given type adapter.
 */
internal class JsonRequestBodyConverter<T>(private val gson: i_2, private val adapter: C_2<T>)  : h_2<T>
{
    override fun a(value: T): A_2
    {
        val buffer = e()
        // Encodes as UTF-8, matching the charset declared in MEDIA_TYPE.
        val writer = OutputStreamWriter(f(buffer), StandardCharsets.UTF_8)
        val jsonWriter = c_2(writer)

        jsonWriter.p = gson.g
        jsonWriter.e = false
        jsonWriter.r = false

        adapter.b(jsonWriter, value)
        // Must come before buffer is read, since OutputStreamWriter keeps characters until it is
        // flushed.
        jsonWriter.close()

        val content = buffer.U(buffer.b)
        return A_2(MEDIA_TYPE, content)
    }

    companion object
    {
        private val MEDIA_TYPE = (u_2.a_2.a("application/json; charset=UTF-8"));
    }
}
