/*
 * Helpers for authenticated calls: hex SHA-256 digests, time-stamped random nonces, and Gson
 * parsing of an account-registration error body. VERSION_PATTERN accepts exactly two dot-separated
 * digit runs, so 1.2 matches and 1.2.3 or 1 do not. Each instance pins its dispatcher to
 * Dispatchers.IO at construction.
 */
package app.renneria.cpc

import android.util.Base64
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.regex.Pattern

class CpcAuthUtils {

    companion object {
        // ^（始点）
        // \d+（数値の連続）
        // \.（ピリオド）
        // \d+（数値の連続）
        // $（終点）
        val VERSION_PATTERN = Pattern.compile("^\\d+\\.\\d+$")
    }

    val dispatcher: CoroutineDispatcher

    init {
        dispatcher = Dispatchers.IO
    }


    /**
     * SHA256ハッシュ計算
     */
    internal fun String.sha256Hex(): String {
        // Each of the 32 digest bytes becomes two lowercase hex digits, with negative bytes
        // formatted unsigned, so the result is always 64 characters; byte 0x0a appends "0a".
        val sha256Digest = MessageDigest.getInstance("SHA-256")
        val result = sha256Digest.digest(toByteArray(Charsets.UTF_8))

        var hexString = ""
        for (i in result.indices) {
            hexString += String.format("%02x", result[i])
        }
        return hexString
    }

    /**
     * The result is epoch seconds, a colon, then 24 random bytes as unpadded URL-safe Base64,
     * which is always 32 characters, for example "<seconds>:<32 chars>".
     */
    fun generateNonce(): String {
        val epochSeconds = Instant.now().epochSecond
        val sr = SecureRandom()
        val bytes = ByteArray(24)
        sr.nextBytes(bytes)
        val key = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val nonce = epochSeconds.toString() + ":" + key
        return nonce
    }


    /**
     * CPCアカウント登録レスポンス解析
     */
    fun parseRegisterCpcAccountResponse(response: retrofit2.Response<*>) {
        // Any failure while reading or parsing the error body is caught and ignored; a null error
        // body skips parsing entirely.
        try {
            response.errorBody()?.charStream()?.let { reader ->
                val gson = Gson()
                val errorObj = gson.fromJson(
                    reader,
                    RegisterCpcAccountErrorResponse::class.java
                )
                val message = errorObj.error.message
            }
        } catch (e: Exception) {
        }
    }


    data class RegisterCpcAccountErrorResponse(val error: RegisterCpcAccountErrorResponseError)

    class RegisterCpcAccountErrorResponseError {
        val message: String? = null
    }
}
