/*
 * Converts printer, print-setting, error and app-navigation values into fixed English string
 * labels through static methods that share no state and need no call order. Each method is either
 * a switch or a chain of comparisons that maps an int code, a string, an enum constant or an
 * object to one label. Most methods return null when nothing matches, but getProtocolName returns
 * "unexpected", getPrinterStatus returns "none" and getFeatureName throws. The two connection-type
 * methods first ask ConnectionModeResolver for a ConnectionMode and then map that mode's ordinal
 * to a label.
 */
package app.analytics;

import app.printer.flow.HomeTrigger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import function.FunctionItem;
import device.session.RemotePrinter;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.ij.libeishelper.EisHelper;
import printer.Printer;

/**
 * プリンタ関連のラベル変換をまとめるクラス。
 */
public final class PrinterLabels {

    // region Printer identification

    /**
     * プロトコル種別を返す。
     */
    @NonNull
    public static String getProtocolName(@NonNull PrinterDevice printerDevice) {
        // Three searching values share one label, so 1, 2 and 3 all give "CHMP" while only 0 gives
        // "BJNP". The result is therefore never null.
        switch (printerDevice.getProtocolSearching()) {
            case 0:
                return "BJNP";
            case 1:
            case 2:
            case 3:
                return "CHMP";
            // Any other protocol value, such as 4 or -1, still gives a non-null string, so callers
            // can use the result without a null check.
            default:
                return "unexpected";
        }
    }

    /**
     * デバイスカテゴリを文字列に変換。
     */
    @Nullable
    public static String getDeviceCategoryName(@NonNull Printer device) {
        // A null device returns null before getDeviceCategory is called, so no
        // NullPointerException escapes here.
        if (device == null) {return null;}
        // Categories 1 to 4 each have their own label, and any other category, such as 0, falls to
        // the default and gives null.
        switch (device.getDeviceCategory()) {
            case 1:
                return "IJ";
            case 2:
                return "ICB";
            case 3:
                return "EP";
            case 4:
                return "PrintServer";
            default:
                return null;
        }
    }

    // endregion

    // region Printer capabilities

    /**
     * 給紙サイズ名を変換。
     */
    @Nullable
    public static String getPaperSizeName(@Nullable String paperSource) {
        // This guard is needed because a Java switch on a null String throws NullPointerException.
        if (paperSource == null) {return null;}
        // The match is exact and case-sensitive, so "a4" or " A4" gives null. Several inputs share
        // one label: both "A4" and "SIZE_A4_PORTRAIT" give "A4".
        switch (paperSource) {
            case "Postcard":
                return "Hagaki";
            case "cardstock46":
                return "4x6";
            case "5x7":
                return "5x7";
            case "UserSettingPaperSize":
                return "CustomType";
            // Plain names and their SIZE_*_PORTRAIT forms are grouped so that both spellings give
            // the same label. For "Ledger", a third spelling, "11x17", is also accepted.
            case "Letter":
            case "SIZE_LETTER_PORTRAIT":
                return "Letter";
            case "Ledger":
            case "11x17":
            case "SIZE_11X17_PORTRAIT":
                return "Ledger";
            case "Legal":
            case "SIZE_LEGAL_PORTRAIT":
                return "Legal";
            // A landscape constant is folded into the rotated label: "SIZE_LETTER_LANDSCAPE" gives
            // "LetterR", the same label as "SIZE_LTRR_PORTRAIT". A4 works the same way further
            // down.
            case "SIZE_LTRR_PORTRAIT":
            case "SIZE_LETTER_LANDSCAPE":
                return "LetterR";
            case "SIZE_STMT_PORTRAIT":
                return "Statement";
            case "SIZE_STMTR_PORTRAIT":
                return "StatementR";
            case "A3":
            case "SIZE_A3_PORTRAIT":
                return "A3";
            case "A4":
            case "SIZE_A4_PORTRAIT":
                return "A4";
            case "B4":
            case "SIZE_B4_PORTRAIT":
                return "B4";
            case "A5":
            case "SIZE_A5_PORTRAIT":
                return "A5";
            case "B5":
            case "SIZE_B5_PORTRAIT":
                return "B5";
            case "SIZE_A5R_PORTRAIT":
                return "A5R";
            case "SIZE_A4R_PORTRAIT":
            case "SIZE_A4_LANDSCAPE":
                return "A4R";
            case "SIZE_B5R_PORTRAIT":
                return "B5R";
            case "Photo_2L":
                return "2L";
            case "A6":
                return "A6";
            // A scan-setting value is accepted here as well, so this method maps more than paper
            // names alone.
            case "scanSetting_Auto":
                return "Auto";
            // Any string not listed, including an empty string, gives null.
            default:
                return null;
        }
    }

