/*
 * Maps the default Locale to a language code and a character set name. getItem walks the fixed
 * LIST table in insertion order and returns the first Item whose country and language filters both
 * accept the locale's values. When none does, it falls back to DEFAULT_ITEM, which is English with
 * Cp1252. getCode and getCharacterSet each read one field of that result. LIST is filled only in
 * the static block, and the locale is read again on every call, so the results follow locale
 * changes.
 */
package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 言語ユーティリティクラス
 *
 */
public final class CNMLACmnLanguageUtil {

    // ---- 定数 ----
    /** UNKNOWN */
    public static final int UNKNOWN = 0;
    /** 英語 */
    public static final int ENGLISH = 1;
    /** 日本語 */
    public static final int JAPANESE = 2;
    /** フランス語 */
    public static final int FRENCH = 3;
    /** イタリア語 */
    public static final int ITALIAN = 4;
    /** ドイツ語 */
    public static final int GERMAN = 5;
    /** スペイン語 */
    public static final int SPANISH = 6;
    /** 簡体字中国語 */
    public static final int CHINESE = 7;
    /** 朝鮮語 */
    public static final int KOREA = 8;
    /** 繁体字中国語 */
    public static final int TAIWAN = 9;
    /** ポルトガル語 */
    public static final int BRA_PT = 10;
    /** ロシア語 */
    public static final int RUSIA = 11;
    /** トルコ語 */
    public static final int TURKISH  = 12;

    /** 汎用言語(UTF-8) */
    public static final int GENERIC_UTF8 = 99;

    /**
     * 文字セット:Big5
     */
    @NonNull
    private static final String CHARSET_BIG5 = "Big5";

    /**
     * 文字セット:GB18030
     */
    @NonNull
    private static final String CHARSET_GB18030 = "GB18030";

    /**
     * 文字セット:EUC-KR
     */
    @NonNull
    private static final String CHARSET_EUCKR = "EUC_KR";

    /**
     * 文字セット:Shift-JIS
     */
    @NonNull
    private static final String CHARSET_SJIS = "Shift-JIS";

    /**
     * 文字セット:Cp1254
     */
    @NonNull
    private static final String CHARSET_CP1254 = "Cp1254";

    /**
     * 文字セット:Cp1252
     */
    @NonNull
    private static final String CHARSET_CP1252 = "Cp1252";

    /**
     * 文字セット:KOI8_R
     */
    @NonNull
    private static final String CHARSET_KOI8R = "KOI8_R";

    /** 言語アイテム*/
    public static class Item {
        /**
         * mCode holds one of the constants above, while mCountry and mLanguage act as filters in
         * which null means any value.
         */
        private final int       mCode;
        @Nullable
        private final String    mCountry;
        @Nullable
        private final String    mLanguage;
        @NonNull
        private final String    mCharacterSet;

        /**
         * Private, so items are built only inside this class, for LIST and DEFAULT_ITEM.
         */
        private Item(int code, @Nullable String country, @Nullable String language, @NonNull String charSet) {
            mCode = code;
            mCountry = country;
            mLanguage = language;
            mCharacterSet = charSet;
        }

        private boolean matchCountry(@Nullable String country) {
            // A null value from the caller never matches, even against a wildcard item.
            if (country == null) {
                return false;
            }

            // A null mCountry accepts any non-null country, including the empty string that Locale
            // gives when no country is set.
            if (mCountry == null) {
                return true;
            }

            if (mCountry.equals(country)) {
                return true;
            }

            return false;
        }

        private boolean matchLanguage(@Nullable String language) {
            if (language == null) {
                return false;
            }

            // Same rule as matchCountry: a null mLanguage accepts any non-null language.
            if (mLanguage == null) {
                return true;
            }

            if (mLanguage.equals(language)) {
                return true;
            }

            return false;
        }
    }


    /**
     * デフォルトアイテム
     */
    @NonNull
    private static final Item DEFAULT_ITEM = new Item(ENGLISH, null, null, CHARSET_CP1252);

    /** リスト */
    @NonNull
    private static final List<Item> LIST = new ArrayList<Item>();

    static {
        // JAPANESE
        LIST.add(new Item(JAPANESE, null, "ja", CHARSET_SJIS));

        // FRENCH
        LIST.add(new Item(FRENCH, null, "fr", CHARSET_CP1252));

        // ITALIAN
        LIST.add(new Item(ITALIAN, null, "it", CHARSET_CP1252));

        // GERMAN
        LIST.add(new Item(GERMAN, null, "de", CHARSET_CP1252));

        // SPANISH
        LIST.add(new Item(SPANISH, null, "es", CHARSET_CP1252));

        // CHINESE
        LIST.add(new Item(CHINESE, "CN", "zh", CHARSET_GB18030));

        // KOREA
        LIST.add(new Item(KOREA, null, "ko", CHARSET_EUCKR));

        // TAIWAN
        LIST.add(new Item(TAIWAN, "TW", "zh", CHARSET_BIG5));

        // BRA_PT
        LIST.add(new Item(BRA_PT, "BR", "pt", CHARSET_CP1252));

        // RUSIA
        LIST.add(new Item(RUSIA, null, "ru", CHARSET_KOI8R));

        // TURKISH
        LIST.add(new Item(TURKISH, null, "tr", CHARSET_CP1254));
    }

    /**
     * Private
     */
    private CNMLACmnLanguageUtil() {
    }

    /**
     * 言語コードを返す
     * @return 言語コード
     */
    public static int getCode() {
        // For example, locale zh_TW skips CHINESE because 'TW' is not 'CN', then matches TAIWAN
        // and yields 9. zh_HK matches neither Chinese entry and yields ENGLISH, which is 1.
        Item item = getItem();

        return item.mCode;
    }

    /**
     * 言語の文字セットを返す
     * @return 文字セット
     */
    @NonNull
    public static String getCharacterSet() {
        Item item = getItem();

        // For example, ja_JP gives 'Shift-JIS', while en_US matches no entry and gives 'Cp1252'
        // from DEFAULT_ITEM.
        return item.mCharacterSet;
    }

    /**
     * Both the country and the language must be accepted, so for 'zh' the country decides between
     * the CN and TW entries. Entries with a null country accept every country for their language.
     */
    @NonNull
    private static Item getItem() {
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String country = locale.getCountry();
            String language = locale.getLanguage();

            // A linear scan in which the first match wins.
            for (Item item : LIST) {
                boolean matchCountry1 = item.matchCountry(country);
                boolean matchLanguage1 = item.matchLanguage(language);

                if (matchCountry1 && matchLanguage1) {
                    return item;
                }
            }
        }

        // English has no entry in LIST, so English and any other unlisted locale, such as pt_PT,
        // arrive here.
        return DEFAULT_ITEM;
    }
}
