/*
 * Enumerates named features, each carrying two boolean flags and a string label fixed at
 * construction. All state is final and set once per constant when the enum class initializes, so
 * every instance is immutable and shared. The label is kept separate from the constant name
 * because it cannot be derived from name() mechanically. Across the declared constants, only three
 * flag pairs occur: both true, both false, and isSupported false with isEnabled true. No constant
 * pairs isSupported true with isEnabled false.
 */
package app.print3;

import androidx.annotation.NonNull;

/**
 * Feature List
 */
public enum FeatureKey {
    /**
     * Declaration order fixes ordinal() and the order of values(), so adding a constant anywhere
     * but after JOB_BTN_COPY_PRESS_TIMES shifts the ordinals of every constant that follows it.
     */
    PHOTO_PRINT(true, true, "PhotoPrint"),
    DOCUMENT_PRINT(true, true, "DocumentPrint"),
    EXT_PHOTO_PRINT(true, true, "ExtPhotoPrint"),
    EXT_DOCUMENT_PRINT(true, true, "ExtDocumentPrint"),
    PRINT_TIMES(true, true, "PrintTimes"),
    EXT_PRINT_TIMES(true, true, "ExtPrintTimes"),
    PDF_DIRECT_PRINT_TIMES(true, true, "PDFDirectPrintTimes"),
    LOCAL_PRINT_TIMES(true, true, "LocalPrintTimes"),
    WEB_PRINT_TIMES(true, true, "WebPrintTimes"),
    PRINT_ERROR(true, true, "PrintError"),
    PRINT_CANCEL(true, true, "PrintCancel"),
    MEDIA_PL(true, true, "MediaPL"),
    SIZE_LTR(true, true, "SizeLtr"),
    SIZE_LEGAL(true, true, "SizeLegal"),
    SIZE_11X17(true, true, "Size11x17"),
    SIZE_A5(true, true, "SizeA5"),
    SIZE_A4(true, true, "SizeA4"),
    SIZE_A3(true, true, "SizeA3"),
    SIZE_B5(true, true, "SizeB5"),
    SIZE_B4(true, true, "SizeB4"),
    BOX_PRINT_TIMES(true, true, "BoxPrintTimes"),
    SECURE_PRINT_TIMES(true, true, "SecurePrintTimes"),
    DPT_ID_PRINT_TIMES(true, true, "DptIDPrintTimes"),
    COPIES2(true, true, "Copies2"),
    COPIES10(true, true, "Copies10"),
    COLOR_AUTO(true, true, "ColorAuto"),
    COLOR_COLOR(true, true, "ColorColor"),
    COLOR_MONO(true, true, "ColorMono"),
    DUPLEX_PRINT_TIMES(true, true, "DuplexPrintTimes"),
    STAPLE_PRINT_TIMES(true, true, "StaplePrintTimes"),
    TWO_UP_PRINT_TIMES(true, true, "TwoUpPrintTimes"),
    GET_CONFIG_SUCCESS_TIMES(true, true, "GetConfigSuccessTimes"),
    GET_CONFIG_FAILURE_TIMES(true, true, "GetConfigFailureTimes"),
    /**
     * Scan keys, like the print keys above them, all use true for both flags.
     */
    CMS_SCAN_TIMES(true, true, "CMSScanTimes"),
    MEAP_SCAN_TIMES(true, true, "MEAPScanTimes"),
    WEBDAV_SCAN_TIMES(true, true, "WebDAVScanTimes"),
    CMS_SCAN_ERROR(true, true, "CMSScanError"),
    MEAP_SCAN_ERROR(true, true, "MEAPScanError"),
    CMS_SCAN_CANCEL(true, true, "CMSScanCancel"),
    MEAP_SCAN_CANCEL(true, true, "MEAPScanCancel"),
    CMS_SCAN_COLOR(true, true, "CMSScanColor"),
    CMS_SCAN_MONO(true, true, "CMSScanMono"),
    MEAP_SCAN_AUTO1(true, true, "MEAPScanAuto1"),
    MEAP_SCAN_AUTO2(true, true, "MEAPScanAuto2"),
    MEAP_SCAN_COLOR(true, true, "MEAPScanColor"),
    /**
     * The constant name and its label both use the spelling Glay, so any code matching the label
     * must use that exact text.
     */
    MEAP_SCAN_GLAY(true, true, "MEAPScanGlay"),
    MEAP_SCAN_MONO(true, true, "MEAPScanMono"),
    SCAN_SIZE_AUTO(true, true, "ScanSizeAuto"),
    SCAN_SIZE_A5(true, true, "ScanSizeA5"),
    SCAN_SIZE_A5R(true, true, "ScanSizeA5R"),
    SCAN_SIZE_A4(true, true, "ScanSizeA4"),
    SCAN_SIZE_A4R(true, true, "ScanSizeA4R"),
    SCAN_SIZE_A3(true, true, "ScanSizeA3"),
    SCAN_SIZE_B5(true, true, "ScanSizeB5"),
    SCAN_SIZE_B5R(true, true, "ScanSizeB5R"),
    SCAN_SIZE_B4(true, true, "ScanSizeB4"),
    SCAN_SIZE_STMT(true, true, "ScanSizeSTMT"),
    SCAN_SIZE_STMTR(true, true, "ScanSizeSTMTR"),
    SCAN_SIZE_LETTER(true, true, "ScanSizeLetter"),
    SCAN_SIZE_LETTERR(true, true, "ScanSizeLetterR"),
    SCAN_SIZE_LGL(true, true, "ScanSizeLGL"),
    SCAN_SIZE_11X17(true, true, "ScanSize11x17"),
    SCAN_DUPLEX(true, true, "ScanDuplex"),
    SCAN_DOCUMENT(true, true, "ScanDocument"),
    SCAN_PHOTO(true, true, "ScanPhoto"),
    SCAN_TEXT_PHOTO(true, true, "ScanTextPhoto"),
    DOC_TO_PRINT(true, true, "DocToPrint"),
    SCAN_JPEG(true, true, "ScanJPEG"),
    SCAN_PDF_PAF(true, true, "ScanPDFPAF"),
    SCAN_PDF_ENCRYPT(true, true, "ScanPDFEncrypt"),
    SCAN_PDF_OCR(true, true, "ScanPDFOCR"),
    SCAN_PDF(true, true, "ScanPDF"),
    SCAN_TIFF(true, true, "ScanTIFF"),
    SCAN_OOXML(true, true, "ScanOOXML"),
    /**
     * One of six constants with both flags false, alongside WIFI_SEARCH_MAX_PRINTERS,
     * OS_VOICE_OVER and the three JOB_BTN_*_BUTTON_NUM keys.
     */
    REG_PRINTERS(false, false, "RegPrinters"),
    /**
     * Casing in labels does not follow the constant name. CON_WIFI gives "ConWifi", while
     * WIFI_DIRECT_CON_AUTO further down gives "WiFiDirectConAuto", so building a label from name()
     * would produce the wrong text.
     */
    CON_WIFI(true, true, "ConWifi"),
    CON_AP(true, true, "ConAP"),
    CON_AUTO(true, true, "ConAuto"),
    CON_MANUAL(true, true, "ConManual"),
    QR_CON_WIFI(true, true, "QRConWifi"),
    QR_CON_AP(true, true, "QRConAP"),
    /**
     * Starts a run of keys with isSupported false and isEnabled true. That run is interrupted by
     * EXEC_PROVIDE_ADDRESS, SHOW_PRINT_RELEASE, SHOW_REMOTE_UI and SHOW_SUPPORT_SITE, which use
     * true for both.
     */
    SHOW_CAPTURE(false, true, "ShowCapture"),
    EXEC_CAPTURE(false, true, "ExecCapture"),
    SHOW_PRINT_RELEASE(true, true, "ShowPrintRelease"),
    SHOW_PROVIDE_ADDRESS(false, true, "ShowProvideAddress"),
    EXEC_PROVIDE_ADDRESS(true, true, "ExecProvideAddress"),
    SHOW_REMOTE_UI(true, true, "ShowRemoteUI"),
    SHOW_SUPPORT_SITE(true, true, "ShowSupportSite"),
    EXEC_AUTO_SEARCH(false, true, "ExecAutoSearch"),
    EXEC_MANUAL_SEARCH(false, true, "ExecManualSearch"),
    EXEC_QR_SEARCH(false, true, "ExecQRSearch"),
    /**
     * The label here shares no words with the constant name, so a lookup by label will not find
     * this key by matching against name().
     */
    WIFI_SEARCH_MAX_PRINTERS(false, false, "PSelectMaxPrinters"),
    APP_USER_NAME(false, true, "AppUserName"),
    APP_DOMAIN_NAME(false, true, "AppDomainName"),
    APP_PROVIDE_ADDRESS_P(false, true, "AppProvideAddressP"),
    APP_PROXY(false, true, "AppProxy"),
    APP_HELP(false, true, "AppHelp"),
    EXEC_CAPTURE_SETTING_DOCUMENT(false, true, "ExecCaptureSettingDocument"),
    EXEC_CAPTURE_SETTING_WHITEBOARD1(false, true, "ExecCaptureSettingWhiteboard1"),
    EXEC_CAPTURE_SETTING_WHITEBOARD2(false, true, "ExecCaptureSettingWhiteboard2"),
    EXEC_CAPTURE_SETTING_NONE(false, true, "ExecCaptureSettingNone"),
    SHOW_PRINTER_SETUP_GUIDE(false, true, "ShowPrinterSetupGuide"),
    USER_AUTHENTICATION_PRINT_TIMES(true, true, "UserAuthenticationPrintTimes"),
    SIZE_KG(true, true, "SizeKG"),
    WIFI_DIRECT_CON_AUTO(true, true, "WiFiDirectConAuto"),
    WIFI_DIRECT_CON_MANUAL(true, true, "WiFiDirectConManual"),
    SIZE_5X7(true, true, "Size5x7"),
    STAPLE_ECO_PRINT_TIMES(true, true, "StapleEcoPrintTimes"),
    PAPER_FEED_AUTO(true, true, "PaperFeedAuto"),
    PAPER_FEED_MANUAL(true, true, "PaperFeedManual"),
    PAPER_FEED_DRAWER1(true, true, "PaperFeedDrawer1"),
    PAPER_FEED_DRAWER2(true, true, "PaperFeedDrawer2"),
    PAPER_FEED_DRAWER3(true, true, "PaperFeedDrawer3"),
    PAPER_FEED_DRAWER4(true, true, "PaperFeedDrawer4"),
    OS_VOICE_OVER(false, false, "OSVoiceOver"),
    SIZE_A6(true, true, "SizeA6"),
    SIZE_HAGAKI(true, true, "SizeHagaki"),
    EXEC_CAPTURE_SETTING_REDUCTION_MIDDLE(false, true, "ExecCaptureSettingReductionMiddle"),
    EXEC_CAPTURE_SETTING_REDUCTION_LOW(false, true, "ExecCaptureSettingReductionLow"),
    SHOW_VNC_VIEWER(true, true, "ShowVncViewer"),
    JOB_BTN_FAX_FAVORITE_SUCCESS_TIMES(true, true, "JobBtnFaxFavoriteSuccessTimes"),
    JOB_BTN_SEND_FAVORITE_SUCCESS_TIMES(true, true, "JobBtnSendFavoriteSuccessTimes"),
    JOB_BTN_DEFAULT_FAX_SUCCESS_TIMES(true, true, "JobBtnDefaultFaxSuccessTimes"),
    JOB_BTN_DEFAULT_SEND_SUCCESS_TIMES(true, true, "JobBtnDefaultSendSuccessTimes"),
    /**
     * The label omits the second "Send" that appears in the constant name: it reads
     * "JobBtnSendToMyselfSuccessTimes", not "JobBtnSendToMyselfSendSuccessTimes".
     */
    JOB_BTN_SEND_TO_MYSELF_SEND_SUCCESS_TIMES(true, true, "JobBtnSendToMyselfSuccessTimes"),
    SHOW_JOB_BTN_FAX(true, true, "ShowJobBtnFax"),
    SHOW_JOB_BTN_SEND(true, true, "ShowJobBtnSend"),
    JOB_BTN_FAX_RETURN_TO_JOB_LIST(true, true, "JobBtnFaxReturnToJobList"),
    JOB_BTN_SEND_RETURN_TO_JOB_LIST(true, true, "JobBtnSendReturnToJobList"),
    JOB_BTN_FAX_BUTTON_NUM(false, false, "JobBtnFaxButtonNum"),
    JOB_BTN_SEND_BUTTON_NUM(false, false, "JobBtnSendButtonNum"),
    JOB_BTN_ADD_NUM_FROM_FAX_LIST(true, true, "JobBtnAddNumFromFaxList"),
    JOB_BTN_ADD_NUM_FROM_SEND_LIST(true, true, "JobBtnAddNumFromSendList"),
    JOB_BTN_ADD_NUM_FROM_EXECUTE_FAVORITE_FAX(true, true, "JobBtnAddNumFromExecuteFavoriteFax"),
    JOB_BTN_ADD_NUM_FROM_EXECUTE_FAVORITE_SEND(true, true, "JobBtnAddNumFromExecuteFavoriteSend"),
    JOB_BTN_ADD_NUM_FROM_EXECUTE_DEFAULT_FAX(true, true, "JobBtnAddNumFromExecuteDefaultFax"),
    JOB_BTN_ADD_NUM_FROM_EXECUTE_DEFAULT_SEND(true, true, "JobBtnAddNumFromExecuteDefaultSend"),
    JOB_BTN_ADD_NUM_FROM_EXECUTE_SEND_TO_MYSELF(true, true, "JobBtnAddNumFromExecuteSendToMyself"),
    JOB_BTN_FAX_PRESS_TIMES(true, true, "JobBtnFaxPressTimes"),
    JOB_BTN_SEND_PRESS_TIMES(true, true, "JobBtnSendPressTimes"),
    /**
     * A digit sits inside the label, so "Res600DpiPrintTimes" keeps the number without separators.
     * The same holds for "JobBtn2SidedCopySuccessTimes" below.
     */
    RES_600_DPI_PRINT_TIMES(true, true, "Res600DpiPrintTimes"),
    JOB_BTN_COPY_FAVORITE_SUCCESS_TIMES(true, true, "JobBtnCopyFavoriteSuccessTimes"),
    JOB_BTN_DEFAULT_COPY_SUCCESS_TIMES(true, true, "JobBtnDefaultCopySuccessTimes"),
    JOB_BTN_2SIDED_COPY_SUCCESS_TIMES(true, true, "JobBtn2SidedCopySuccessTimes"),
    SHOW_JOB_BTN_COPY(true, true, "ShowJobBtnCopy"),
    JOB_BTN_COPY_RETURN_TO_JOB_LIST(true, true, "JobBtnCopyReturnToJobList"),
    JOB_BTN_COPY_BUTTON_NUM(false, false, "JobBtnCopyButtonNum"),
    JOB_BTN_ADD_NUM_FROM_COPY_LIST(true, true, "JobBtnAddNumFromCopyList"),
    JOB_BTN_ADD_NUM_FROM_EXECUTE_FAVORITE_COPY(true, true, "JobBtnAddNumFromExecuteFavoriteCopy"),
    JOB_BTN_ADD_NUM_FROM_EXECUTE_DEFAULT_COPY(true, true, "JobBtnAddNumFromExecuteDefaultCopy"),
    JOB_BTN_ADD_NUM_FROM_EXECUTE_2SIDED_COPY(true, true, "JobBtnAddNumFromExecute2SidedCopy"),
    /**
     * The semicolon ends the constant list. Members declared after it are shared by every constant
     * above.
     */
    JOB_BTN_COPY_PRESS_TIMES(true, true, "JobBtnCopyPressTimes");

    /**
     * This value comes from the first constructor argument. Wherever it is true in the declared
     * constants, isEnabled is also true.
     */
    public final boolean isSupported;
    /**
     * This value comes from the second constructor argument. It is false for exactly the six keys
     * whose isSupported is also false and that are listed with both flags off.
     */
    public final boolean isEnabled;
    /** Key string of this feature. */
    @NonNull public final String label;

    FeatureKey(boolean isSupported, boolean isEnabled, @NonNull String label) {
        this.label = label;
        this.isSupported = isSupported;
        this.isEnabled = isEnabled;
    }
}
