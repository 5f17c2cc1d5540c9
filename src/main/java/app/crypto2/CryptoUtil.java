/*
 * Encrypts a string into one text token and decrypts such tokens back, using a key from
 * CNMLNativeParam.generateParam() and the cipher transformation held in CryptoConstants. The
 * public encrypt and decrypt methods handle null input and delegate to the private
 * implementations, which turn each caught crypto or parsing exception into a null result. A fresh
 * key and Cipher are fetched on every call, so calls share no state.
 */
package app.crypto2;

import android.util.Base64;

import androidx.annotation.Nullable;

import cpb.jp.co.canon.android.cnml.util.param.CNMLNativeParam;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class CryptoUtil
{
    // Input layout: 4-digit length of the Base64 IV, the Base64 IV, then the Base64 ciphertext.
    private static String decrypt_impl(String in) {
        String out;
        try {
            out = null;
            // A null key is only caught later, by the combined check before decryption, and then
            // yields null.
            final SecretKey secretKey = CNMLNativeParam.generateParam();
            final String lengthPrefix = in.substring(0, 4);
            // A prefix that is not a number throws NumberFormatException, which is caught below
            // and gives null.
            final int ivLength = Integer.parseInt(lengthPrefix);
            // A length of zero or less skips decoding entirely and leaves out as null.
            if (ivLength > 0) {
                // Flag 10 is Base64.URL_SAFE | Base64.NO_WRAP, the same flags encrypt_impl uses.
                final byte[] ivBytes = Base64.decode(in.substring(4, ivLength + 4), 10);
                final int reparsedIvLength = Integer.parseInt(lengthPrefix);
                // The ciphertext runs from just past the IV to the end; with a prefix of 0024 it
                // starts at index 28.
                final byte[] cipherBytes = Base64.decode(in.substring(reparsedIvLength + 4, in.length()), 10);
                if (secretKey != null && ivBytes != null && cipherBytes != null) {
                    final IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
                    final Cipher cipher = Cipher.getInstance(new String(CryptoConstants.transformation, "UTF-8"));
                    // Mode 2 is Cipher.DECRYPT_MODE, and the IV comes from the token, so it is the
                    // one encryption produced.
                    cipher.init(2, secretKey, ivParameterSpec);
                    final byte[] plainBytes = cipher.doFinal(cipherBytes);
                    if (plainBytes != null) {
                        // Bytes are decoded with the platform default charset, matching
                        // in.getBytes() in encrypt_impl.
                        out = new String(plainBytes);
                    }
                }
            }
        }
        catch (NumberFormatException e) {
            out = null;
        }
        catch (NoSuchAlgorithmException e) {
            out = null;
        }
        catch (NoSuchPaddingException e) {
            out = null;
        }
        catch (InvalidKeyException e) {
            out = null;
        }
        catch (InvalidAlgorithmParameterException e) {
            out = null;
        }
        catch (IllegalBlockSizeException e) {
            out = null;
        }
        catch (BadPaddingException e) {
            out = null;
        }
        catch (UnsupportedEncodingException e) {
            out = null;
        }
        return out;
    }

    private static String encrypt_impl(String in) {
        try {
            final Cipher cipher = Cipher.getInstance(new String(CryptoConstants.transformation, "UTF-8"));
            SecretKey secretKey = CNMLNativeParam.generateParam();
            if (secretKey != null) {
                // Mode 1 is Cipher.ENCRYPT_MODE with no IV given, so the cipher picks one, which
                // getIV() reads back.
                cipher.init(1, secretKey);
                final byte[] iv = cipher.getIV();
                final byte[] encrypted = cipher.doFinal(in.getBytes());
                if (iv != null && iv.length > 0 && encrypted != null && encrypted.length > 0) {
                    // The token is the IV text length as four zero-padded digits, then the IV
                    // text, then the ciphertext; a 16-byte IV, for example, encodes to 24
                    // characters and gives the prefix 0024.
                    final String ivText = Base64.encodeToString(iv, 10);
                    in = String.format("%04d", ivText.length());
                    in = in.concat(ivText);
                    in += Base64.encodeToString(encrypted, 10);
                }
                else {
                    in = null;
                }
            }
            else {
                in = null;
            }
        }
        catch (NoSuchAlgorithmException e) {
            in = null;
        }
        catch (NoSuchPaddingException e) {
            in = null;
        }
        catch (InvalidKeyException e) {
            in = null;
        }
        catch (IllegalBlockSizeException e) {
            in = null;
        }
        catch (BadPaddingException e) {
            in = null;
        }
        catch (UnsupportedEncodingException e) {
            in = null;
        }
        return in;
    }

    /**
     * Null and empty input both give null without touching the cipher.
     */
    @Nullable
    public static String decrypt(@Nullable String in) {
        String out;
        if (in == null || in.length() <= 0) {
            out = null;
        }
        else {
            out = CryptoUtil.decrypt_impl(in);
        }
        return out;
    }

    /**
     * Only null is handled here; an empty string still goes through encryption.
     */
    @Nullable
    public static String encrypt(@Nullable String in) {
        String out;
        if (in == null) {
            out = null;
        }
        else {
            out = CryptoUtil.encrypt_impl(in);
        }
        return out;
    }
}
