/*
 * Lists media-type strings: AUTO for the native side and constants for paper kinds such as plain,
 * thin, heavy, glossy, label and postcard. Unlike the other setting types, both conversions return
 * their argument unchanged. Any string, including null or one not in the list, passes straight
 * through in either direction. There is no list of valid values and no membership check. The
 * constants only give callers fixed spellings to compare against, and getDefault returns AUTO.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 給紙情報.
 *
 */
public class CNMLPrintSettingMediaTypeType {

	/**
	 * The private constructor keeps the class from being instantiated; it is used only through its
	 * static members.
	 */
	private CNMLPrintSettingMediaTypeType() {
	}

	/**
	 * Native Code用の"Auto".
	 */
	public static final @NonNull String AUTO = "Auto";

	/**
	 * Caps用の"PlainPaper".
	 */
	public static final @NonNull String PLAIN = "PlainPaper";

	/**
	 * Caps用の"PlainPaper2".
	 */
	public static final @NonNull String PLAIN2 = "PlainPaper2";

	/**
	 * Caps用の"PlainPaper3".
	 */
	public static final @NonNull String PLAIN3 = "PlainPaper3";

	/**
	 * Caps用の"PlainPaper4".
	 */
	public static final @NonNull String PLAIN4 = "PlainPaper4";

	/**
	 * Caps用の"THIN1".
	 */
	public static final @NonNull String THIN1 = "THIN1";

	/**
	 * Caps用の"THIN2".
	 */
	public static final @NonNull String THIN2 = "THIN2";

	/**
	 * Caps用の"THIN3".
	 */
	public static final @NonNull String THIN3 = "THIN3";

	/**
	 * Caps用の"MATTECOATED1".
	 */
	public static final @NonNull String MATTECOATED1 = "MATTECOATED1";

	/**
	 * Caps用の"HEAVY".
	 */
	public static final @NonNull String HEAVY = "HEAVY";

	/**
	 * Caps用の"HEAVY2".
	 */
	public static final @NonNull String HEAVY2 = "HEAVY2";

	/**
	 * Caps用の"HEAVY3".
	 */
	public static final @NonNull String HEAVY3 = "HEAVY3";

	/**
	 * Caps用の"HEAVY4".
	 */
	public static final @NonNull String HEAVY4 = "HEAVY4";

	/**
	 * Caps用の"HEAVY5".
	 */
	public static final @NonNull String HEAVY5 = "HEAVY5";

	/**
	 * Caps用の"HEAVY6".
	 */
	public static final @NonNull String HEAVY6 = "HEAVY6";

	/**
	 * Caps用の"HEAVY7".
	 */
	public static final @NonNull String HEAVY7 = "HEAVY7";

	/**
	 * Caps用の"HEAVY8".
	 */
	public static final @NonNull String HEAVY8 = "HEAVY8";

	/**
	 * Caps用の"HEAVY9".
	 */
	public static final @NonNull String HEAVY9 = "HEAVY9";

	/**
	 * Caps用の"HEAVY10".
	 */
	public static final @NonNull String HEAVY10 = "HEAVY10";

	/**
	 * Caps用の"GLOSSY".
	 */
	public static final @NonNull String GLOSSY = "GLOSSY";

	/**
	 * Caps用の"SEMIGLOSSY".
	 */
	public static final @NonNull String SEMIGLOSSY = "SEMIGLOSSY";

	/**
	 * Caps用の"GLOSSYHEAVY".
	 */
	public static final @NonNull String GLOSSYHEAVY = "GLOSSYHEAVY";

	/**
	 * Caps用の"MATTELABEL".
	 */
	public static final @NonNull String MATTELABEL = "MATTELABEL";

	/**
	 * Caps用の"GLOSSYLABEL".
	 */
	public static final @NonNull String GLOSSYLABEL = "GLOSSYLABEL";

	/**
	 * Caps用の"GLOSSYLUSTER".
	 */
	public static final @NonNull String GLOSSYLUSTER = "GLOSSYLUSTER";

	/**
	 * Caps用の"GLOSSYPLUS".
	 */
	public static final @NonNull String GLOSSYPLUS = "GLOSSYPLUS";

	/**
	 * Caps用の"GLOSSYIJ".
	 */
	public static final @NonNull String GLOSSYIJ = "GLOSSYIJ";

	/**
	 * Caps用の"SEMIGLOSSYPLUS".
	 */
	public static final @NonNull String SEMIGLOSSYPLUS = "SEMIGLOSSYPLUS";

	/**
	 * Caps用の"POSTCARD".
	 */
	public static final @NonNull String POSTCARD = "POSTCARD";

	/**
	 * Caps用の"POSTCARDADDRESS".
	 */
	public static final @NonNull String POSTCARDADDRESS = "POSTCARDADDRESS";

	/**
	 * Caps用の"IJPOSTCARD".
	 */
	public static final @NonNull String IJPOSTCARD = "IJPOSTCARD";

	/**
	 * Caps用の"MEDICINE".
	 */
	public static final @NonNull String MEDICINE = "MEDICINE";

	/**
	 * Caps用の"DELIVERY".
	 */
	public static final @NonNull String DELIVERY = "DELIVERY";

	/**
	 * Caps用の"GLOSSYPOSTCARD".
	 */
	public static final @NonNull String GLOSSYPOSTCARD = "GLOSSYPOSTCARD";

	/**
	 * Caps用の"POP".
	 */
	public static final @NonNull String POP = "POP";

    /**
     * AUTO is the default. valueToNative returns its input unchanged, so the native value sent is
     * also "Auto".
     */
    public static @NonNull String getDefault(){
        return AUTO;
    }

    /**
     * 変換. Native構造体の値からプロパティの値へ
     *
     * @param value 構造体値
     * @return プロパティ値
     */
    public static @Nullable String nativeToValue(final @Nullable String value) {
        // This is an identity mapping: the native string is used as the property value as it is.
        // For example "HEAVY2" stays "HEAVY2" and null stays null. The value is not checked
        // against the constants.
        return value;
    }

    /**
     * 変換. プロパティの値からNative構造体の値へ
     *
     * @param value プロパティ値
     * @return 構造体値
     */
    public static @Nullable String valueToNative(final @Nullable String value) {
        // This is also an identity mapping: a property value reaches the native side unchanged. A
        // misspelled media name is not caught here and is passed on as given.
        return value;
    }
}