    /**
     * プリンタのステータスを文字列に変換。
     */
    @NonNull
    public static String getPrinterStatus(int status) {
        // The cases are matched by value, not by order, so 15 sitting before 13 does not change
        // the result. Codes between the listed ones, such as 2, 4, 5, 11 or 14, fall to the
        // default.
        switch (status) {
            case 1:
                return "idle";
            case 3:
                return "printing";
            case 6:
                return "printer_is_busy";
            case 7:
                return "error_pe";
            case 8:
                return "error_pj";
            case 9:
                return "error_co";
            case 10:
                return "error_general";
            case 15:
                return "render_error";
            case 13:
                return "error_not_support_settings";
            case 16:
                return "error_out_of_bounds";
            // Unknown statuses give "none" rather than null, so the result is always a usable
            // label.
            default:
                return "none";
        }
    }

    // endregion

    // region Print settings

    /**
     * 給紙サイズ定数をラベルに変換。
     */
    @Nullable
    public static String getPageSizeName(int paperSize) {
        // The codes are not contiguous. Values such as 20, 21, 30 and 36, as well as anything at
        // or below 0, give null. For example, 4 gives "A4" and 9 gives "4x6".
        switch (paperSize) {
            case 1:
                return "Letter";
            case 2:
                return "Legal";
            case 3:
                return "A5";
            case 4:
                return "A4";
            case 5:
                return "A3";
            case 6:
                return "A3plus";
            case 7:
                return "B5";
            case 8:
                return "B4";
            case 9:
                return "4x6";
            case 10:
                return "5x7";
            case 11:
                return "8x10";
            case 12:
                return "10x12";
            case 13:
            // Both 13 and 65 give "14x17". Because 65 is grouped with 13, it does not appear
            // between 64 and 66 further down.
            case 65:
                return "14x17";
            case 14:
                return "L";
            case 15:
                return "2L";
            case 16:
                return "Hagaki";
            case 17:
                return "CreditCard";
            case 18:
                return "Card";
            case 19:
                return "Wide";
            case 22:
                return "Executive";
            case 23:
                return "A6";
            case 24:
                return "Oficio";
            case 25:
                return "B-Oficio";
            case 26:
                return "M-Oficio";
            case 27:
                return "Foolscap";
            case 28:
                return "Legal_India";
            case 29:
                return "Square_127x127mm";
            case 31:
                return "A0";
            case 32:
                return "A1";
            case 33:
                return "A2plus";
            case 34:
                return "A2";
            case 35:
                return "ISO_B0";
            case 37:
                return "ISO_B2";
            case 38:
                return "ISO_B3";
            case 39:
                return "ISO_B4";
            case 40:
                return "B0";
            case 41:
                return "B1";
            case 42:
                return "B2";
            case 43:
                return "B3";
            case 44:
                return "ANSI_E";
            case 45:
                return "ANSI_F";
            case 46:
                return "ANSI_D";
            case 47:
                return "ANSI_C";
            case 48:
                return "Super_B";
            case 49:
                return "Ledger";
            case 50:
                return "ARCH_E";
            case 51:
                return "ARCH_E1";
            case 52:
                return "ARCH_E2";
            case 53:
                return "ARCH_E3";
            case 54:
                return "ARCH_D";
            case 55:
                return "ARCH_C";
            case 56:
                return "ARCH_B";
            case 57:
                return "ARCH_A";
            case 58:
                return "DIN_C0";
            case 59:
                return "DIN_C1";
            case 60:
                return "DIN_C2";
            case 61:
                return "DIN_C3";
            case 62:
                return "DIN_C4";
            case 63:
                return "20x24";
            case 64:
                return "18x22";
            case 77:
                return "13x22";
            case 66:
                return "12x16";
            case 67:
                return "10x15";
            case 68:
                return "USPhoto";
            case 69:
                return "Poster_60x84";
            case 70:
                return "Poster_54x76";
            case 71:
                return "Poster_50x70";
            case 72:
                return "Poster_44x62";
            case 73:
                return "Poster_42x60";
            case 74:
                return "Poster_30x40";
            case 75:
                return "Poster_20x30";
            case 76:
                return "Poster_300x900mm";
            case 78:
                return "7x10";
            case 79:
                return "Square_4x4";
            case 80:
                return "Square_12x12";
            case 82:
                return "Square_89x89mm";
            case 84:
                return "B6";
            case 85:
                return "B6Half";
            case 86:
                return "Poster_700x1000mm";
            case 87:
                return "Poster_500x700mm";
            // Any unlisted code, for example 81, 83 or 88, returns null, so callers must handle a
            // missing label.
            default:
                return null;
        }
    }

