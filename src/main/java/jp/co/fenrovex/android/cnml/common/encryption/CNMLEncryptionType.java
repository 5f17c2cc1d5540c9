package jp.co.fenrovex.android.cnml.common.encryption;

import androidx.annotation.NonNull;

/**
 * 暗号化方式識別用クラスです。
 */
public final class CNMLEncryptionType {
    // 実装しない
    private CNMLEncryptionType() {
    }

    /**
     * 暗号化方式定数です。
     */
    @NonNull
    public static final String ENCRYPTION_MODE = "RC4";

    /**
     * キーサイズです。
     */
    public static final int KEY_SIZE = 16;

    /**
     * {@link Cipher} におけるインスタンス取得時の引数値です。
     */
    @NonNull
    public static final String CIPHER_INSTANCE = "ARC4";
}
