package jp.co.fenrovex.oip.android.cnps.dc.utility.encryption;

/**
 * 暗号化種別保持
 */
public class EncryptionType {

    /** 暗号化方式 */
    public static final String CIPHER_INSTANCE = "";

    /** 暗号化方式 */
    public static final String ENCRYPTION_MODE = "";

    /** 鍵サイズ(バイト数) */
    public static final int KEY_SIZE = 16;


    /**
     * コンストラクタ
     */
    private EncryptionType() {
    }
}