    /**
     * メディアタイプを文字列に変換。
     */
    @Nullable
    public static String getMediaType(int type) {
        // The cases are not in numeric order, and the listed codes have gaps: 15, 19 to 24, 27,
        // 28, 30 to 34, 37 and 40 all give null. For example, 38 gives "OtherHighQualityPaper" and
        // 40 gives null.
        switch (type) {
            case 1:
                return "PlainPaper";
            case 2:
                return "PhotoPaperPlusGlossyII";
            case 3:
                return "PhotoPaperProII";
            case 4:
                return "PhotoPaperProPlatinumN";
            case 5:
                return "PhotoPaperProPlatinum";
            case 6:
                return "PhotoPaperPro";
            case 7:
                return "PhotoPaperPlusGlossy";
            case 8:
                return "PhotoPaperProLuster";
            case 9:
                return "PhotoPaperPlusSemi-gloss";
            case 10:
                return "GlossyPhotoPaper";
            case 11:
                return "MattePhotoPaper";
            case 12:
                return "PhotoPaper";
            case 13:
                return "InkJetHagaki";
            case 14:
                return "Hagaki";
            case 16:
                return "HighResolutionPaper";
            case 38:
                return "OtherHighQualityPaper";
            case 18:
                return "LabelPaper";
            case 45:
                return "TShirtTransfer";
            case 35:
                return "LightFabricIron-onTransfers";
            case 36:
                return "DarkFabricIron-onTransfers";
            case 39:
                return "HagakiK";
            case 41:
                return "Paperboard";
            case 44:
                return "GlossyLabel";
            case 42:
                return "ThinPaper";
            case 29:
                return "PhotoPaperProCrystalGrade";
            case 17:
                return "OtherPhotoPaper";
            case 26:
                return "Cardstock";
            case 43:
                return "ThickPaper";
            case 25:
                return "GreetingCards";
            // Any type without a case, including 0 and negative values, gives null.
            default:
                return null;
        }
    }

    /**
     * レベル値を文字列に変換。
     */
    @Nullable
    public static String getQualityLevel(int mode) {
        // Only 1 to 4 give labels, rising from "minimum" to "large". A value of 0 or 5 gives null.
        switch (mode) {
            case 1:
                return "minimum";
            case 2:
                return "small";
            case 3:
                return "medium";
            case 4:
                return "large";
            default:
                return null;
        }
    }

