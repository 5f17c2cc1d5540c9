package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import jp.co.fenrovex.android.cnml.print.device.key.CNMLPrintSettingKey;

/**
 * 用紙サイズ選択定義.
 * 値の種類
 * 日本	     米国	        ヨーロッパ
 * \"A3\"（A3 縦）
 * \"A4\"（A4 縦）
 * \"A5\"（A5 縦）
 *           \"11x17\"（11 * 17 縦）
 * \"B4\"（B4 縦）
 * \"B5\"（B5 縦）
 * \"Photo_2L\"（L判 縦）
 * \"Postcard\"（はがき 縦）
 * \"Letter\"（LT 縦）
 *  \"Legal\"（LG 縦）
 *           \"Ledger\"（LDGR 縦）
 *           \"5x7\"（5*7 縦）
 *           \"cardstock46\"（4*6 縦）
 *           \"dbl_postcard\"（往復はがき 縦）
 *           \"UserSettingPaperSize\"（ユーザー設定サイズ）
 * \"A6\"（A6 縦）
 *
 */
public final class CNMLPrintSettingPageSizeType {

    private CNMLPrintSettingPageSizeType() {
    }

    /**
     * 仕向け:日本
     */
    private static final int DESTINATION_JP = 0;
    /**
     * 仕向け:米国
     */
    private static final int DESTINATION_US = 1;
    /**
     * 仕向け:ヨーロッパ
     */
    private static final int DESTINATION_EU = 2;

    /**
     * ユーザー設定サイズ
     */
    public static  @NonNull final String USER_SETTING = "UserSettingPaperSize";

    /**
     * A3 縦
     */
    public static  @NonNull final String A3 = "A3";
    /**
     * A4 縦
     */
    public static  @NonNull final String A4 = "A4";
    /**
     * A5 縦
     */
    public static  @NonNull final String A5 = "A5";
    /**
     * 11 * 17 縦
     */
    public static  @NonNull final String LEDGER_11x17 = "11x17";
    /**
     * B4 縦
     */
    public static  @NonNull final String B4 = "B4";
    /**
     * B5 縦
     */
    public static  @NonNull final String B5 = "B5";
    /**
     * L判 縦
     */
    public static  @NonNull final String PHOTO_2L = "Photo_2L";
    /**
     * 5 * 7 縦
     */
    public static  @NonNull final String INCH_5x7 = "5x7";
    /**
     * はがき 縦
     */
    public static  @NonNull final String POSTCARD = "Postcard";
    /**
     * LT 縦
     */
    public static  @NonNull final String LETTER = "Letter";
    /**
     * LG 縦
     */
    public static  @NonNull final String LEGAL = "Legal";
    /**
     * LDGR 縦
     */
    public static  @NonNull final String LEDGER = "Ledger";
    /**
     * 4 * 6 縦
     */
    public static  @NonNull final String KG = "cardstock46";
    /**
     * 往復はがき 縦
     */
    public static  @NonNull final String DOUBLE_POSTCARD = "dbl_postcard";

    /**
     * A6 縦
     */
    public static  @NonNull final String A6 = "A6";

    /**
     * ページサイズ不明
     */
    public static final @NonNull String UNKNOWN = "Unknown";

    /**
     * 端末の国コードに応じた用紙サイズのデフォルト値をネイティブから取得します.
     *
     * @return デフォルト値
     */
    public static @Nullable String getDefault(){
        // Unlike the other types, the default is looked up natively from the mod id for "PageSize"
        // and the device's current country code, so it can change with the locale and may be null.
        return nativeCnopSettingGetDefaultValue(CNMLPrintSettingKey.keyToModId("PageSize"),
                Locale.getDefault().getCountry());
    }

    /**
     * 変換. Native構造体の値からプロパティの値へ
     *
     * @param value 構造体値
     * @return プロパティ値
     */
    public static @Nullable String nativeToValue(final @Nullable String value) {
        // Pass-through: sizes such as "A4" or "Letter" use the same strings natively, and null or
        // unknown values come back unchanged rather than becoming UNKNOWN.
        return value;
    }

    /**
     * 変換. プロパティの値からNative構造体の値へ
     *
     * @param value プロパティ値
     * @return 構造体値
     */
    public static @Nullable String valueToNative(final @Nullable String value) {
        // Same pass-through as nativeToValue, so the two methods never disagree.
        return value;
    }

    // ネイティブAPI
    private static native String nativeCnopSettingGetDefaultValue(final int modId, final String countryCode);

    // native ライブラリロード
    static {
        // The library loads once, when the class is initialised, so calling any method here needs
        // it; if it cannot load, that first use throws and getDefault cannot run.
        System.loadLibrary("mprint");
    }
}
