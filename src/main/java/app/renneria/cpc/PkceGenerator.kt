/*
 * Generates a PKCE code verifier, its S256 challenge and a separate nonce in one call, storing all
 * three in properties settable only here. Each call overwrites all three values, so read them
 * after generateCodeVerifier and before calling it again.
 */
package app.renneria.cpc

import android.util.Base64
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom

object PkceGenerator {
    var codeVerifier = ""
        private set

    var codeChallenge = ""
        private set

    var nonce = ""
        private set

    fun generateCodeVerifier() {
        val sr = SecureRandom()
        val code = ByteArray(32)
        sr.nextBytes(code)

        // 32 random bytes encode to a 43-character verifier, the minimum length PKCE allows.
        this.codeVerifier = Base64.encodeToString(
            code,
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        val bytes = this.codeVerifier.toByteArray(
            Charset.forName("US-ASCII")
        )
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(bytes, 0, bytes.size)
        val digest = messageDigest.digest()
        // The challenge is the unpadded URL-safe Base64 of the verifier's SHA-256, always 43
        // characters.
        this.codeChallenge =
            Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

        val sr2 = SecureRandom()
        val key = ByteArray(24)
        sr2.nextBytes(key)
        // The nonce comes from 24 fresh random bytes and is 32 characters long.
        this.nonce = Base64.encodeToString(key, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