    /**
     * カラーモードを文字列に変換。
     */
    @Nullable
    public static String getColorMode(int mode) {
        // Only 1 ("color") and 2 ("mono") are mapped. Every other value gives null.
        switch (mode) {
            case 1:
                return "color";
            case 2:
                return "mono";
            default:
                return null;
        }
    }

    /**
     * フチあり／フチなし設定を文字列に変換。
     */
    @Nullable
    public static String getBorderMode(int mode) {
        // Only 1 ("bordered") and 2 ("borderless") are mapped. Every other value gives null.
        switch (mode) {
            case 1:
                return "bordered";
            case 2:
                return "borderless";
            default:
                return null;
        }
    }

    /**
     * 両面印刷モードを文字列に変換。
     */
    @Nullable
    public static String getDuplexMode(int mode) {
        // The mapped values are 1, 3 and 4, so 2 is not mapped and gives null, just like any other
        // unlisted value.
        switch (mode) {
            case 1:
                return "off";
            case 3:
                return "long_edge";
            case 4:
                return "short_edge";
            // Any other duplex value, for example 0 or 5, gives null.
            default:
                return null;
        }
    }

    /**
     * ステータスコードを文字列に変換。
     */
    @Nullable
    public static String getStatusCode(int statusCode) {
        // Negative codes from -3 down to -6 give three-digit strings with leading zeros, one step
        // at a time. For example, -5 gives "003".
        switch (statusCode) {
            case -3:
                return "001";
            case -4:
                return "002";
            case -5:
                return "003";
            case -6:
                return "004";
            // Zero, positive values, -1, -2 and anything below -6 all give null.
            default:
                return null;
        }
    }

