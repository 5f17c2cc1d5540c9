/*
 * Deprecated set of NFC support codes: "0" none, "1" passive reader, "2" active exchange and "3"
 * semi-active card. It pairs with the equally deprecated NFC_SUPPORT_TYPE key in
 * CNMLDeviceDataKey.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * NFC対応種別.<br>
 * <p>
 * 本種別は非推奨です。<br>
 */
@Deprecated
@SuppressWarnings("unused")
public final class CNMLDeviceNFCSupportType
{
    /** 未対応 */
    @NonNull
    public static final String NOT_SUPPORTED;
    /** パッシブ方式（プリンタ内蔵のリーダーで読み取る） */
    @NonNull
    public static final String PASSIVE;
    /** アクティブ方式（デバイス同士がデータをやり取りする） */
    @NonNull
    public static final String ACTIVE;
    /** セミアクティブ方式（ICカード） */
    @NonNull
    public static final String SEMI_ACTIVE;

    private CNMLDeviceNFCSupportType() {}

    static
    {
        NOT_SUPPORTED = "0";
        PASSIVE = "1";
        ACTIVE = "2";
        SEMI_ACTIVE = "3";
    }
}
