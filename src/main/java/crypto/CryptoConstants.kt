/*
 * Decrypts a fixed Base64-encoded ciphertext with a Base64-encoded key and IV using
 * AES/CBC/PKCS5Padding once, when the object is first initialized, and exposes the UTF-8 text as
 * decrypted.
 */
package crypto

import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoConstants {
    private const val decrpytedKey ="ZGNfYW5kcm9p" +
            "ZF9rZX" +
            "lfXw=="

    private const val decrpytedIv ="ZGNfYW5kcm9p" +
            "ZF9pdl" +
            "9fXw=="

    private const val enrpytedData = "2jCNrV6yKrkRpf7lIudPi3AeJ5l8fomPOFHAQ8YnA1zN9/VGi9WS0xSrfaH0ow5O"

    /**
     * Computed once. A null from decrypt becomes an empty byte array, so the value is "". Any
     * other exception, such as an invalid Base64 input, is printed and also yields "".
     */
    val decrypted =
        try {
            String(
                AesDecryptor.decrypt(
                    Base64.decode(decrpytedKey, Base64.NO_WRAP),
                    Base64.decode(decrpytedIv, Base64.NO_WRAP),
                    Base64.decode(enrpytedData, Base64.NO_WRAP)
                )
                    ?: byteArrayOf(), Charsets.UTF_8
            )
        }catch (e:Exception){
            println(e)
            ""
        }

    object AesDecryptor {
        @JvmStatic
        fun decrypt(keySpec: ByteArray, iv: ByteArray, message: ByteArray): ByteArray? {
            try {
                val cipher: Cipher =
                    Cipher.getInstance("AES/CBC/PKCS5Padding")
                val keyMap: Key = SecretKeySpec(keySpec, "AES")
                val ivSpec = IvParameterSpec(iv)
                cipher.init(
                    Cipher.DECRYPT_MODE,
                    keyMap,
                    ivSpec
                )
                // doFinal removes the PKCS5 padding, so the result can be shorter than the
                // ciphertext.
                return cipher.doFinal(message)
            } catch (e: NoSuchAlgorithmException) {
                println(e)
            } catch (e: NoSuchPaddingException) {
                println(e)
            } catch (e: InvalidKeyException) {
                println(e)
            } catch (e: InvalidAlgorithmParameterException) {
                println(e)
            } catch (e: BadPaddingException) {
                println(e)
            } catch (e: IllegalBlockSizeException) {
                println(e)
            }
            return null
        }
    }
}