    /**
     * EIS エラーコードを文字列に変換。
     */
    @Nullable
    public static String getEisErrorName(@NonNull EisHelper.DetailedCode detailedCode) {
        // Switching on an enum reference throws NullPointerException if the reference is null.
        // Each case name is resolved against EisHelper.DetailedCode.
        switch (detailedCode) {
            case DC_OK:
                return "OK";
            case DC_PARAMETER_ERROR:
                return "ParameterError";
            case DC_OTHER_ERROR:
                return "OtherError";
            case DC_CONNECTIVITY_RESULT_SERVER_ERROR:
                return "ConnectivityResultServerError";
            case DC_CONNECTIVITY_RESULT_CONNECT_TIMEOUT_ERROR:
                return "ConnectivityResultConnectTimeout";
            case DC_CONNECTIVITY_RESULT_NOT_CONNECT_INTERNET_ERROR:
                return "ConnectivityResultNotConnectInternet";
            case DC_CONNECTIVITY_RESULT_OTHER_CONNECT_ERROR:
                return "ConnectivityResultOtherConnectError";
            case DC_SERVER_MAINTENANCE:
                return "ServerMaintenance";
            case DC_CONNECTIVITY_RESULT_INTERNAL_ERROR:
                return "ConnectivityResultInternalError";
            case DC_CONNECTIVITY_RESULT_OTHER_ERROR:
                return "ConnectivityResultOtherError";
            case DC_SET_WEB_SERVICE_AGREEMENT_INTERNAL_ERROR:
                return "SetWebServiceAgreementInternalError";
            case DC_SET_WEB_SERVICE_AGREEMENT_OTHER_ERROR:
                return "SetWebServiceAgreementOtherError";
            case DC_GET_PRINTER_INFO_INTERNAL_ERROR:
                return "GetPrinterInfoInternalError";
            case DC_GET_PRINTER_INFO_OTHER_ERROR:
                return "GetPrinterInfoOtherError";
            case DC_CONNECTIVITY_RESULT_COMMUNICATION_ERROR:
                return "ConnectivityResultCommunicationError";
            case DC_SET_WEB_SERVICE_AGREEMENT_COMMUNICATION_ERROR:
                return "SetWebServiceAgreementCommunicationError";
            case DC_GET_PRINTER_ID_FROM_PRINTER_COMMUNICATION_ERROR:
                return "GetPrinterIDFromPrinterComError";
            case DC_GET_PRINTER_INFO_COMMUNICATION_ERROR:
                return "GetPrinterInfoCommunicationError";
            case DC_CONNECTIVITY_RESULT_OFF_POWER_ERROR:
                return "ConnectivityResultOffPowerError";
            case DC_SET_WEB_SERVICE_AGREEMENT_OFF_POWER_ERROR:
                return "SetWebServiceAgreementOffPowerError";
            case DC_GET_PRINTER_ID_FROM_PRINTER_OFF_POWER_ERROR:
                return "GetPrinterIDFromPrinterOffPowerError";
            case DC_GET_PRINTER_INFO_OFF_POWER_ERROR:
                return "GetPrinterInfoOffPowerError";
            case DC_CONNECTIVITY_RESULT_BUSY_ERROR:
                return "ConnectivityResultBusyError";
            case DC_SET_WEB_SERVICE_AGREEMENT_BUSY_ERROR:
                return "SetWebServiceAgreementBusyError";
            case DC_GET_PRINTER_ID_FROM_PRINTER_BUSY_ERROR:
                return "GetPrinterIDFromPrinterBusyError";
            case DC_GET_PRINTER_INFO_BUSY_ERROR:
                return "GetPrinterInfoBusyError";
            case DC_CONNECTIVITY_RESULT_NONE_ERROR:
                return "ConnectivityResultNoneError";
            case DC_CONNECTIVITY_RESULT_CONFIRMING_ERROR:
                return "ConnectivityResultConfirmingError";
            case DC_GET_PRINTER_ID_FROM_PRINTER_BACKEND_TIMEOUT_ERROR:
                return "GetPrinterIDFromPrinterBackendTimeout";
            case DC_CAPI_CONNECTION_ERROR:
                return "CAPIConnectionError";
            case DC_CAPI_4XX5XX_ERROR:
                return "CAPI4xx5xxError";
            case DC_CAPI_OTHER_ERROR:
                return "CAPIOtherError";
            case DC_GET_PRINTER_ID_FROM_SERVER_CONNECTION_ERROR:
                return "GetPrinterIDFromServerConnectionError";
            case DC_GET_PRINTER_ID_FROM_SERVER_4XX5XX_ERROR:
                return "GetPrinterIDFromServer4xx5xxError";
            case DC_GET_PRINTER_ID_FROM_SERVER_OTHER_ERROR:
                return "GetPrinterIDFromServerOtherError";
            case DC_GET_TOKEN_CONNECTION_ERROR:
                return "GetTokenConnectionError";
            case DC_GET_TOKEN_4XX5XX_ERROR:
                return "GetToken4xx5xxError";
            case DC_GET_TOKEN_OTHER_ERROR:
                return "GetTokenOtherError";
            // Any DetailedCode constant not listed above gives null rather than a generic label.
            default:
                return null;
        }
    }

    // endregion

    // region Network connection

    /**
     * ネットワーク接続タイプを文字列に変換。
     */
    @Nullable
    public static String getNetworkConnectionType(@NonNull Printer device) {
        // A null device returns null before the resolver is called.
        if (device == null) {return null;}
        // ConnectionModeResolver is called without an import, so it is resolved from this class's
        // own package, app.analytics, as is ConnectionMode.
        ConnectionMode connectionMode = ConnectionModeResolver.resolveConnectionMode(device);
        // The resolver's result is checked because a null ConnectionMode would throw
        // NullPointerException on ordinal().
        if (connectionMode == null) {return null;}
        // The mapping uses the ordinal, so it depends on the declaration order of ConnectionMode.
        // Reordering or inserting constants changes which label each mode gets. Ordinal 0 gives
        // "infra", 1 gives "direct", 2 gives "wifi_direct", and any higher ordinal gives null.
        switch (connectionMode.ordinal()) {
            case 0:
                return "infra";
            case 1:
                return "direct";
            case 2:
                return "wifi_direct";
            default:
                return null;
        }
    }

