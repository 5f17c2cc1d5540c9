/*
 * Recovers a text value once, when the object is first used, by AES-CBC decrypting an embedded
 * ciphertext with an embedded key and IV. The init block Base64-decodes three constants, passes
 * them to AesDecryptor.decrypt and decodes the plaintext bytes with CharsetConstants.CHARSET into
 * payloadKey.
 */
package app.crypto.format

import android.util.Base64
import jp.co.fenrovex.bsd.ad.sdk.core.encoding.CharsetConstants
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object PayloadDecryptor {
    val payloadKey: String

    // Decrypts the embedded value; empty when decryption fails.
    init {
        val k1 =
            "Tk8H7L7xPDIL7utUlA3sYjpar5WWzSzW3FqAV+OHxts="

        val k2 =
            "bW5fYW" +
                    "5kcm9p" +
                    "ZF9rZX" +
                    "lfXw=="

        val k3 =
            "bW5fX2" +
                    "FuZHJv" +
                    "aWRfaX" +
                    "ZfXw=="

        val decrypted =
            try {
                // Flag 2 is Base64.NO_WRAP; malformed input throws IllegalArgumentException, which
                // the catch below turns into an empty payloadKey.
                val decode1 = Base64.decode(k1, 2)
                val decode2 = Base64.decode(k2, 2)
                val decode3 = Base64.decode(k3, 2)
                // Order matters: k2 is the key, k3 the IV and k1 the ciphertext; AES needs a 16,
                // 24 or 32 byte key and a 16 byte IV.
                AesDecryptor.decrypt(decode2, decode3, decode1)
            } catch (e: Exception) {
                println(e)
                null
            }
        this.payloadKey = if (decrypted != null) String(decrypted, CharsetConstants.CHARSET) else ""
    }

    object AesDecryptor {
        /**
         * Returns the plaintext, or null after printing any of the six listed crypto exceptions;
         * other runtime exceptions propagate to the caller.
         */
        fun decrypt(key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray? {
            try {
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(
                    2, SecretKeySpec(key, "AES"),
                    IvParameterSpec(iv)
                )
                return cipher.doFinal(data)
            } catch (noSuchAlgorithmException: NoSuchAlgorithmException) {
                println(noSuchAlgorithmException)
                return null
            } catch (noSuchPaddingException: NoSuchPaddingException) {
                println(noSuchPaddingException)
                return null
            } catch (invalidKeyException: InvalidKeyException) {
                println(invalidKeyException)
                return null
            } catch (invalidAlgorithmParameterException: InvalidAlgorithmParameterException) {
                println(invalidAlgorithmParameterException)
                return null
            } catch (badPaddingException: BadPaddingException) {
                println(badPaddingException)
                return null
            } catch (illegalBlockSizeException: IllegalBlockSizeException) {
                println(illegalBlockSizeException)
                return null
            }
        }
    }
}
