/*
 * Collects the string keys under which device information fields are named, covering identity,
 * network addresses, firmware, capability flags and consumable levels and names. Each key is
 * assigned in the static block rather than in its declaration. Because of this, none of them is a
 * compile-time constant: their values are read when the class initializes and cannot serve as
 * switch case labels. Many keys share their Javadoc description with a value-set class in this
 * package that defines the strings stored under them, as noted beside each assignment below.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * プリンタ情報設定項目.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDeviceDataKey
{
    /** デバイス名.<br> */
    @NonNull
    public static final String DEVICE_NAME;
    /** カスタム名.<br> */
    @NonNull
    public static final String CUSTOM_NAME;
    /** デバイスNo.<br> */
    @NonNull
    public static final String DEVICE_NUMBER;
    /** モデル名.<br> */
    @NonNull
    public static final String MODEL_NAME;
    /** IP Address.<br> */
    @NonNull
    public static final String IP_ADDRESS;
    /** IPv6 Address.<br> */
    @NonNull
    public static final String IPV6_ADDRESS;
    /** MAC Address.<br> */
    @NonNull
    public static final String MAC_ADDRESS;
    /** SSE MAC Address.<br> */
    @NonNull
    public static final String SSE_MAC_ADDRESS;
    /** デバイスタイプ.<br> */
    @NonNull
    public static final String DEVICE_TYPE;
    /** 言語.<br> */
    @NonNull
    public static final String LANGUAGE;
    /** プリントポート.<br> */
    @NonNull
    public static final String PRINT_PORT;
    /** Address.<br> */
    @NonNull
    public static final String ADDRESS;
    /** LPRキュー名.<br> */
    @NonNull
    public static final String LPR_QUEUE_NAME;
    /** カラー.<br> */
    @NonNull
    public static final String IS_COLOR;
    /** 登録フラグ(任意の場所から).<br> */
    @NonNull
    public static final String IS_MANUALLY_REGISTER;
    /** SSEサービス対応.<br> */
    @NonNull
    public static final String SSE_SERVICE_SUPPORTED;
    /** エンジン.<br> */
    @NonNull
    public static final String ENGINE;
    /** Main F/Wバージョン.<br> */
    @NonNull
    public static final String FIRM_MAIN_VERSION;
    /** Main F/W名.<br> */
    @NonNull
    public static final String FIRM_MAIN_NAME;
    /** Controller Platform F/Wバージョン.<br> */
    @NonNull
    public static final String FIRM_CONTROLLER_PLATFORM_VERSION;
    /** Controller Platform F/W名.<br> */
    @NonNull
    public static final String FIRM_CONTROLLER_PLATFORM_NAME;
    /** MFPステータスコード.<br> */
    @NonNull
    public static final String MFP_STATUS_CODE;
    /** プリント対応種別.<br> */
    @NonNull
    public static final String PRINT_SUPPORT_TYPE;
    /** BDL対応種別.<br> */
    @NonNull
    public static final String BDL_SUPPORT_TYPE;
    /** BDL画像形式対応種別.<br> */
    @NonNull
    public static final String BDL_IMAGE_SUPPORT_TYPE;
    /** BDL JPEG形式対応種別.<br> */
    @NonNull
    public static final String BDL_JPEG_SUPPORT_TYPE;
    /** PDFダイレクト対応種別.<br> */
    @NonNull
    public static final String PDF_DIRECT_SUPPORT_TYPE;
    /** プリントフィードの向き.<br> */
    @NonNull
    public static final String PRINT_FEED_DIRECTION;
    /** RGBカラー種別.<br> */
    @SuppressWarnings("unused")
    @NonNull
    public static final String IS_IVEC;
    /** 言語設定.<br> */
    @NonNull
    public static final String DEFAULT_LANGUAGE;
    /** 国/地域.<br> */
    @NonNull
    public static final String COUNTRY;
    /** ローカライズ文字セット.<br> */
    @NonNull
    public static final String LOCALIZATION_CHARACTER_SET;
    /** プロダクト名.<br> */
    @NonNull
    public static final String CAN_PD_INFO_PRODUCT_NAME;
    /** Byte数の取り扱い種別.<br> */
    @NonNull
    public static final String USE_BYTE_COUNT_TYPE;
    /** 1Feed単/複機能区分.<br> */
    @NonNull
    public static final String FUNCTION_TYPE;
    /** プラットフォームID.<br> */
    @NonNull
    public static final String PLATFORM_ID;
    /** プラットフォームID形式.<br> */
    @NonNull
    public static final String PLATFORM_ID_VERSION;
    /** 印刷可否ステータス.<br> */
    @NonNull
    public static final String PRINTABLE_STATUS;
    /** MEAP Applet情報タイプ.<br> */
    @NonNull
    public static final String MEAP_APPLET_TYPE_KEY;
    /** MEAP Applet情報ステータス.<br> */
    @NonNull
    public static final String MEAP_APPLET_STATUS_KEY;
    /** WebDAVスキャン対応種別.<br> */
    @NonNull
    public static final String WEB_DAV_SCAN_SUPPORT_TYPE;
    /** WSDスキャン対応種別.<br> */
    @NonNull
    public static final String WSD_SCAN_SUPPORT_TYPE;
    /** スキャン対応種別.<br> */
    @NonNull
    public static final String SCAN_SUPPORT_TYPE;
    /** 逆順印刷対応種別.<br> */
    @NonNull
    public static final String REVERSE_ORDER_SUPPORT_TYPE;
    /** 原稿送り対応種別.<br> */
    @NonNull
    public static final String DOCUMENT_FEEDER_SUPPORT_TYPE;
    /** NFC対応種別.<br> */
    @Deprecated
    @NonNull
    public static final String NFC_SUPPORT_TYPE;
    /** ユーザ認証対応種別.<br> */
    @NonNull
    public static final String USER_AUTHENTICATION_SUPPORT_TYPE;
    /** PDFダイレクト印刷使用種別.<br> */
    @NonNull
    public static final String USE_PDF_DIRECT_PRINT_TYPE;
    /** OEM.<br> */
    @NonNull
    public static final String IS_OEM;
    /** EFI.<br> */
    @NonNull
    public static final String IS_EFI;
    /** Consumablesレベルのブラック.<br> */
    @NonNull
    public static final String SUPPLIES_LEVEL_BLACK;
    /** Consumablesレベルのシアン.<br> */
    @NonNull
    public static final String SUPPLIES_LEVEL_CYAN;
    /** Consumablesレベルのマゼンダ.<br> */
    @NonNull
    public static final String SUPPLIES_LEVEL_MAGENTA;
    /** Consumablesレベルのイエロー.<br> */
    @NonNull
    public static final String SUPPLIES_LEVEL_YELLOW;
    /** Consumables名のブラック.<br> */
    @NonNull
    public static final String SUPPLIES_NAME_BLACK;
    /** Consumables名のシアン.<br> */
    @NonNull
    public static final String SUPPLIES_NAME_CYAN;
    /** Consumables名のマゼンダ.<br> */
    @NonNull
    public static final String SUPPLIES_NAME_MAGENTA;
    /** Consumables名のイエロー.<br> */
    @NonNull
    public static final String SUPPLIES_NAME_YELLOW;


    /**
     * Private, so the class serves only as a holder for its static keys and is never instantiated.
     */
    private CNMLDeviceDataKey() {}

    static
    {
        DEVICE_NAME = "DeviceName";
        CUSTOM_NAME = "CustomName";
        DEVICE_NUMBER = "DeviceNumber";
        MODEL_NAME = "ModelName";
        IP_ADDRESS = "IPAddress";
        IPV6_ADDRESS = "IPv6Address";
        MAC_ADDRESS = "MACAddress";
        SSE_MAC_ADDRESS = "SSEMACAddress";
        // Its description matches CNMLDeviceDeviceType, which defines "0" and "1" for this field.
        DEVICE_TYPE = "DeviceType";
        LANGUAGE = "Language";
        // Its description matches CNMLDevicePrintPortType, whose toNative turns "1" into 1 and any
        // other string, null included, into 0.
        PRINT_PORT = "PrintPort";
        ADDRESS = "Address";
        LPR_QUEUE_NAME = "LPRQueueName";
        // Its description matches CNMLDeviceColorType: "0" means not installed and "1" means
        // installed.
        IS_COLOR = "IsColor";
        // The stored key text is "IsAnyplacePrint", not a form of the constant name, so any lookup
        // by key depends on this exact string; CNMLDeviceManuallyRegisterType defines its "0" and
        // "1" values.
        IS_MANUALLY_REGISTER = "IsAnyplacePrint";
        SSE_SERVICE_SUPPORTED = "IsSSEServiceSupported";
        // Its description matches CNMLDeviceEngineType, whose codes run from "0", meaning none of
        // the listed engines, through "3".
        ENGINE = "Engine";
        FIRM_MAIN_VERSION = "FirmMainVersion";
        FIRM_MAIN_NAME = "FirmMainName";
        FIRM_CONTROLLER_PLATFORM_VERSION = "FirmControllerPlatformVersion";
        FIRM_CONTROLLER_PLATFORM_NAME = "FirmControllerPlatformName";
        MFP_STATUS_CODE = "MFPStatusCode";
        PRINT_SUPPORT_TYPE = "PrintSupportType";
        // This key and the next two pair with CNMLDeviceBDLSupportType,
        // CNMLDeviceBDLImageSupportType and CNMLDeviceBDLJpegSupportType, each using "0" for
        // unsupported and "1" for supported.
        BDL_SUPPORT_TYPE = "BDLSupportType";
        BDL_IMAGE_SUPPORT_TYPE = "BDLImageSupportType";
        // The key text spells JPEG in capitals, "BDLJPEGSupportType", unlike the constant name, so
        // match on the string itself.
        BDL_JPEG_SUPPORT_TYPE = "BDLJPEGSupportType";
        PDF_DIRECT_SUPPORT_TYPE = "PDFDirectSupportType";
        // Its description matches CNMLDevicePrintFeedDirectionType, where "0" is portrait and "1"
        // is landscape.
        PRINT_FEED_DIRECTION = "PrintFeedDirection";
        // Its description matches CNMLDeviceIvecType, "0" without RGB colour support and "1" with
        // it.
        IS_IVEC = "IsIVEC";
        DEFAULT_LANGUAGE = "DefaultLanguage";
        COUNTRY = "Country";
        LOCALIZATION_CHARACTER_SET = "LocalizationCharacterSet";
        CAN_PD_INFO_PRODUCT_NAME = "CanPdInfoProductName";
        // Its description matches CNMLDeviceUseByteCountType, whose getDefault returns "0".
        USE_BYTE_COUNT_TYPE = "UseByteCountType";
        // Its description matches CNMLDeviceFunctionType, where "0" is multi-function and "1"
        // single-function.
        FUNCTION_TYPE = "FunctionType";
        PLATFORM_ID = "PlatformId";
        PLATFORM_ID_VERSION = "PlatformIdVersion";
        PRINTABLE_STATUS = "PrintableStatus";
        // Pairs with CNMLDeviceMeapAppletType, codes "0" to "2"; the status key on the next line
        // pairs with CNMLDeviceMeapAppletStatusType, codes "0" to "3".
        MEAP_APPLET_TYPE_KEY = "MeapAppletType";
        // The key text "MeapCMSAppletStatusKey" contains more than the constant name, so lookups
        // must use this exact string.
        MEAP_APPLET_STATUS_KEY = "MeapCMSAppletStatusKey";
        WEB_DAV_SCAN_SUPPORT_TYPE = "WebDAVScanSupportType";
        WSD_SCAN_SUPPORT_TYPE = "WSDScanSupportType";
        SCAN_SUPPORT_TYPE = "ScanSupportType";
        // Its description matches CNMLDeviceReverseOrderSupportType, which uses three codes, "0"
        // to "2", instead of the two-code pattern of the other support keys.
        REVERSE_ORDER_SUPPORT_TYPE = "ReverseOrderSupportType";
        DOCUMENT_FEEDER_SUPPORT_TYPE = "DocumentFeederSupportType";
        // Still assigned although the field is deprecated; its value set is
        // CNMLDeviceNFCSupportType, which is deprecated as well.
        NFC_SUPPORT_TYPE = "NFCSupportType";
        USER_AUTHENTICATION_SUPPORT_TYPE = "UserAuthenticationSupportType";
        USE_PDF_DIRECT_PRINT_TYPE = "UsePDFDirectPrintType";
        // This key and IS_EFI pair with CNMLDeviceOemType and CNMLDeviceEfiType, both using "0"
        // for false and "1" for true.
        IS_OEM = "IsOEM";
        IS_EFI = "IsEFI";
        // The level and name keys pair up by colour, so each of black, cyan, magenta and yellow
        // has one level key and one name key.
        SUPPLIES_LEVEL_BLACK = "SuppliesLevelBlack";
        SUPPLIES_LEVEL_CYAN = "SuppliesLevelCyan";
        SUPPLIES_LEVEL_MAGENTA = "SuppliesLevelMagenta";
        SUPPLIES_LEVEL_YELLOW = "SuppliesLevelYellow";
        SUPPLIES_NAME_BLACK = "SuppliesNameBlack";
        SUPPLIES_NAME_CYAN = "SuppliesNameCyan";
        SUPPLIES_NAME_MAGENTA = "SuppliesNameMagenta";
        SUPPLIES_NAME_YELLOW = "SuppliesNameYellow";
    }
}