    /**
     * デバイス接続タイプを文字列に変換。
     */
    @Nullable
    public static String getDeviceConnectionType(@NonNull CNMLDevice device) {
        if (device == null) {return null;}
        // Only RemotePrinter instances are resolved. Any other CNMLDevice goes straight to the
        // final null.
        if (device instanceof RemotePrinter) {
            // The device-specific resolver method is used here, not resolveConnectionMode, and its
            // result goes straight into ordinal().
            ConnectionMode connectionMode = ConnectionModeResolver.resolveDeviceConnectionMode(device);
            // This is the same ordinal-to-label table as getNetworkConnectionType, so both
            // switches must be changed together if ConnectionMode changes.
            switch (connectionMode.ordinal()) {
                case 0:
                    return "infra";
                case 1:
                    return "direct";
                case 2:
                    return "wifi_direct";
                default:
                    return null;
            }
        }
        // This is reached for a non-null device that is not a RemotePrinter.
        return null;
    }

    /**
     * Maps the way the home screen was reached to an entry label. The checks run top to bottom and
     * the first match wins; an unmatched trigger gives null. A null trigger throws
     * NullPointerException at the first equals call.
     */
    @Nullable
    public static String getEntryKind(HomeTrigger trigger) {
        // Triggers without their own data are compared with equals against their single INSTANCE
        // object.
        if (trigger.equals(HomeTrigger.IconTap.INSTANCE)) {
            return "home_button";
        }
        if (trigger.equals(HomeTrigger.QrFaq.INSTANCE)) {
            return "scheme";
        }
        if (trigger.equals(HomeTrigger.HomeError.INSTANCE)) {
            return "printer_icon";
        }
        // NotificationError is matched by type rather than by INSTANCE, so every instance of it
        // gives "notification" whatever it holds.
        if (trigger instanceof HomeTrigger.NotificationError) {
            return "notification";
        }
        // This trigger also gives "notification", so the label alone cannot tell it apart from a
        // NotificationError.
        if (trigger.equals(HomeTrigger.NotificationUnexpectedPowerOff.INSTANCE)) {
            return "notification";
        }
        // Any HomeTrigger not checked above gives null.
        return null;
    }

    /**
     * Maps a FunctionItem to a feature label by its ordinal, so the labels follow the declaration
     * order of FunctionItem. Moving or inserting a constant shifts every label after it. A null
     * item throws NullPointerException at ordinal().
     */
    @NonNull
    public static String getFeatureName(FunctionItem item) {
        // Ordinals 0 to 23 each give one label. For example, ordinal 3 gives "scan" and ordinal 14
        // gives "fax".
        switch (item.ordinal()) {
            case 0: return "service_registration";
            case 1: return "document_print";
            case 2: return "photo_print";
            case 3: return "scan";
            case 4: return "smart_phone_copy";
            case 5: return "cloud";
            case 6: return "remote_copy";
            case 7: return "eppe";
            case 8: return "faq";
            case 9: return "spl";
            case 10: return "print_release";
            case 11: return "provide_address";
            case 12: return "remote_operation";
            case 13: return "send_mail_from_printer";
            case 14: return "fax";
            case 15: return "copy_job";
            case 16: return "printer_utilization";
            case 17: return "hagaki_creator";
            case 18: return "disc_label";
            case 19: return "membership_service";
            case 20: return "app_manual";
            case 21: return "printer_subscription_dashboard";
            case 22: return "enhanced_scan";
            case 23: return "creative_park";
            // An ordinal of 24 or more throws instead of returning null, and the message includes
            // the item's string form. Adding a FunctionItem constant therefore needs a matching
            // case here.
            default:
                throw new IllegalStateException("Unexpected value: " + item);
        }
    }
    // endregion
}
