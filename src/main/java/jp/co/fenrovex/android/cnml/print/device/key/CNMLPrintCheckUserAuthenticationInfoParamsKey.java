/*
 * Enumerates the six typed parameters passed when checking user authentication info, pairing each
 * constant with a key string and a CNMLClassType. Callers read getTitle for the key text and
 * getType to learn how to treat its value. LANGUAGE_CODE is the only integer entry; the other five
 * are strings.
 */
package jp.co.fenrovex.android.cnml.print.device.key;

import androidx.annotation.NonNull;

import jp.co.fenrovex.android.cnml.type.CNMLClassType;

/**
 * CheckUserAuthenticationInfoの際の引数Keyクラスです。
 *
 */
public enum CNMLPrintCheckUserAuthenticationInfoParamsKey {
    /** 機器のアドレス. */
    ADDRESS("Address", CNMLClassType.STRING),
    /** CUPSQueueName. */
    CUPS_QUEUE_NAME("CUPSQueueName", CNMLClassType.STRING),
    /** FamilyName. */
    FAMILY_NAME("FamilyName", CNMLClassType.STRING),

    /** LanguageCode. */
    LANGUAGE_CODE("LanguageCode", CNMLClassType.INTEGER),
    /** UserName. */
    USER_NAME("UserName", CNMLClassType.STRING),
    /** Password. */
    PASSWORD("Password", CNMLClassType.STRING);

    /** キー名. */
    @NonNull
    private final String mTitle;
    /** キーの型. */
    @NonNull
    private final CNMLClassType mType;

    /**
     * Key作成.
     *
     * @param key key
     * @param type Class type
     */
    CNMLPrintCheckUserAuthenticationInfoParamsKey(@NonNull final String key,
                                                  @NonNull final CNMLClassType type) {
        // Both fields are final and set only here, so each constant's key and type stay fixed once
        // the enum is loaded. For example, USER_NAME always yields "UserName" with STRING.
        mTitle = key;
        mType = type;
    }

    /**
     * key名を取得します.
     *
     * @return Key名
     */
    @NonNull
    public String getTitle() {
        return mTitle;
    }

    /**
     * 保持している型を返します。
     *
     * @return 型
     */
    @NonNull
    public CNMLClassType getType() {
        return mType;
    }
}
