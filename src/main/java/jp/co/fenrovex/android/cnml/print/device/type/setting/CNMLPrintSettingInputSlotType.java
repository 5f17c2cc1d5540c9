/*
 * Defines the paper-source setting values (automatic, manual feed and cassettes 1 to 10) and
 * converts them between property and native form. Property and native strings are spelled
 * identically, so nativeToValue and valueToNative each act as a whitelist. A known string comes
 * back as the matching constant, and anything else comes back as null. The default is the
 * automatic source.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 給紙元定義. 値の種類 \"Auto\"（自動）、または\"Manual\"（Manual Feed）、
 * または\"Cas1\"（カセット 1）、または\"Cas2\"（カセット 2）、
 * または\"Cas3\"（カセット 3）、
 * または\"Cas4\"（カセット 4）、
 * または\"Cas5\"（カセット 5）、
 * または\"Cas6\"（カセット 6）、
 * または\"Cas7\"（カセット 7）、
 * または\"Cas8\"（カセット 8）、
 * または\"Cas9\"（カセット 9）、
 * または\"Cas10\"（カセット 10）
 */
public final class CNMLPrintSettingInputSlotType {

    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static constants and helpers.
     */
    private CNMLPrintSettingInputSlotType() {
    }

    /**
     * Native Code用に"Auto".
     */
    public static @NonNull final String AUTO = "Auto";

    /**
     * Native Code用に"Manual".
     */
    public static @NonNull final String MANUAL = "Manual";

    /**
     * Native Code用に"Cas1".
     */
    public static @NonNull final String CASSETTE_1 = "Cas1";

    /**
     * Native Code用に"Cas2".
     */
    public static @NonNull final String CASSETTE_2 = "Cas2";

    /**
     * Native Code用に"Cas3".
     */
    public static @NonNull final String CASSETTE_3 = "Cas3";

    /**
     * Native Code用に"Cas4".
     */
    public static @NonNull final String CASSETTE_4 = "Cas4";

    /**
     * Native Code用に"Cas5".
     */
    public static @NonNull final String CASSETTE_5 = "Cas5";

    /**
     * Native Code用に"Cas6".
     */
    public static @NonNull final String CASSETTE_6 = "Cas6";

    /**
     * Native Code用に"Cas7".
     */
    public static @NonNull final String CASSETTE_7 = "Cas7";

    /**
     * Native Code用に"Cas8".
     */
    public static @NonNull final String CASSETTE_8 = "Cas8";

    /**
     * Native Code用に"Cas9".
     */
    public static @NonNull final String CASSETTE_9 = "Cas9";

    /**
     * Native Code用に"Cas10".
     */
    public static @NonNull final String CASSETTE_10 = "Cas10";

    /**
     * 値の種類:自動
     */
    private static @NonNull final String NATIVE_AUTO = "Auto";
    /**
     * 値の種類:手差し
     */
    private static @NonNull final String NATIVE_MANUAL = "Manual";
    /**
     * 値の種類:カセット 1
     */
    private static @NonNull final String NATIVE_CASSETTE_1 = "Cas1";
    /**
     * 値の種類:カセット 2
     */
    private static @NonNull final String NATIVE_CASSETTE_2 = "Cas2";
    /**
     * 値の種類:カセット 3
     */
    private static @NonNull final String NATIVE_CASSETTE_3 = "Cas3";
    /**
     * 値の種類:カセット 4
     */
    private static @NonNull final String NATIVE_CASSETTE_4 = "Cas4";
    /**
     * 値の種類:カセット 5
     */
    private static @NonNull final String NATIVE_CASSETTE_5 = "Cas5";
    /**
     * 値の種類:カセット 6
     */
    private static @NonNull final String NATIVE_CASSETTE_6 = "Cas6";
    /**
     * 値の種類:カセット 7
     */
    private static @NonNull final String NATIVE_CASSETTE_7 = "Cas7";
    /**
     * 値の種類:カセット 8
     */
    private static @NonNull final String NATIVE_CASSETTE_8 = "Cas8";
    /**
     * 値の種類:カセット 9
     */
    private static @NonNull final String NATIVE_CASSETTE_9 = "Cas9";
    /**
     * 値の種類:カセット 10
     */
    private static @NonNull final String NATIVE_CASSETTE_10 = "Cas10";

    /**
     * アプリで使用されている給紙元定義のデフォルト値を返します.
     *
     * @return Auto
     */
    public static @NonNull String getDefault(){
        // The default AUTO is also a valid native value, so it passes unchanged through
        // valueToNative.
        return CNMLPrintSettingInputSlotType.AUTO;
    }

    /**
     * 変換. Native構造体の値からプロパティの値へ
     *
     * @param value 構造体値
     * @return プロパティ値
     */
    public static @Nullable String nativeToValue(final @Nullable String value){
        // Checks run in order from AUTO to CASSETTE_10 and stop at the first equal constant. No
        // two constants share a string, so the order does not change the result. For example
        // "Cas3" returns CASSETTE_3.
        if (CNMLPrintSettingInputSlotType.AUTO.equals(value)) {
            return AUTO;
        } else if (CNMLPrintSettingInputSlotType.MANUAL.equals(value)) {
            return MANUAL;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_1.equals(value)) {
            return CASSETTE_1;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_2.equals(value)) {
            // The qualified reference names the same static field as CASSETTE_2, so this branch
            // returns the same value as an unqualified one would.
            return CNMLPrintSettingInputSlotType.CASSETTE_2;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_3.equals(value)) {
            return CASSETTE_3;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_4.equals(value)) {
            return CNMLPrintSettingInputSlotType.CASSETTE_4;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_5.equals(value)) {
            return CASSETTE_5;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_6.equals(value)) {
            return CASSETTE_6;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_7.equals(value)) {
            return CASSETTE_7;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_8.equals(value)) {
            return CASSETTE_8;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_9.equals(value)) {
            return CASSETTE_9;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_10.equals(value)) {
            // Comparison is exact and case-sensitive, so "cas10" or "Cas11" matches nothing and
            // falls through.
            return CASSETTE_10;
        }
        // A null input or any string outside the twelve sources returns null. Callers that need a
        // value can fall back to getDefault.
        return null;
    }

    /**
     * 変換. プロパティの値からNative構造体の値へ
     *
     * @param value プロパティ値
     * @return 構造体値
     */
    public static @Nullable String valueToNative(final @Nullable String value){
        // This mirrors nativeToValue with the same checks. Property and native strings are equal,
        // so a round trip through both methods returns the original constant for each of the
        // twelve values.
        if (CNMLPrintSettingInputSlotType.AUTO.equals(value)) {
            return AUTO;
        } else if (CNMLPrintSettingInputSlotType.MANUAL.equals(value)) {
            return MANUAL;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_1.equals(value)) {
            // For example "Cas1" returns CASSETTE_1, which is also the native string.
            return CASSETTE_1;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_2.equals(value)) {
            return CASSETTE_2;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_3.equals(value)) {
            return CASSETTE_3;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_4.equals(value)) {
            return CASSETTE_4;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_5.equals(value)) {
            return CASSETTE_5;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_6.equals(value)) {
            return CASSETTE_6;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_7.equals(value)) {
            return CASSETTE_7;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_8.equals(value)) {
            return CASSETTE_8;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_9.equals(value)) {
            return CASSETTE_9;
        } else if (CNMLPrintSettingInputSlotType.CASSETTE_10.equals(value)) {
            return CASSETTE_10;
        }
        // Unrecognised or null property values yield null, so no native string is produced for
        // them.
        return null;
    }
}
