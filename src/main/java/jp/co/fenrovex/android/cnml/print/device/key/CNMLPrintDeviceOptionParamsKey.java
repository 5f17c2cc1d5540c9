/*
 * Enumerates the five typed parameters for a device option request: address, CUPS queue name,
 * family name, language code and address family. Each constant carries the key string returned by
 * getTitle and the CNMLClassType returned by getType. LANGUAGE_CODE and ADDRESS_FAMILY are
 * integers and the rest are strings.
 */
package jp.co.fenrovex.android.cnml.print.device.key;

import androidx.annotation.NonNull;

import jp.co.fenrovex.android.cnml.type.CNMLClassType;

/**
 * CNMLPrintDeviceOptionクラスの引数Keyクラスです。
 *
 * */
public enum CNMLPrintDeviceOptionParamsKey {
    /** 機器のアドレス. */
    ADDRESS("Address", CNMLClassType.STRING),
    /** CUPSQueueName. */
    CUPS_QUEUE_NAME("CUPSQueueName", CNMLClassType.STRING),
    /** FamilyName. */
    FAMILY_NAME("FamilyName", CNMLClassType.STRING),
    /** LanguageCode. */
    LANGUAGE_CODE("LanguageCode", CNMLClassType.INTEGER),

    /** AddressFamily. */
    ADDRESS_FAMILY("AddressFamily", CNMLClassType.INTEGER);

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
    CNMLPrintDeviceOptionParamsKey(@NonNull final String key,
                                   @NonNull final CNMLClassType type) {
        // The key is stored exactly as given, so for example ADDRESS_FAMILY returns
        // "AddressFamily" from getTitle and INTEGER from getType.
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
