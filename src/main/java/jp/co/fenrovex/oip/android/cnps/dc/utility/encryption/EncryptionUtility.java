/*
 * Wraps a caller's stream so that bytes written through it are encrypted with a key built from a
 * string and the settings in EncryptionType. The cipher is set up first. Only if that succeeds is
 * the target buffered and wrapped; otherwise the caller gets null and must check for it.
 */
package jp.co.fenrovex.oip.android.cnps.dc.utility.encryption;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化ユーティリティ
 */
public class EncryptionUtility {

    /**
     * 暗号化済みのOutputStream取得処理
     * @param outputStream OutputStream
     * @param encKey 暗号化に使用するキー
     * @return 暗号化済みのOutputStream(エラー時は null)
     */
    public CipherOutputStream getCipherOutputStream(final OutputStream outputStream,
            final String encKey) {

        // Stays 1 unless every setup step completes, so any Throwable from getInstance, the key or
        // init leads to a null result.
        int retryFlag = 1;
        Cipher ciphe = null;

        try {

            // 暗号化初期化
            ciphe = Cipher.getInstance(EncryptionType.CIPHER_INSTANCE);
            ciphe.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(encKey.getBytes(), EncryptionType.ENCRYPTION_MODE));
            retryFlag = 0;

        } catch (Throwable exception) {
            // 初期化失敗時は null を返す
        }

        CipherOutputStream cipherStream = null;
        if (retryFlag == 0) {

            OutputStream outputTarget = outputStream;
            // Skips adding a second buffer when the caller already passed a BufferedOutputStream.
            if (!(outputStream instanceof BufferedOutputStream)) {
                outputTarget = new BufferedOutputStream(outputTarget);
            }

            cipherStream = new CipherOutputStream(outputTarget, ciphe);
        }

        return cipherStream;
    }
}
