/*
 * Wraps a caller's stream in an RC4 cipher stream keyed by the bytes of a string: decrypting on
 * read, or encrypting on write. Both methods follow the same path. A null argument returns null.
 * Otherwise they get the cipher by its provider name and set it up for one direction; any failure
 * there is logged and also gives null. Last, they wrap the underlying stream, adding a buffer only
 * when it has none. RC4 is a symmetric stream cipher, so data written with one key string reads
 * back only through the same key string.
 */
package jp.co.fenrovex.android.cnml.common.encryption;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 暗号化処理を補助するクラスです。
 */
public final class CNMLEncryptionUtility {
    private CNMLEncryptionUtility() {
    }

    /**
     * 与えられたストリームに対して復号処理を実行する {@link CipherInputStream} を取得します。
     * @param is 暗号化された {@link InputStream}
     * @param key キーとなる文字列
     * @return 復号ストリーム
     */
    @Nullable
    public static CipherInputStream getCipherInputStream(@Nullable final InputStream is,
            @Nullable final String key) {
        // nullチェック
        if (is == null || key == null) {
            return null;
        }
        //　CipherInstance取得
        Cipher cipher = null;
        // The flag, not a null check on the cipher, decides whether a stream is built, so a cipher
        // whose init threw is never wrapped.
        boolean isError = false;
        try {
            // Any exception is caught, including an unknown algorithm or a rejected key, so
            // callers see only a null result.
            cipher = Cipher.getInstance(CNMLEncryptionType.CIPHER_INSTANCE);
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key.getBytes(), CNMLEncryptionType.ENCRYPTION_MODE));
        } catch (Exception e) {
            CNMLACmnLog.out(e);
            isError = true;
        }
        //　復号開始
        CipherInputStream cipherIs = null;
        if (!isError) {
            InputStream bis;
            // An already buffered stream is used as it is, to avoid stacking a second buffer.
            if (is instanceof BufferedInputStream) {
                bis = is;
            } else {
                bis = new BufferedInputStream(is);
            }
            // The returned stream owns the buffered wrapper, so the caller closes this stream
            // rather than the original.
            cipherIs = new CipherInputStream(bis, cipher);
        }
        return cipherIs;
    }

    /**
     * 与えられたストリームに対して暗号化処理を実行する {@link CipherOutputStream} を取得します。
     * @param os 書き込み対象となる {@link OutputStream}
     * @param key キーとなる文字列
     * @return 暗号化ストリーム
     */
    @Nullable
    public static CipherOutputStream getCipherOutputStream(@Nullable final OutputStream os,
            @Nullable final String key) {
        // nullチェック
        if (os == null || key == null) {
            return null;
        }
        //　CipherInstance取得
        Cipher cipher = null;
        boolean isError = false;
        try {
            cipher = Cipher.getInstance(CNMLEncryptionType.CIPHER_INSTANCE);
            // The key bytes come from String.getBytes(), so they depend on the platform default
            // charset; both directions must run with the same one.
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(key.getBytes(), "RC4"));
        } catch (Exception e) {
            CNMLACmnLog.out(e);
            isError = true;
        }
        //　暗号化開始
        CipherOutputStream cipherOS = null;
        if (!isError) {
            OutputStream bos;
            // An already buffered stream is used as it is; otherwise, data may sit in the added
            // buffer until the cipher stream is flushed or closed.
            if (os instanceof BufferedOutputStream) {
                bos = os;
            } else {
                bos = new BufferedOutputStream(os);
            }
            cipherOS = new CipherOutputStream(bos, cipher);
        }
        return cipherOS;
    }
}
