/*
 * Holds the shared pieces for calling the AOA web API for one printer: a credential store, rules
 * that turn HTTP status codes and JSON result codes into outcomes, a SHA-512 Digest Authorization
 * header builder, JSON body reading, retry delays and URL encoding. The createAoa extension uses
 * them in one request loop. toResponseKind picks the branch, awaitRetryDelay spaces the retries,
 * and readJson with parseResult turns a 200 body into an AoaResult.
 */
package app.webarchive

import app.aoa.AoaResult
import app.crypto.CipherStrings
import app.prefs.CredentialStore
import printer.Printer
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom


class AoaAuthClient(internal val printer: Printer, internal val includeDetails: Boolean) {
    internal val storage = CredentialStore(MyApplication.getAppContext())

    /**
     * The four outcomes toResponseKind can give; the when in createAoa has a branch for each, so a
     * new kind needs a new branch there.
     */
    internal sealed class HttpResponseKind {
        object OtherResponse : HttpResponseKind()

        object ServiceUnavailable : HttpResponseKind()

        object OkResponse : HttpResponseKind()

        object RetryResponse : HttpResponseKind()
    }

    /**
     * Maps known "result" codes to results. Code "9003" also reads a "url" field, an unknown code
     * gives OtherError, and a missing key makes getString throw.
     */
    internal fun parseResult(obj: JSONObject): AoaResult =
        when (obj.getString("result")) {
            "9000" -> AoaResult.Approved(includeDetails)
            "9001" -> AoaResult.Cancelled
            "9002" -> AoaResult.Rejected(includeDetails)
            "9003" -> AoaResult.Redirect(obj.getString("url"))
            "9007" -> AoaResult.Timeout
            "9500" -> AoaResult.Maintenance
            else -> AoaResult.OtherError
        }

    internal fun toResponseKind(code: Int): HttpResponseKind =
        when {
            // The 503 test must stay first, because 503 % 500 is 3 and would otherwise match the
            // retry rule. Examples: 502 gives 2 and retries, 200 gives Ok, and 404 gives 404 and
            // falls to OtherResponse.
            code == 503 -> HttpResponseKind.ServiceUnavailable
            code % 500 < 100 -> HttpResponseKind.RetryResponse
            code == 200 -> HttpResponseKind.OkResponse
            else -> HttpResponseKind.OtherResponse
        }

    /**
     * Returns the lowercase hex SHA-512 of the UTF-8 bytes, which is 128 characters for the
     * 64-byte digest, or null when the platform lacks the algorithm.
     */
    private fun sha512Hex(s: String): String? {
        val md =
            try {
                MessageDigest.getInstance("SHA-512")
            } catch (ignored: NoSuchAlgorithmException) {
                return null
            }
        md.update(s.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder()
        for (b in md.digest()) {
            // Java formats a negative Byte by adding 256, so every byte prints as two digits; for
            // example, -1 becomes ff.
            sb.append(String.format("%1\$02x", b))
        }
        return sb.toString()
    }

    /**
     * HA1 hashes the user, realm and second secret, and HA2 hashes the method and uri. The
     * response hashes HA1, nonce, nc, cnonce, "auth" and HA2, joined by colons.
     */
    internal fun buildDigestAuth(method: String, nonce: String, uri: String): String {
        val ha1 = sha512Hex(CipherStrings.firstSecret + ":416F41/aoa:" + CipherStrings.secondSecret)
        val ha2 = sha512Hex("$method:$uri")
        val sr = SecureRandom()
        // nc is a random number below 99999999, zero-padded to eight digits, so 4213 becomes
        // 00004213. It is drawn fresh on each call rather than counted up.
        val nc16 = sr.nextInt(99999999).toString().padStart(8, '0')
        val cnonce =
            String.format("%x", sr.nextLong()).padStart(16, '0')
        val sha512 = sha512Hex("$ha1:$nonce:$nc16:$cnonce:auth:$ha2")
        return "Digest " +
            "username=\"${CipherStrings.firstSecret}\"," +
            "realm=\"416F41/aoa\"," +
            "nonce=\"$nonce\",uri=\"$uri\",algorithm=\"SHA-512\",response=\"$sha512\",qop=\"auth\",nc=\"$nc16\",cnonce=\"$cnonce\""
    }

    /**
     * Reads the whole stream as text in the platform default charset and closes it through use. An
     * IOException gives null, while malformed JSON throws from the JSONObject constructor.
     */
    internal fun readJson(`is`: InputStream): JSONObject? =
        try {
            val br = BufferedReader(InputStreamReader(`is`))

            val json =
                br.use {
                    br.readText()
                }
            JSONObject(json)
        } catch (_: IOException) {
            null
        }

    /**
     * Waits 1, 3 or 9 seconds for attempts 1 to 3, and returns at once for any other value.
     */
    internal suspend fun awaitRetryDelay(attempt: Int) {
        when (attempt) {
            1 -> delay(1000L)
            2 -> delay(3000L)
            3 -> delay(9000L)
        }
    }

    fun urlEncode(s: String?): String? =
        try {
            // Form encoding writes spaces as '+', so replacing '+' gives %20; for example, "a b"
            // becomes "a%20b". A literal '+' is already %2B. Any failure returns s unchanged.
            URLEncoder.encode(s, "UTF-8").replace("+", "%20")
        } catch (_: Throwable) {
            s
        }
}
