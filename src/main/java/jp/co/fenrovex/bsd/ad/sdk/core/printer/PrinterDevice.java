/*
 * Holds what the app keeps about one printer: persisted settings and flags, network addresses, the
 * capability and configuration XML the printer returns, and the CLSS objects parsed from that XML.
 * It also runs socket exchanges for status, reset, error resume, power-off and capability reads.
 * fetchCapabilities and updateConfigPrintDevice store raw XML, and checkResponseCommon screens
 * each reply before it is stored. The parse...IfNecessary methods then build the CLSS response
 * objects, and parsed flags stop them from parsing again. The device ID, serial number and device
 * capability XML are held as Base64 cipher text plus parameters, coded by PrinterCodec with a hash
 * of the model name and MAC address. save lets the superclass write its state, then passes the
 * object to PrefsBinder; the static FunctionModule must be installed before getSettings is called.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.capability.PrinterSettingsSummary;
import app.printer.PrinterSearch;
import printer.Printer;
import printer.PrinterSetting;
import app.util.encoding.Charsets;
import app.net.NetUtils;
import app.net.NetworkUtils;
import app.net.PrefsBinder;
import app.net.PrinterCodec;
import app.net.Throttle;
import scanner.network.ContextSocket;
import scanner.network.NetScanConnection;
import scanner.network.ScanConnection;
import prefs.PrefKey;
import prefs.PrefKey2;
import app.search.PrinterFinder;
import app.search.UdpSearch;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJScanSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJScanningActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseEis;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSConfigurationResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSConfigurationResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationWithoutStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CipherData;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * Printer subclass whose constructor fixes device category 1. Many of its Doc* and Img* getters
 * return the constant 1, while their setters and a few list and apply methods throw
 * UnsupportedOperationException. Those members therefore fail on a plain PrinterDevice unless a
 * subclass overrides them.
 */
public class PrinterDevice extends Printer {

    /**
     * Empty type for the module shared by all instances. getSettings casts the installed object to
     * PrinterSettingsSummary, so the object given to setFunctionModule must also be of that type.
     */
    public interface FunctionModule {
    }

    /**
     * Only these two values are accepted by setInterfaceType; any other value is silently ignored.
     * getStatus, reset, resumeError and shutdown throw IllegalArgumentException if the stored
     * value is anything else.
     */
    public static final int INTERFACE_TYPE_WIFI = 0;
    public static final int INTERFACE_TYPE_USB = 1;
    public static final String PREF_CONNECTION_TYPE = "connection_type";
    /**
     * equals and hashCode single out CONNECTION_TYPE_WFD. Two devices with the same MAC address
     * match unless exactly one of them is Wi-Fi Direct, so INFRA and AP entries for one printer
     * compare equal.
     */
    public static final int CONNECTION_TYPE_WFD = 2;
    public static final int CONNECTION_TYPE_INFRA = 0;
    public static final int CONNECTION_TYPE_AP = 1;
    public static final String CPC_VERSION_NOT_SUPPORT = "";

    private static final String PREF_IS_SETUP_COMPLETED = "is_setup_completed";

    private static final String PREF_PRINTER_CAP_DEVICE = "cap_device";
    private static final String PREF_PRINTER_CAP_PRINT = "cap_print";
    private static final String PREF_PRINTER_CAP_DEVICE_DATA = "cap_device_data";

    private static final String PREF_PRINTER_CAP_EIS = "cap_eis";
    private static final String PREF_PRINTER_CAP_EIS_DATA = "cap_eis_data";

    private static final String PREF_PRINTER_CAP_PRINT_PARSED = "cap_print_parsed";
    private static final String PREF_PRINTER_CAP_DEVICE_PARSED = "cap_device_parsed";
    private static final String PREF_PRINTER_CAP_EIS_PARSED = "cap_eis_parsed";

    private static final String PREF_PRINTER_CAP_PRINT_DATA = "cap_print_data";
    /**
     * Keys for the Base64 cipher text and cipher parameters of the device capability XML, held in
     * mEncryptedXmlCapDevice and mEncryptedXmlCapDeviceKey. The plain key PREF_PRINTER_CAP_DEVICE
     * is reused as the label passed to PrinterCodec for both encode and decode.
     */
    private static final String PREF_PRINTER_CAP_DEVICE_ANGO = "ywqyeoincoNibniuhdsuJoiajcoSHN";
    private static final String PREF_PRINTER_CAP_DEVICE_ANGO_KAGI = "oiwjfadnvjndejfiwjbnvjfbnnVIJn";

    private static final String PREF_PRINTER_CONF_PRINT = "conf_print";
    private static final String PREF_PRINTER_CONF_DEVICE = "conf_device";

    private static final String PREF_PRINTER_CONF_PRINT_DATA = "conf_print_data";
    private static final String PREF_PRINTER_CONF_DEVICE_DATA = "conf_device_data";

    private static final String PREF_PRINTER_CONF_PRINT_PARSED = "conf_print_parsed";
    private static final String PREF_PRINTER_CONF_DEVICE_PARSED = "conf_device_parsed";

    private static final String PREF_PRINTER_STATUS_PRINT = "status_print";
    private static final String PREF_PRINTER_STATUS_DEVICE = "status_device";

    private static final String PREF_PRODUCT_SERIAL_NUMBER = "product_serial_number";
    /**
     * Same pairing for the product serial number: cipher text and cipher parameters, with
     * PREF_PRODUCT_SERIAL_NUMBER as the codec label.
     */
    private static final String PREF_PRODUCT_SERIAL_NUMBER_ANGO = "uwedgibcBCdosjodhfmkofkpmafj";
    private static final String PREF_PRODUCT_SERIAL_NUMBER_ANGO_KAGI = "ijfojoopkr0t9ir9ugjrgjfregu";

    private static final String PREF_PRINTER_DEVID = "devid";
    /**
     * Same pairing for the device ID, with PREF_PRINTER_DEVID as the codec label.
     */
    private static final String PREF_PRINTER_DEVID_ANGO = "uhfsuihgfiuhagiurheguaribiuerhgbiaeuhg";
    private static final String PREF_PRINTER_DEVID_ANGO_KAGI = "uhiduhdfiwehbfibiewbihufiwuhrefuiewhfui";

    private static final String PREF_PRINTER_NICKNAME = "nickname";

    private static final String PREF_PLI_AGREEMENT_TYPE = "pli_agreement_type";
    private static final String PREF_PLI_RECORD_TYPE = "pli_record_type";
    private static final String PREF_PLI_QUESTIONNAIRE_TYPE = "pli_questionnaire_type";
    private static final String RREF_QUESTIONNAIRE_RESULT = "questionnaire_result";
    private static final String PREF_QUESTIONNAIRE_REJECT = "questionnaire_reject";
    private static final String PREF_BLUETOOTH_ADDRESS = "bluetooth_address";

    private static final String PREF_PRINT_EXECUTED = "print_executed";
    private static final String PREF_SETTING_SSEREGIST_NAVIGATED = "cloudreg_navigated";
    private static final String PREF_GUIDE_DOWNLOAD_CER_PAGE = "guide_download_certificate_page";
    private static final String PREF_SETTING_WIRED_MAC_ADDRESS = "wired_mac_address";
    private static final String PREF_WIRELESS_AP_MAC_ADDRESS = "wireless_ap_mac_address";
    private static final String PREF_WIRELESS_MAC_ADDRESS = "wireless_mac_address";
    private static final String PREF_WFD_MAC_ADDRESS = "wireless_wfd_mac_address";
    private static final String PREF_PROTOCOL_SEARCHING = "protocol_searching";
    private static final String PREF_PROTOCOL_GETTING_STATUS = "protocol_getting_status";
    private static final String PREF_PROTOCOL_PRINTING = "protocol_printing";
    private static final String PREF_PROTOCOL_SCANNING = "protocol_scanning";
    private static final String PREF_IJ_DEVICE_CATEGORY = "key_device_sub_category";
    private static final String PREF_SETTING_PRINT_FORTMAT = "format";
    private static final String PREF_SETTING_PLI = "pli_agreement";
    private static final String PREF_SETTING_PLI_SUPPORT = "pli_support";
    private static final String PREF_SETTING_BY_APMODE = "setting_by_APmode";
    private static final String PREF_HAS_NAVIGATED_TO_CANON_ID_REGISTRATION = "has_navigated_to_canon_id_registration";
    private static final String PREF_INTERFACE_TYPE = "interface_type";
    private static final String PREF_ARS_CONTRACT_STATUS = "ars_contract_status";
    private static final String PREF_INK_SUBSCRIPTION_STATUS = "ink_subscription_status";
    private static final String PREF_SETTING_CONNECTED_APPARATUS_NAME = "connected_apparatus_name";
    private static final String PREF_WIFI_AP_CHANGED_ON_HANDOVER = "wifi_ap_changed_on_handover";
    private static final String PREF_SCAN_SETTINGS = "scan_";
    private static final String PREF_SCANNER_TYPE = "duplex_type";

    private static final String PREF_PRINTER_SUBSCRIPTION_STATUS_CHECK_STAGE = "printer_subscription_status_check_stage";
    /**
     * Stage values kept in mZenleVanStatusCheckStage, which starts at 0, the first of these four.
     */
    public static final int START_PRINTER_SUBSCRIPTION_ACTIVATE_COMMUNICATION = 0;
    public static final int FINISHED_PRINTER_SUBSCRIPTION_ACTIVATE_COMMUNICATION = 1;
    public static final int FINISHED_PRINTER_SUBSCRIPTION_ACTIVATE_SUCCESS_DIALOG = 2;
    public static final int FINISHED_PRINTER_SUBSCRIPTION_SETUP = 3;

    private static final String PREF_EXTENDED_WARRANTY_STATUS = "extended_warranty_status";

    private static final String PREF_GCI_A = "gci_a";

    private static final String PREF_GCI_B = "gci_b";

    private static final String PREF_GCI_C = "gci_c";

    private static final String PREF_GCI_D = "gci_d";

    private static final String PREF_GCI_E = "gci_e";

    /**
     * Values kept in mNavigateToRenneRiaRegistrationStatus, which starts at 0, the first of the
     * three constants below.
     */
    private static final String PREF_NAVIGATE_TO_CANON_ID_REGISTRATION_STATUS = "navigate_to_canon_id_registration_status";
    public static final int SHOULD_NAVIGATE_TO_CANON_ID_REGISTRATION = 0;
    public static final int SHOULD_NOT_NAVIGATE_TO_CANON_ID_REGISTRATION = 1;
    public static final int UNKNOWN_SHOULD_NAVIGATE_CANON_ID_REGISTRATION = 2;

    /**
     * Holds plain capability XML only until encryptXmlCapDeviceIfNeeded succeeds; after that it
     * holds "" and the text lives in the two encrypted fields below. hasCapability(2) only tests
     * this field for null, so the "" left after encryption still counts as present.
     * getXmlCapDevice is the way to read the text.
     */
    @PrefKey(key = PREF_PRINTER_CAP_DEVICE)
    private String mXmlCapDevice;
    @PrefKey(key = PREF_PRINTER_CAP_DEVICE_ANGO)
    private String mEncryptedXmlCapDevice;
    @PrefKey(key = PREF_PRINTER_CAP_DEVICE_ANGO_KAGI)
    private String mEncryptedXmlCapDeviceKey;
    /**
     * Plain serial number, blanked to "" once encryptProductSerialnumberIfNeeded has moved it into
     * the two encrypted fields that follow.
     */
    @PrefKey(key = PREF_PRODUCT_SERIAL_NUMBER)
    private String product_serialnumber;
    @PrefKey(key = PREF_PRODUCT_SERIAL_NUMBER_ANGO)
    private String encrypted_product_serialnumber;
    @PrefKey(key = PREF_PRODUCT_SERIAL_NUMBER_ANGO_KAGI)
    private String encrypted_product_serialnumber_key;

    /**
     * Plain device ID, blanked to "" once encryptDeviceIdIfNeeded has moved it into
     * mEncryptedDeviceId and mEncryptedDeviceIdKey.
     */
    @PrefKey(key = PREF_PRINTER_DEVID)
    private String mDeviceId;
    @PrefKey(key = PREF_PRINTER_DEVID_ANGO)
    private String mEncryptedDeviceId;
    @PrefKey(key = PREF_PRINTER_DEVID_ANGO_KAGI)
    private String mEncryptedDeviceIdKey;
    @PrefKey(key = PREF_PRINTER_NICKNAME)
    private String mNickname;

    @PrefKey(key = PREF_PLI_AGREEMENT_TYPE)
    private int mPliAgreementType;

    @PrefKey(key = PREF_PLI_RECORD_TYPE)
    private int mPliRecordType;
    @PrefKey(key = PREF_PLI_QUESTIONNAIRE_TYPE)
    private int mPliQuestionnaireType;

    @PrefKey(key = PREF_QUESTIONNAIRE_REJECT)
    protected boolean mIsQuestionnaireRejected;
    @PrefKey(key = RREF_QUESTIONNAIRE_RESULT)
    protected String mQuestionnaireResult;

    @PrefKey(key = PREF_IS_SETUP_COMPLETED)
    protected boolean mIsSetUpCompleted;

    /**
     * Parsed objects built from the XML fields by the parse...IfNecessary methods or by
     * updateConfigPrintDevice. Many getters dereference mCapDevice, mCapPrint and mConfDevice
     * without a null check, so the matching parse must have run first.
     */
    @PrefKey(key = PREF_PRINTER_CAP_DEVICE_DATA)
    protected CLSSCapabilityResponseDevice mCapDevice;
    @PrefKey(key = PREF_PRINTER_CAP_PRINT_DATA)
    protected CLSSCapabilityResponsePrint mCapPrint;
    @PrefKey(key = PREF_PRINTER_CAP_EIS_DATA)
    protected CLSSCapabilityResponseEis mCapEis;
    @PrefKey(key = PREF_PRINTER_CONF_DEVICE_DATA)
    protected CLSSConfigurationResponseDevice mConfDevice;
    @PrefKey(key = PREF_PRINTER_CONF_PRINT_DATA)
    protected CLSSConfigurationResponsePrint mConfPrint;

    // Getting status raw xml
    @PrefKey(key = PREF_PRINTER_STATUS_DEVICE)
    protected String mXmlStatusDevice;
    @PrefKey(key = PREF_PRINTER_STATUS_PRINT)
    protected String mXmlStatusPrint;
    @PrefKey(key = PREF_PRINTER_CAP_PRINT)
    protected String mXmlCapPrint;

    @PrefKey(key = PREF_PRINTER_CAP_EIS)
    protected String mXmlCapEis;

    @PrefKey(key = PREF_PRINT_EXECUTED)
    protected boolean mIsPrintExecuted;

    // Configuration raw xml
    @PrefKey(key = PREF_PRINTER_CONF_DEVICE)
    protected String mXmlConfDevice;
    @PrefKey(key = PREF_PRINTER_CONF_PRINT)
    protected String mXmlConfPrint;
    @PrefKey(key = PREF_SETTING_SSEREGIST_NAVIGATED)
    protected boolean mCloudRegNavigated;
    @PrefKey(key = PREF_GUIDE_DOWNLOAD_CER_PAGE)
    protected boolean mGuideToDownloadCertificatePage;
    // Mac address
    @PrefKey(key = PREF_SETTING_WIRED_MAC_ADDRESS)
    protected String mWiredMacAddress = null;
    @PrefKey(key = PREF_WIRELESS_AP_MAC_ADDRESS)
    protected String mWirelessApMacAddress;
    @PrefKey(key = PREF_WIRELESS_MAC_ADDRESS)
    protected String mWirelessMacAddress;
    @PrefKey(key = PREF_WFD_MAC_ADDRESS)
    protected String mWfdMacAddress;
    @PrefKey(key = PREF_BLUETOOTH_ADDRESS)
    protected String mBluetoothAddress;

    /**
     * Each flag is set after a successful parse, so later parse calls keep the existing object.
     * Setting new XML does not clear these flags, so the new text is not parsed while a flag is
     * true.
     */
    @PrefKey(key = PREF_PRINTER_CONF_DEVICE_PARSED)
    protected boolean mXmlConfDeviceParsed;
    @PrefKey(key = PREF_PRINTER_CONF_PRINT_PARSED)
    protected boolean mXmlConfPrintParsed;
    @PrefKey(key = PREF_PRINTER_CAP_DEVICE_PARSED)
    protected boolean mXmlCapDeviceParsed;
    @PrefKey(key = PREF_PRINTER_CAP_PRINT_PARSED)
    protected boolean mXmlCapPrintParsed;
    @PrefKey(key = PREF_PRINTER_CAP_EIS_PARSED)
    protected boolean mXmlCapEisParsed;

    /**
     * The initializer is -1 and the annotation names 0 as defInt. getStatus, reset, resumeError
     * and shutdown accept only 0 or 2 as the status protocol, so an instance still at -1 fails
     * their checks.
     */
    @PrefKey(defInt = 0, key = PREF_PROTOCOL_SEARCHING)
    protected int mProtocolSearching = -1;
    @PrefKey(defInt = 0, key = PREF_PROTOCOL_GETTING_STATUS)
    protected int mProtocolGettingStatus = -1;
    @PrefKey(defInt = 0, key = PREF_PROTOCOL_PRINTING)
    protected int mProtocolPrinting = -1;
    @PrefKey(defInt = 0, key = PREF_PROTOCOL_SCANNING)
    protected int mProtocolScanning = -1;

    /**
     * Starts at -1. The static getIjDeviceCategory(SharedPreferences) instead falls back to
     * IJ_DEVICE_CATEGORY_CS for any stored value that is not positive.
     */
    @PrefKey(key = PREF_IJ_DEVICE_CATEGORY, defInt = IJ_DEVICE_CATEGORY_CS)
    private int mIjDeviceCategory = -1;

    public static final int IJ_DEVICE_CATEGORY_CS = 1;
    public static final int IJ_DEVICE_CATEGORY_JPEG_DIRECT = 2;
    public static final int IJ_DEVICE_CATEGORY_LF = 3;

    /**
     * Matches the -1 initializers of the protocol, category, connection type, print format, PLI,
     * AP-mode and scanner type fields.
     */
    public static final int UNDEFINED_VALUE = -1;

    /**
     * Starts at -1, which is neither INFRA nor AP, so isHandoverNeededConnectionState returns true
     * until a connection type is set.
     */
    @PrefKey(key = PREF_CONNECTION_TYPE)
    protected int mConnectionType = -1;

    public static final int SAVE_TARGET_DEVICE = 1;
    public static final int SAVE_TARGET_FUNCTION = 2;

    @PrefKey(key = PREF_SETTING_PRINT_FORTMAT)
    protected int mPrintFormat = -1;

    @PrefKey(key = PREF_SETTING_PLI)
    protected int mPliAgreement = -1;
    @PrefKey(key = PREF_SETTING_PLI_SUPPORT)
    protected int mPliSupport = -1;

    @PrefKey(key = PREF_SETTING_BY_APMODE)
    protected int mIsSettingByApMode = -1;
    /**
     * Holds one of the four stage constants declared with its key; starts at 0.
     */
    @PrefKey(key = PREF_PRINTER_SUBSCRIPTION_STATUS_CHECK_STAGE)
    protected int mZenleVanStatusCheckStage = 0;

    @PrefKey(key = PREF_EXTENDED_WARRANTY_STATUS)
    private int mExtendedWarrantyStatus = 65535;
    @PrefKey(key = PREF_GCI_A)
    private String mGciA = "";
    @PrefKey(key = PREF_GCI_B)
    private String mGciB = "";
    @PrefKey(key = PREF_GCI_C)
    private String mGciC = "";
    @PrefKey(key = PREF_GCI_D)
    private String mGciD = "";
    @PrefKey(key = PREF_GCI_E)
    private long mGciE = 0;

    @PrefKey(key = PREF_NAVIGATE_TO_CANON_ID_REGISTRATION_STATUS)
    private int mNavigateToRenneRiaRegistrationStatus = 0;
    @PrefKey(key = PREF_HAS_NAVIGATED_TO_CANON_ID_REGISTRATION)
    private boolean mHasNavigatedToRenneRiaRegistration;

    private Context mContext = null;
    @PrefKey(key = PREF_INTERFACE_TYPE, defInt = INTERFACE_TYPE_WIFI)
    protected int mInterfaceType = INTERFACE_TYPE_WIFI;

    @PrefKey(key = PREF_ARS_CONTRACT_STATUS)
    protected int mArsContractStatus = 65535;
    @PrefKey(key = PREF_INK_SUBSCRIPTION_STATUS)
    protected int mInkSubscriptionStatus = 65535;

    @PrefKey(key = PREF_SETTING_CONNECTED_APPARATUS_NAME)
    protected String mConnectedApparatusName;

    @PrefKey(key = PREF_WIFI_AP_CHANGED_ON_HANDOVER)
    protected boolean mIsWifiApChangedOnHandover;

    @PrefKey2(key = PREF_SCAN_SETTINGS)
    private ScanSettings mScanSettings = new ScanSettings();
    @PrefKey(key = PREF_SCANNER_TYPE)
    private int mScannerType = -1;

    /**
     * Static, so one module serves all PrinterDevice instances; it is set through
     * setFunctionModule, which rejects null.
     */
    protected static PrinterDevice.FunctionModule sFunctionModule;

    public static void setFunctionModule(PrinterDevice.FunctionModule fm) {
        if (fm == null) throw new IllegalArgumentException("functionModule cannot be null");
        sFunctionModule = fm;
    }

    /**
     * Every instance starts with device category 1, before any preferences are applied.
     */
    public PrinterDevice() {
        setDeviceCategory(1);
    }

    @Override
    public List<Object> getFunctions(Context context) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    /**
     * Two devices are equal when their MAC addresses match ignoring case and either the connection
     * types are equal or neither is WFD. Example: same MAC with types 0 and 1 gives true; types 0
     * and 2 give false; 2 and 2 give true. Anything that is not a PrinterDevice is never equal.
     */
    @Override
    public boolean equals(Object anotherPrinter) {
        boolean result = false;
        if (anotherPrinter != null && anotherPrinter instanceof PrinterDevice) {
            if (this.getMacAddress().equalsIgnoreCase(((PrinterDevice) anotherPrinter).getMacAddress())) {
                int anotherDeviceType = ((PrinterDevice) anotherPrinter).getConnectionType();
                if (this.getConnectionType() == anotherDeviceType) {
                    result = true;
                } else if (this.getConnectionType() != CONNECTION_TYPE_WFD && anotherDeviceType != CONNECTION_TYPE_WFD) {
                    // Neither side is Wi-Fi Direct
                    result = true;
                }
            }
        }
        return result;
    }

    public String getHriID() {
        // Reads the parsed device capability directly, so mCapDevice must already be built.
        return mCapDevice.hriID;
    }

    /**
     * Returns the stored category when it is positive, otherwise IJ_DEVICE_CATEGORY_CS. Example: a
     * stored 3 gives 3; a missing key, 0 or -1 gives 1.
     */
    public static int getIjDeviceCategory(@NonNull SharedPreferences prefs) {
        int ijDeviceCategory = prefs.getInt(PREF_IJ_DEVICE_CATEGORY, IJ_DEVICE_CATEGORY_CS);
        return ijDeviceCategory > 0 ? prefs.getInt(PREF_IJ_DEVICE_CATEGORY, IJ_DEVICE_CATEGORY_CS) : IJ_DEVICE_CATEGORY_CS;
    }

    public int getIjDeviceCategory() {
        return mIjDeviceCategory;
    }

    public void setIjDeviceCategory(int ijDeviceCategory) {
        mIjDeviceCategory = ijDeviceCategory;
    }

    /**
     * Reads the parsed print capability directly; mCapPrint must be set, as for the other
     * mCapPrint getters below.
     */
    public int getHostEnvironment() {
        return mCapPrint.host_environment;
    }

    @Deprecated
    public int getPliAgreement() {
        return mPliAgreement;
    }

    public void setPliAgreement(int pliAgreement) {
        mPliAgreement = pliAgreement;
    }

    public int getPliSupport() {
        return mPliSupport;
    }

    public void setPliSupport(int pliSupport) {
        mPliSupport = pliSupport;
    }


    /**
     * This method is used for getting Wired Mac Address.
     *
     * @return String
     */
    public String getWiredMacAddress() {
        return this.mWiredMacAddress;
    }


    /**
     * This method is used for setting Wired Mac Address.
     *
     * @param wiredMacAddress the Mac Address string is passed as parameter.
     */
    public void setWiredMacAddress(String wiredMacAddress) {
        this.mWiredMacAddress = wiredMacAddress;
    }

    /**
     * This method is used for getting Wireless AP Mac Address.
     *
     * @return String
     */
    public String getWirelessApMacAddress() {
        return this.mWirelessApMacAddress;
    }

    /**
     * This method is used for setting Wireless AP Mac Address.
     *
     * @param wirelessApMacAddress the Wireless AP Mac Address string is passed as parameter.
     */
    public void setWirelessApMacAddress(String wirelessApMacAddress) {
        this.mWirelessApMacAddress = wirelessApMacAddress;
    }

    /**
     * This method is used for getting Wireless Mac Address.
     *
     * @return String
     */
    public String getWirelessMacAddress() {
        return this.mWirelessMacAddress;
    }

    /**
     * This method is used for setting Wireless Mac Address.
     *
     * @param wirelessMacAddress the Wireless Mac Address string is passed as parameter.
     */
    public void setWirelessMacAddress(String wirelessMacAddress) {
        this.mWirelessMacAddress = wirelessMacAddress;
    }

    /**
     * This method is used for getting WFD Mac Address.
     *
     * @return String
     */
    public String getWfdMacAddress() {
        return this.mWfdMacAddress;
    }

    /**
     * This method is used for setting WFD Mac Address.
     *
     * @param wfdMacAddress the WFD Mac Address string is passed as parameter.
     */
    public void setWfdMacAddress(String wfdMacAddress) {
        this.mWfdMacAddress = wfdMacAddress;
    }

    /**
     * This method is used for getting Bluetooth(LE) Address.
     *
     * @return String
     */
    public String getBluetoothAddress() {
        return this.mBluetoothAddress;
    }

    /**
     * This method is used to set bluetooth address
     *
     * @param bluetoothAddress the bluetooth address string is passed for this setter
     */
    public void setBluetoothAddress(String bluetoothAddress) {
        this.mBluetoothAddress = bluetoothAddress;

    }

    /**
     * Takes the MAC addresses and the Bluetooth address from a device status response.
     * Empty values are stored as null.
     */
    public void setMacAddresses(@NonNull CLSSStatusResponseDevice device) {
        // Each of the five strings in the status response is dereferenced, so none may be null; an
        // empty string becomes null here rather than being stored as "".
        mWiredMacAddress = !device.macAddressWired.equals("") ? device.macAddressWired : null;
        mWirelessMacAddress = !device.macAddressWireless.equals("") ? device.macAddressWireless : null;
        mWirelessApMacAddress = !device.macAddressAPmode.equals("") ? device.macAddressAPmode : null;
        mWfdMacAddress = !device.macAddressWFD.equals("") ? device.macAddressWFD : null;
        mBluetoothAddress = !device.bluetoothAddress.equals("") ? device.bluetoothAddress : null;
    }

    /**
     * This method is used to get configuration without start job capability
     * flag define the API is supported or not
     *
     * @return boolean value
     */
    public boolean getSetConfigurationWithoutStartJobSupport() {
        // This and the other flag getters that go through getCapDevice() dereference it directly.
        // They need parseXmlCapDeviceIfNecessary to have built mCapDevice.
        return this.getCapDevice().flg_set_configuration_without_start_job;
    }

    /**
     * This method is used to get Network settings support flag
     * if true-support because flag reflects capability device flag network_settings
     * else-flag reflects capability device flag network_settings
     *
     * @return boolean value
     */
    public boolean getNetworkSettingsSupport() {
        return this.getCapDevice().flg_network_settings;
    }

    /**
     * This method is used to get webmanual support flag
     * if true-support because flag reflects capability device flag webManual
     * esle-not support as flag reflects capability device flag webManual
     *
     * @return boolean value
     */
    public boolean getWebManualSupport() {
        return this.getCapDevice().flg_web_manual;
    }

    /**
     * Returns 2 if the bin info is settable according to the capability information, otherwise 1.
     *
     * @return integer type value of bin info settable status
     */
    public int getBinInfoSetTable() {
        return this.mCapDevice.flg_bininfo_settable ? 2 : 1;
    }

    public CLSSCapabilityResponseDevice getCapDevice() {
        return mCapDevice;
    }

    public CLSSCapabilityResponsePrint getCapPrint() {
        return mCapPrint;
    }

    public CLSSConfigurationResponseDevice getConfDevice() {
        return mConfDevice;
    }

    public CLSSConfigurationResponsePrint getConfPrint() {
        return mConfPrint;
    }

    @Nullable
    public List<Integer> getAvailablePrintSettings(int setting) {
        // Returns null when there is no print capability. Otherwise the setting code picks one int
        // array from it: 0 media, 1 size, 2 duplex, 3 border, 4 color, 5 quality, and so on. Codes
        // with no case, such as 9, 17 to 20, 27 and 28, also return null. convertToList turns a
        // null or empty array into null too, so a null result does not tell these cases apart.
        CLSSCapabilityResponsePrint mCapPrint = getCapPrint();
        if (mCapPrint == null) {
            return null;
        }
        switch (setting) {
            case 0:
                return this.convertToList(mCapPrint.availableMediaSettings);
            case 1:
                return this.convertToList(mCapPrint.availableSizeSettings);
            case 2:
                return this.convertToList(mCapPrint.availableDuplexSettings);
            case 3:
                return this.convertToList(mCapPrint.availableBorderSettings);
            case 4:
                return this.convertToList(mCapPrint.availableColorSettings);
            case 5:
                return this.convertToList(mCapPrint.availableQualitySettings);
            case 6:
                return this.convertToList(mCapPrint.availableInputBinSettings);
            case 7:
                return this.convertToList(mCapPrint.availablePaperGapSettings);
            case 8:
                return this.convertToList(mCapPrint.availableLoadMediaTypeSettings);
            case 10:
                return this.convertToList(mCapPrint.availableMultiTrayTypeSettings);
            case 11:
                return this.convertToList(mCapPrint.availableMultiTrayPosSettings);
            case 12:
                return this.convertToList(mCapPrint.availableQualityDetailSettings);
            case 13:
                return convertToList(mCapPrint.availableCustomPapertypeSettings);
            case 14:
                return convertToList(mCapPrint.availablePrintPurposeSettings);
            case 15:
                return convertToList(mCapPrint.availablePrintColorModeIntentSettings);
            case 16:
                return convertToList(mCapPrint.availablePaperOrientSettings);
            case 21:
                return this.convertToList(mCapPrint.availableRollfitSettings);
            case 22:
                return this.convertToList(mCapPrint.availablePaperSaveSettings);
            case 23:
                return this.convertToList(mCapPrint.availableGrayscaleThroughModeSettings);
            case 24:
                return this.convertToList(mCapPrint.availableRotateSettings);
            case 25:
                return this.convertToList(mCapPrint.availableFitPageSettings);
            case 26:
                return convertToList(mCapPrint.availableRenderingResolutionSettings);
            case 29:
                return convertToList(mCapPrint.availablePhotoImagecorrectionSettings);
            case 30:
                return convertToList(mCapPrint.availablePhotoSharpnessSettings);
            case 31:
                return convertToList(mCapPrint.availablePrintscalingSettings);
            case 32:
                return convertToList(mCapPrint.availableBorderlessextensionSettings);
        }
        return null;
    }

    public List<CLSSPaperSizeInfo> getAvailablePrintSizeDetails() {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public List<Integer> getAvailablePrintSizeSettings() {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    @Nullable
    public List<Long> getAvailableSpotcolorFilterRange() {
        CLSSCapabilityResponsePrint capPrint = getCapPrint();
        if (capPrint == null) return null;

        return convertToList(capPrint.availableSpotcolorFilterRange);
    }

    @Nullable
    public List<Integer> getMarginWideRecommendPapertype() {
        CLSSCapabilityResponsePrint capPrint = getCapPrint();
        if (capPrint == null) return null;

        return convertToList(capPrint.marginWideRecommendPapertype);
    }

    public boolean getHasRemoteUi() {
        return this.getCapDevice().flg_remote_ui;
    }

    public boolean getWirelessConnectButtonSupport() {
        return this.getCapDevice().flg_wireless_connect_button;
    }

    public int getInterfaceType() {
        return this.mInterfaceType;
    }

    public void setInterfaceType(int interfaceType) {
        // Values other than INTERFACE_TYPE_WIFI and INTERFACE_TYPE_USB leave the current interface
        // type unchanged, with no error.
        if (interfaceType == INTERFACE_TYPE_WIFI ||
                interfaceType == INTERFACE_TYPE_USB) {
            this.mInterfaceType = interfaceType;
        }
    }

    public int getArsContractStatus() {
        return this.mArsContractStatus;
    }

    public void setArsContractStatus(int arsContractStatus) {
        this.mArsContractStatus = arsContractStatus;
    }

    public int getInkSubscriptionStatus() {
        return this.mInkSubscriptionStatus;
    }

    public void setInkSubscriptionStatus(int inkSubscriptionStatus) {
        this.mInkSubscriptionStatus = inkSubscriptionStatus;
    }

    public boolean getShowableWebviewSupport() {
        return this.getCapDevice().flg_showable_webview;
    }

    public boolean isImagePrografPrinter() {
        try {
            // The model-name check can throw CLSS_Exception; it is rethrown as an unchecked
            // IllegalArgumentException, so callers need no checked handling.
            return CLSSUtility.isImagePrografPrinter(getModelName());
        } catch (CLSS_Exception e) {
            throw new IllegalArgumentException("invalid parameter");
        }
    }

    public boolean getSupportMinimalMarginPrinting() {
        return this.mCapPrint.isMinimalMarginPrinting;
    }

    public boolean getSupportDiscLabelPrint() {
        return this.mCapPrint.isDiscLabelPrint;
    }

    public int getNextPageCommandCapability() {
        return mCapPrint.nextpage;
    }

    public int getDiscPrintPreparationCommandCapability() {
        return mCapPrint.dvd_print_preparation;
    }

    public boolean supportsMediaDetectionCommand() {
        return this.mCapPrint.media_detection;
    }

    public int getDiscDeviceGuideCommandCapability() {
        return mCapPrint.device_side_guide;
    }

    public boolean getBlemodeAutolaunchDirectmodeSupport() {
        return this.getCapDevice().flg_blemode_autolaunch_directmode;
    }

    public int getSetTimeCommandCapability() {
        return mCapPrint.support_datetime;
    }

    // Support List
    public Integer[] getSupportSizeList() {
        // Returns null when the print capability is missing or lists no sizes. Otherwise it
        // returns each entry's papersizeID in capability order; two entries with IDs 4 and 5 give
        // {4, 5}.
        if (mCapPrint == null)
            return null;

        List<Integer> list = new ArrayList<Integer>();
        for (CLSSPaperSizeInfo size_info : mCapPrint.sizeinfo) {
            list.add(size_info.papersizeID);
        }

        if (list.size() == 0)
            return null;

        Integer[] result = new Integer[list.size()];
        list.toArray(result);
        return result;
    }

    public String getPdrID() {
        // Uses the capability PDR ID when it is non-empty. Otherwise it extracts the "PDR" field
        // from the device ID with NetUtils.extractValue. mCapDevice is dereferenced first, so it
        // must be set even when the fallback is used.
        String pdrId = mCapDevice.pdrID;
        if (null == pdrId || "".equals(pdrId)) {
            if (null != getDeviceId()) {
                pdrId = NetUtils.extractValue(getDeviceId(), "PDR");
            } else {
                return null;
            }
        } else {
            pdrId = mCapDevice.pdrID;
        }
        return pdrId;
    }

    /**
     * Any non-empty plain device ID still in mDeviceId is first moved into the encrypted fields;
     * then the encrypted form is decoded. The result is "" when nothing is stored or decoding
     * throws.
     */
    public String getDeviceId() {
        encryptDeviceIdIfNeeded();
        return decryptDeviceId();
    }

    @NonNull
    private String decryptDeviceId() {
        String enc_str = "";
        if (TextUtils.isEmpty(mEncryptedDeviceId)) {
            return enc_str;
        }
        enc_str = mEncryptedDeviceId;
        byte[] enc, cipher_key;
        enc = Base64.decode(enc_str.getBytes(), Base64.DEFAULT);
        enc_str = mEncryptedDeviceIdKey;
        cipher_key = Base64.decode(enc_str.getBytes(), Base64.DEFAULT);
        CipherData cipherData = new CipherData(enc, cipher_key);

        String decrypted = "";
        try {
            // Any exception from decode leaves the result as "", which callers cannot tell apart
            // from an empty store.
            decrypted = PrinterCodec.decode(cipherData, PREF_PRINTER_DEVID, getDeviceHash());
        } catch (Exception e) {
        }
        return decrypted;

    }

    @NonNull
    private String decryptXmlCapDevice() {
        String enc_str = "";
        if (TextUtils.isEmpty(mEncryptedXmlCapDevice)) {
            return enc_str;
        }
        enc_str = mEncryptedXmlCapDevice;
        byte[] enc, cipher_key;
        enc = Base64.decode(enc_str.getBytes(), Base64.DEFAULT);
        enc_str = mEncryptedXmlCapDeviceKey;
        cipher_key = Base64.decode(enc_str.getBytes(), Base64.DEFAULT);
        CipherData cipherData = new CipherData(enc, cipher_key);

        String decrypted = "";
        try {
            decrypted = PrinterCodec.decode(cipherData, PREF_PRINTER_CAP_DEVICE, getDeviceHash());
        } catch (Exception e) {
        }
        return decrypted;

    }

    /**
     * Encodes the plain device ID with PrinterCodec, labelled with the plain preference key and
     * keyed by the device hash. It stores the cipher data and parameters as Base64 text, then
     * blanks the plain field. On failure the plain value stays and the exception is ignored, so
     * the next getDeviceId or setDeviceId tries again.
     */
    private void encryptDeviceIdIfNeeded() {
        if (TextUtils.isEmpty(mDeviceId)) {
            return;
        }
        try {
            CipherData cipher = PrinterCodec.encode(mDeviceId, PREF_PRINTER_DEVID, getDeviceHash());
            mEncryptedDeviceId = Base64.encodeToString(cipher.getData(), Base64.DEFAULT);
            mEncryptedDeviceIdKey = Base64.encodeToString(cipher.getParams(), Base64.DEFAULT);
            mDeviceId = "";
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Same scheme for the device capability XML. Until it succeeds, hasCapability(2) keeps seeing
     * the plain text in mXmlCapDevice.
     */
    private void encryptXmlCapDeviceIfNeeded() {
        if (TextUtils.isEmpty(mXmlCapDevice)) {
            return;
        }
        try {
            CipherData cipher = PrinterCodec.encode(mXmlCapDevice, PREF_PRINTER_CAP_DEVICE, getDeviceHash());
            mEncryptedXmlCapDevice = Base64.encodeToString(cipher.getData(), Base64.DEFAULT);
            mEncryptedXmlCapDeviceKey = Base64.encodeToString(cipher.getParams(), Base64.DEFAULT);
            mXmlCapDevice = "";
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Same scheme for the product serial number; the plain field is blanked only after both Base64
     * strings are stored.
     */
    private void encryptProductSerialnumberIfNeeded() {
        if (TextUtils.isEmpty(product_serialnumber)) {
            return;
        }
        try {
            CipherData cipher = PrinterCodec.encode(product_serialnumber, PREF_PRODUCT_SERIAL_NUMBER, getDeviceHash());
            encrypted_product_serialnumber = Base64.encodeToString(cipher.getData(), Base64.DEFAULT);
            encrypted_product_serialnumber_key = Base64.encodeToString(cipher.getParams(), Base64.DEFAULT);
            product_serialnumber = "";
        } catch (Exception e) {
            e.toString();
        }
    }

    @NonNull
    private String decryptProductSerialnumber() {
        String enc_str;
        if (TextUtils.isEmpty(encrypted_product_serialnumber)) {
            return "";
        }
        enc_str = encrypted_product_serialnumber;
        byte[] enc, cipher_key;
        enc = Base64.decode(enc_str.getBytes(), Base64.DEFAULT);
        enc_str = encrypted_product_serialnumber_key;
        cipher_key = Base64.decode(enc_str.getBytes(), Base64.DEFAULT);
        CipherData cipherData = new CipherData(enc, cipher_key);

        String decrypted;
        try {
            decrypted = PrinterCodec.decode(cipherData, PREF_PRODUCT_SERIAL_NUMBER, getDeviceHash());
        } catch (Exception e) {
            decrypted = "";
        }
        return decrypted;
    }

    public boolean getPasswordSkipWifiSupport() {
        return this.getCapDevice().flg_password_skip_wifi;
    }

    public int getPasswordSkipWifiType() {
        return this.getCapDevice().password_skip_wifi_type;
    }

    public boolean isSupportIkkyu() {
        // false when no EIS capability has been parsed; otherwise true when either ikkyu or
        // ikkyuSky is set.
        if (mCapEis == null) {
            return false;
        }
        return mCapEis.ikkyu || mCapEis.ikkyuSky;
    }

    public boolean isEnabledSky3() {
        // Parses the decrypted device capability XML again on each call instead of using
        // mCapDevice. Returns true only when the first two mqtt_connection values both differ from
        // 65535; {1, 65535} gives false.
        int[] mqtt = new CLSSCapabilityResponseDevice(getXmlCapDevice()).mqtt_connection;
        return mqtt[0] != 65535 && mqtt[1] != 65535;
    }

    public boolean isEnabledCloudRegistration() {
        // True when the plain remote-UI link array has a non-null entry at index 6; false when
        // that array has six entries or fewer.
        return getRemoteUiUrlParts(6) != null;
    }


    public boolean hasSelfPliAgreement() {
        // The has... methods test whether the device capability defines an item. The matching get
        // or is method reads the value from the parsed device configuration, so both mCapDevice
        // and mConfDevice must be set.
        return mCapDevice.pli_agreementID != null;
    }

    public int getSelfPliAgreement() {
        return mConfDevice.pli_agreement;
    }

    public int getScannerType() {
        return mScannerType;
    }

    public boolean hasWebserviceAgreement() {
        return mCapDevice.webservice_agreement != null;
    }

    public int getWebserviceAgreement() {
        return mConfDevice.webservice_agreement;
    }

    public boolean hasQuestionnaireState() {
        return (mCapDevice.questionnaire_state != null);
    }

    public int isQuestionnaireState() {
        return mConfDevice.questionnaire_state;
    }

    public int getPrintFormat() {
        return mPrintFormat;
    }

    public void setPrintFormat(int printFormat) {
        this.mPrintFormat = printFormat;
    }

    /**
     * This getter and the other Doc* and Img* getters like it return the constant 1 without
     * reading any stored state.
     */
    public int getDocPrintCopies() {
        return 1;
    }

    public int getDocPrintBorder() {
        return 1;
    }

    public int getDocPrintColor() {
        return 1;
    }

    public int getDocPrintDuplex() {
        return 1;
    }

    public int getDocPrintInputBin() {
        return 1;
    }

    public int getDocPrintLoadMediaType() {
        return 1;
    }

    public int getDocPrintMedia() {
        return 1;
    }

    public int getDocPrintPaperGap() {
        return 1;
    }

    public int getDocPrintPaperSize() {
        return 1;
    }

    public int getDocPrintQuality() {
        return 1;
    }

    public int getDocPrintscaling() {
        return 1;
    }

    public int getDocSameSize() {
        return 1;
    }

    public int getImgPrintBorder() {
        return 1;
    }

    public int getImgPrintColor() {
        return 1;
    }

    public int getImgPrintCopies() {
        return 1;
    }

    public int getImgPrintInputBin() {
        return 1;
    }

    public int getImgPrintLoadMediaType() {
        return 1;
    }

    public int getImgPrintMedia() {
        return 1;
    }

    public int getImgPrintPaperGap() {
        return 1;
    }

    public int getImgPrintPaperSize() {
        return 1;
    }

    public int getImgPrintQuality() {
        return 1;
    }

    public int getImgPrintscaling() {
        return 1;
    }

    /**
     * All three overloads delegate to the shared module cast to PrinterSettingsSummary, passing
     * false for whichever flags an overload leaves out. Without an installed module of that type
     * the call throws.
     */
    public List<PrinterSetting> getSettings(Context context, int functionType, boolean refresh) {
        return ((PrinterSettingsSummary) sFunctionModule).buildSettingsList(this, context, functionType, refresh, false);
    }

    @Override
    public List<PrinterSetting> getSettings(Context context, int functionType){
        return ((PrinterSettingsSummary) sFunctionModule).buildSettingsList(this, context, functionType, false, false);
    }
    public List<PrinterSetting> getSettings(Context context, int functionType, boolean refresh, boolean skipInitPrinter) {
        return ((PrinterSettingsSummary) sFunctionModule).buildSettingsList(this, context, functionType, refresh, skipInitPrinter);
    }

    public void setScannerType(int scannerType) {
        mScannerType = scannerType;
    }

    public void setCloudRegNavigated(boolean cloudRegNavigated) {
        this.mCloudRegNavigated = cloudRegNavigated;
    }

    public boolean getReduceInkSmudges() {
        return this.getCapDevice().flg_reduce_ink_smudges;
    }

    /**
     * check common information from CLSS object and capability datas.
     *
     * @return device has remote certification guide or not
     */
    public int getRemoteCertificationGuide() {
        // Gives 2 when the device capability flag is set and 1 otherwise, the same encoding
        // getBinInfoSetTable uses.
        if (this.getCapDevice().flg_remote_certificationguide) {
            return 2;
        }
        return 1;
    }

    public String getRemoteUiUrlPartsByBle(int type) {
        // Returns the entry at index type of the BLE link array, or null when type is not below
        // its length. The Wi-Fi and plain variants below apply the same bound to their own arrays.
        if (this.getCapDevice().remoteui_link_typea.length <= type)
            return null;

        return this.getCapDevice().remoteui_link_typea[type];
    }

    public String getRemoteUiUrlPartsByWiFi(int type) {
        if (this.getCapDevice().remoteui_link_typeb.length <= type)
            return null;

        return this.getCapDevice().remoteui_link_typeb[type];
    }

    public String getRemoteUiUrlParts(int type) {
        if (this.getCapDevice().remoteui_link.length <= type)
            return null;

        return this.getCapDevice().remoteui_link[type];
    }

    public int getPurposeAgreementAnalysis() {
        // These three read from the parsed device configuration; mConfDevice must have been set by
        // a conf-device parse or by updateConfigPrintDevice with bit 16.
        return mConfDevice.getPurposeAgreementAnalysis();
    }

    public int getPurposeAgreementService() {
        return mConfDevice.getPurposeAgreementService();
    }

    public int getPurposeAgreementVersion() {
        return mConfDevice.getPurposeAgreementVersion();
    }

    @Nullable
    public byte[] parseSerialNumber() {
        if (this.getDeviceId() != null) {

            String[] deviceIdArray = this.getDeviceId().split("PSE:");
            String[] productIdArray;
            if (deviceIdArray.length < 2) {
                return new byte[9];
            } else {
                productIdArray = deviceIdArray[1].split(";");
                if (productIdArray.length >= 1 && productIdArray[0].length() == 9) {
                    return productIdArray[0].getBytes(Charsets.UTF_8);
                }
            }
            //SerialNo is not public but should be firsts 9 symbols after "PSE:" until ";". If there is no SN field should bu nulls.
        }
        return null;
    }

    public byte[] getMacAddressBinary() {
        return NetUtils.parseMac(getMacAddress());
    }

    @Deprecated
    public boolean hasNavigatedToRenneRiaRegistration() {
        return this.mHasNavigatedToRenneRiaRegistration;
    }

    public void setNavigateToRenneRiaRegistrationStatus(int status) {
        this.mNavigateToRenneRiaRegistrationStatus = status;
    }

    public int getNavigateToRenneRiaRegistrationStatus() {
        return this.mNavigateToRenneRiaRegistrationStatus;
    }

    @Override
    public void setNickname(@NonNull String nickname) {
        mNickname = nickname;
    }

    @Override
    public String getNickname() {
        return mNickname;
    }

    public int getPliAgreementType() {
        return this.mPliAgreementType;
    }

    public void setPliAgreementType(int type) {
        this.mPliAgreementType = type;
    }

    public int getPliRecordType() {
        return this.mPliRecordType;
    }

    public void setPliRecordType(int type) {
        this.mPliRecordType = type;
    }

    public int getPliQuestionnaireType() {
        return this.mPliQuestionnaireType;
    }

    public void setPliQuestionnaireType(int type) {
        this.mPliQuestionnaireType = type;
    }

    @Nullable
    public String getQuestionnaireResult() {
        return mQuestionnaireResult;
    }

    public boolean isQuestionnaireRejected() {
        return this.mIsQuestionnaireRejected;
    }

    public void setQuestionnaireResult(@Nullable String result) {
        mQuestionnaireResult = result;
    }

    public void setQuestionnaireReject(boolean isQuestionnaireRejected) {
        this.mIsQuestionnaireRejected = isQuestionnaireRejected;
    }

    public boolean isSetUpCompleted() {
        return this.mIsSetUpCompleted;
    }

    public void setIsSetupCompleted(boolean isSetUpCompleted) {
        this.mIsSetUpCompleted = isSetUpCompleted;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    @Nullable
    public PrinterConstants getStatus() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }

        final Context context = mContext;
        final int connectionInterface = getInterfaceType();
        final String ip = getIpAddress();
        final int protocol = getProtocolGettingStatus();
        PrinterConstants res = null;

        // Validation happens before any connection object is built. A missing IP address, an
        // interface other than 0 or 1, or a status protocol other than 0 or 2 throws rather than
        // returning null.
        if (ip == null) throw new IllegalArgumentException("ipAddress cannot be null");
        if (connectionInterface != INTERFACE_TYPE_WIFI && connectionInterface != INTERFACE_TYPE_USB)
            throw new IllegalArgumentException("invalid interface type");
        if (protocol != 0 && protocol != 2)
            throw new IllegalArgumentException("invalid protocol");

        final ScanConnection scanConnection;
        // Wi-Fi with protocol 0 uses NetScanConnection, Wi-Fi with protocol 2 uses ChmpSocket(0),
        // and USB uses ContextSocket with mContext whatever the protocol; reset, resumeError and
        // shutdown choose the same way.
        switch (connectionInterface) {
            default:
                throw new IllegalStateException();
            case PrinterDevice.INTERFACE_TYPE_WIFI:
                switch (protocol) {
                    default:
                        throw new IllegalStateException();
                    case 0:
                        scanConnection = new NetScanConnection();
                        break;
                    case 2:
                        scanConnection = new ChmpSocket(0);
                        break;
                }
                break;
            case PrinterDevice.INTERFACE_TYPE_USB:
                scanConnection = new ContextSocket(context);
                break;
        }

        // open is retried back to back while it returns -1 and the Throttle built with 2000 has
        // not expired; any other result ends the loop at once.
        final Throttle throttle = new Throttle(2000);
        int result;
        do {
            result = scanConnection.open(ip);
        } while (result == -1 && !throttle.isExpired());

        if (result == -1) {
            res = new PrinterConstants();
            return res;
        }

        // Both early returns come before close, which is reached only after open returned 0.
        if (result != 0) {
            return null;
        }

        CLSSStatusResponsePrint responsePrint = null;
        boolean requested = true;
        // USB skips the request and reads at once. Over Wi-Fi a GetStatus command is built with
        // service type 0 and job ID "00000002" (%1$08d zero-pads 2 to eight digits), and the whole
        // command must be written.
        if (connectionInterface != INTERFACE_TYPE_USB) {
            String command = null;
            final CLSSMakeCommand commander = new CLSSMakeCommand();
            try {
                CLSSGetStatusParam param = new CLSSGetStatusParam();
                param.setServiceType(0); // Try as Print Service Type

                param.setJobID(String.format(Locale.ENGLISH, "%1$08d", 2));

                command = commander.getGetStatus(param);
            } catch (CLSS_Exception e) {
                // If the command cannot be built, nothing is written or read, and the method
                // closes the connection and returns null.
                requested = false;
            }

            if (requested) {
                byte[] bytes = command.getBytes(Charsets.UTF_8);
                if (scanConnection.write(bytes, 0, bytes.length) != bytes.length) {
                    requested = false;
                }
            }
        }

        if (requested) {
            byte[] data = scanConnection.read();
            if (data != null) {
                String status = new String(data, 0, data.length, Charsets.UTF_8);
                try {
                    // The reply is decoded as UTF-8 and parsed with argument 1; a CLSS_Exception
                    // makes the response null and so the result null.
                    responsePrint = new CLSSStatusResponsePrint(status, 1);
                } catch (CLSS_Exception e) {
                    responsePrint = null;
                }
            }
        }

        // Every parsed response produces a PrinterConstants, whatever its status value, including
        // 65535.
        if (responsePrint != null) {
            int status = responsePrint.status;
            int statusDetail = responsePrint.statusDetail;
            CLSSInkInfo[] paper = responsePrint.CLSSInkInfoFactry();
            if (paper != null) {
                int i = 0;
                while (i < paper.length) {
                    if ("".equals(paper[i].model)) {
                        break;
                    }
                    String model = paper[i].model;
                    ++i;
                }
            }
            CLSSBatteryInfo battery = responsePrint.CLSSBatteryInfoFactory();
            if (battery != null && battery.status != null) {
                int i = 0;
                while (i < battery.status.length) {
                    int batteryState = battery.status[i];
                    ++i;
                }
            }

            if (status != 65535) {
                switch (status) {
                    case 1:
                        res = new PrinterConstants();
                        break;
                    case 2:
                    case 3:
                    case 4:
                        res = new PrinterConstants();
                        break;
                    case 5:
                    case 6:
                        res = new PrinterConstants();
                        break;
                    default:
                        res = new PrinterConstants();
                        break;
                }
            } else {
                res = new PrinterConstants();
            }
        }
        scanConnection.close();

        return res;
    }

    /**
     * The raw XML accessors below read and write the plain fields directly. The setters do not
     * touch the parsed flags, so a new text reaches the parsed object only while its flag is still
     * false.
     */
    public String getXmlCapPrint() {
        return this.mXmlCapPrint;
    }

    public String getXmlCapEis() {
        return this.mXmlCapEis;
    }

    public void setXmlCapPrint(String xmlCapPrint) {
        this.mXmlCapPrint = xmlCapPrint;
    }

    public String getXmlStatusPrint() {
        return this.mXmlStatusPrint;
    }

    public void setXmlStatusPrint(String xmlGettingStatus) {
        this.mXmlStatusPrint = xmlGettingStatus;
    }

    public String getXmlStatusDevice() {
        return this.mXmlStatusDevice;
    }

    public void setXmlStatusDevice(String xmlGettingStatusDevice) {
        this.mXmlStatusDevice = xmlGettingStatusDevice;
    }

    public void setXmlConfDevice(String xmlConfDevice) {
        this.mXmlConfDevice = xmlConfDevice;
    }

    public void setXmlConfPrint(String xmlConfPrint) {
        this.mXmlConfPrint = xmlConfPrint;
    }

    public String getXmlConfigDevice() {
        return mXmlConfDevice;
    }

    public String getXmlConfigPrint() {
        return mXmlConfPrint;
    }

    public String getXmlCapDevice() {
        // Encrypts any pending plain text first, so the returned text always comes from the
        // encrypted fields; "" when nothing is stored or decoding fails.
        encryptXmlCapDeviceIfNeeded();
        return decryptXmlCapDevice();
    }

    public void setXmlCapDevice(String xml) {
        // Encrypts straight away, so after a successful call the plain field holds "" and the text
        // is available only through getXmlCapDevice.
        mXmlCapDevice = xml;
        encryptXmlCapDeviceIfNeeded();

    }

    public void setProductSerialnumber(String product_serialnumber) {
        this.product_serialnumber = product_serialnumber;
        encryptProductSerialnumberIfNeeded();
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        encryptDeviceIdIfNeeded();
    }

    /**
     * Moves every pending plain value into encrypted form, including the one held by the parsed
     * device capability, which therefore must not be null.
     */
    public void encryptAllSerialnumber() {
        encryptXmlCapDeviceIfNeeded();
        encryptProductSerialnumberIfNeeded();
        encryptDeviceIdIfNeeded();
        getCapDevice().encryptProductSerialnumberIfNeeded();
    }

    public boolean hasHostApplication(int application) {
        // Needs both the parsed print capability and its raw XML, since the lookup takes the XML
        // as well; without either it returns false.
        if (this.mCapPrint != null && this.mXmlCapPrint != null) {
            return this.mCapPrint.hasHostApplication(application, this.mXmlCapPrint);
        }
        return false;
    }

    /*	int reset()
     *  Do Reset
     *  Return Value:
     *    0: Success
     *    other: Fail
     */

    public int reset() {
        // Sends a reset datagram and returns 0 when it went out and -1 otherwise. Only the
        // NetScanConnection route (Wi-Fi, protocol 0) sends anything. Wi-Fi protocol 2 and USB
        // pass validation and build a connection, then return -1 without opening it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }

        final Context context = mContext;
        final int connectionInterface = getInterfaceType();
        final String ip = getIpAddress();
        final int protocol = getProtocolGettingStatus();

        if (ip == null) throw new IllegalArgumentException("ipAddress cannot be null");
        if (connectionInterface != INTERFACE_TYPE_WIFI && connectionInterface != INTERFACE_TYPE_USB)
            throw new IllegalArgumentException("invalid interface type");
        if (protocol != 0 && protocol != 2)
            throw new IllegalArgumentException("invalid protocol");

        final ScanConnection scanConnection;
        switch (connectionInterface) {
            default:
                throw new IllegalStateException();
            case PrinterDevice.INTERFACE_TYPE_WIFI:
                switch (protocol) {
                    default:
                        throw new IllegalStateException();
                    case 0:
                        scanConnection = new NetScanConnection();
                        break;
                    case 2:
                        scanConnection = new ChmpSocket(0);
                        break;
                }
                break;
            case PrinterDevice.INTERFACE_TYPE_USB:
                scanConnection = new ContextSocket(context);
                break;
        }

        if (scanConnection instanceof NetScanConnection) {
            // open is retried until it stops returning -1 or the throttle expires, but its result
            // does not gate the datagram; opened is used only to decide whether to close the
            // connection afterwards.
            Throttle throttle = new Throttle(2000);
            int opened;
            while ((opened = scanConnection.open(ip)) == -1) {
                if (throttle.isExpired()) {
                    break;
                }
            }

            // Copies the first 16 bytes of NetScanConnection.pingPacket into a 64-byte buffer and
            // sends only those 16 bytes to UDP port 8611 at the printer address. The 500 ms
            // timeout is set on the datagram socket, which only sends here.
            byte[] magic_packet = new byte[64];
            System.arraycopy(NetScanConnection.pingPacket, 0, magic_packet, 0, 16);
            DatagramSocket datagramsocket = null;
            try {
                datagramsocket = new DatagramSocket();
                datagramsocket.setSoTimeout(500);
                DatagramPacket transmitUdpPkt = new DatagramPacket(magic_packet, 16, InetAddress.getByName(ip), 8611);
                datagramsocket.send(transmitUdpPkt);
            } catch (IOException e) {
                if (datagramsocket != null) {
                    datagramsocket.close();
                }
                if (opened == 0) {
                    scanConnection.close();
                }
                return -1;
            }
            datagramsocket.close();
            if (opened == 0) {
                scanConnection.close();
            }
            return 0;
        }

        return -1;
    }

    /*	int resumeError()
     *  Do Resume Error
     *  Return Value:
     *    0: Success
     *    other: Fail
     */
    public int resumeError() {
        // Sends the ResumeError command and returns 0 only when the common response field of the
        // reply is 1. A failed open, a short write, an empty read, a parse error or any other
        // response value all give -1.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }

        final Context context = mContext;
        final int connectionInterface = getInterfaceType();
        final String ip = getIpAddress();
        final int protocol = getProtocolGettingStatus();
        int resumeError = -1;

        if (ip == null) throw new IllegalArgumentException("ipAddress cannot be null");
        if (connectionInterface != INTERFACE_TYPE_WIFI && connectionInterface != INTERFACE_TYPE_USB)
            throw new IllegalArgumentException("invalid interface type");
        if (protocol != 0 && protocol != 2)
            throw new IllegalArgumentException("invalid protocol");

        final ScanConnection scanConnection;
        switch (connectionInterface) {
            default:
                throw new IllegalStateException();
            case PrinterDevice.INTERFACE_TYPE_WIFI:
                switch (protocol) {
                    default:
                        throw new IllegalStateException();
                    case 0:
                        scanConnection = new NetScanConnection();
                        break;
                    case 2:
                        scanConnection = new ChmpSocket(0);
                        break;
                }
                break;
            case PrinterDevice.INTERFACE_TYPE_USB:
                scanConnection = new ContextSocket(context);
                break;
        }

        int result;
        final Throttle throttle = new Throttle(2000);
        do {
            result = scanConnection.open(ip);
        } while (result == -1 && !throttle.isExpired());

        // A failed open returns -1 before close, which runs only for a connection that opened with
        // 0.
        if (result != 0) {
            return resumeError;
        }

        final CLSSMakeCommand commander = new CLSSMakeCommand();
        try {
            String command = commander.getResumeError();
            byte[] bytes = command.getBytes(Charsets.UTF_8);
            if (scanConnection.write(bytes, 0, bytes.length) == bytes.length) {
                byte[] data = scanConnection.read();
                if (data != null) {
                    String response = new String(data, 0, data.length, Charsets.UTF_8);
                    // The reply is decoded as UTF-8 and parsed as a common response; only its
                    // response field decides the result.
                    CLSSResponseInfo responseCommon = new CLSSResponseCommon(response);
                    resumeError = responseCommon.response == 1 ? 0 : -1;
                }
            }
        } catch (CLSS_Exception e) {
            resumeError = -1;
        }
        scanConnection.close();

        return resumeError;
    }

    /**
     * Socket operation must not be called in the Main thread
     *
     * @param xmlData - CLSSSetConfigurationWithoutStartJobParam data to send
     * @return true if the sending succeeded
     */
    public boolean sendSetConfigurationWithoutStartJob(@NonNull CLSSSetConfigurationWithoutStartJobParam xmlData) {
        // Returns true only when PrinterConnection.setConfiguration returns 0.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("This method must not be called on the main thread");
        // PrinterConnection receives the stored IP address and status protocol. Unlike getStatus,
        // reset, resumeError and shutdown, no interface type or protocol check is made here.
        int sResult = -1;
        PrinterConnection configSender = new PrinterConnection(getIpAddress(), getProtocolGettingStatus());
        sResult = configSender.setConfiguration(xmlData);
        return sResult == 0;
    }

    public String getConnectedApparatusName() {
        return mConnectedApparatusName;
    }

    public void setConnectedApparatusName(String connectedApparatusName) {
        this.mConnectedApparatusName = connectedApparatusName;
    }

    /** UUID and model that network service discovery reported for this printer. */
    private String mNsdUuid;
    private String mNsdMdl;

    public String getNsdUuid() {
        return mNsdUuid;
    }

    public void setNsdUuid(String nsdUuid) {
        this.mNsdUuid = nsdUuid;
    }

    public String getNsdMdl() {
        return mNsdMdl;
    }

    public void setNsdMdl(String nsdMdl) {
        this.mNsdMdl = nsdMdl;
    }

    /**
     * Returns false for a null context and true without any change for Wi-Fi Direct. Otherwise it
     * stores the current Wi-Fi SSID as the connected name and returns true, or returns false when
     * no SSID is available.
     */
    public boolean updateConnectedApparatusName(Context context) {
        if (context == null) {
            return false;
        }
        int connectedType = getConnectionType();
        if (connectedType == CONNECTION_TYPE_WFD) {
            return true;
        }
        String ssid = NetworkUtils.getWifiSsid(context);
        if (ssid == null) {
            return false;
        }
        setConnectedApparatusName(ssid);
        return true;
    }

    public int getConnectionType() {
        return mConnectionType;
    }

    public void setConnectionType(int connectionType) {
        this.mConnectionType = connectionType;
    }

    public String getGciA() {
        return mGciA;
    }

    public void setGciA(String gciA) {
        this.mGciA = gciA;
    }

    public String getGciB() {
        return mGciB;
    }

    public void setGciB(String gciB) {
        this.mGciB = gciB;
    }

    public String getGciC() {
        return mGciC;
    }

    public void setGciC(String gciC) {
        this.mGciC = gciC;
    }

    public String getGciD() {
        return mGciD;
    }

    public void setGciD(String gciD) {
        this.mGciD = gciD;
    }

    public long getGciE() {
        return mGciE;
    }

    public void setGciE(long gciE) {
        this.mGciE = gciE;
    }

    public boolean isGuideToDownloadCertificatePage() {
        return mGuideToDownloadCertificatePage;
    }

    public void setGuideToDownloadCertificatePage(boolean flag) {
        this.mGuideToDownloadCertificatePage = flag;
    }

    /**
     * type is a bit mask: 16 refetches and reparses the device configuration, and 8 does the same
     * for the print configuration. At least one of these bits must be set, or
     * IllegalArgumentException is thrown. Example: 24 refreshes both in one fetch, while 8
     * refreshes only the print configuration.
     */
    public boolean updateConfigPrintDevice(int type) {

        if ((type & 16) != 0 ||
                (type & 8) != 0) {
            int iProtocol = getProtocolGettingStatus();

            // The fetcher uses mInterfaceType, the status protocol, the stored context and the IP
            // address. It is closed after fetchCapability; when open fails it returns false
            // straight away.
            CapabilityFetcher fetcher = new CapabilityFetcher(mInterfaceType, iProtocol);
            int result = fetcher.open(getContext(), getIpAddress());
            if (0 != result) {
                return false;
            }

            result = fetcher.fetchCapability(type);
            fetcher.close();
            if (0 != result) {
                return false;
            }

            try {
                // Device type 2 is used for the JPEG-direct category and 1 for every other
                // category, the two values the print parsers accept.
                int iDeviceType = 1;
                if (getIjDeviceCategory() == IJ_DEVICE_CATEGORY_JPEG_DIRECT) {
                    iDeviceType = 2;
                }

                // The new objects replace the old ones directly and the parsed flags are left as
                // they are. If the print parse throws after the device part has run, the device
                // fields keep their new values and the method still returns false.
                if ((type & 16) != 0) {
                    mXmlConfDevice = fetcher.configuration16;
                    mConfDevice = new CLSSConfigurationResponseDevice(mXmlConfDevice);
                }

                if ((type & 8) != 0) {
                    mXmlConfPrint = fetcher.configuration8;
                    mConfPrint = new CLSSConfigurationResponsePrint(mXmlConfPrint, mXmlCapPrint, iDeviceType);
                }

                return true;
            } catch (CLSS_Exception e) {
                return false;
            }
        } else {
            throw new IllegalArgumentException("type mismatch.");
        }
    }

    /**
     * Parses at most once per non-empty capability. After mXmlCapDeviceParsed is set, a later
     * setXmlCapDevice does not replace mCapDevice. The parsed object's own serial number is
     * encrypted straight away.
     */
    public int parseXmlCapDeviceIfNecessary() {
        if (getXmlCapDevice() == null)
            return -1;

        if (!mXmlCapDeviceParsed) {
            // The object is built from the decrypted text. A parsed device capability can hold its
            // own serial number, which it encrypts straight away.
            mCapDevice = new CLSSCapabilityResponseDevice(getXmlCapDevice());
            mCapDevice.encryptProductSerialnumberIfNeeded();
            // Empty text (nothing fetched yet) still gives callers an object, but is parsed again
            // once a capability is stored.
            mXmlCapDeviceParsed = !TextUtils.isEmpty(getXmlCapDevice());
        }
        return 0;
    }

    public int parseXmlCapEisIfNecessary() {
        if (getXmlCapEis() == null)
            return -1;

        getXmlCapEis();

        // The flag is set as soon as the object is built, even from empty text, so later EIS XML
        // is not parsed while it stays true.
        if (!mXmlCapEisParsed) {
            mCapEis = new CLSSCapabilityResponseEis(getXmlCapEis());
            mXmlCapEisParsed = true;
        }
        return 0;
    }

    public int parseXmlCapPrintIfNecessary(int deviceType) {
        if (getXmlCapPrint() == null) {
            return -1;
        }

        // Only device types 1 and 2 are accepted, matching updateConfigPrintDevice; any other
        // value returns -1 without touching state.
        if (deviceType != 2 &&
                deviceType != 1) {
            return -1;
        }

        if (!mXmlCapPrintParsed) {
            try {
                mCapPrint = new CLSSCapabilityResponsePrint(getXmlCapPrint(), deviceType);
                mXmlCapPrintParsed = true;
            } catch (CLSS_Exception e) {
                return -1;
            }
        }

        return 0;
    }

    public int parseXmlConfDeviceIfNecessary() {
        // Returns -1 when no device configuration XML is stored. Otherwise it parses once and
        // leaves the flag false after a CLSS_Exception so a later call retries.
        if (getXmlConfigDevice() == null)
            return -1;

        if (!mXmlConfDeviceParsed) {
            try {
                mConfDevice = new CLSSConfigurationResponseDevice(getXmlConfigDevice());
                mXmlConfDeviceParsed = true;
            } catch (CLSS_Exception e) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * @param type
     * @return 0 = success, -1 = fail
     */
    public int parseXmlConfPrintIfNecessary(int type) {
        String xmlConfigPrint = getXmlConfigPrint();
        String xmlCapPrint = getXmlCapPrint();
        // Both the print configuration and the print capability XML must be present, because the
        // configuration is parsed against the capability.
        if (xmlConfigPrint == null || xmlCapPrint == null)
            return -1;

        if (type != 2 &&
                type != 1) {
            return -1;
        }

        if (!mXmlConfPrintParsed) {
            try {
                mConfPrint = new CLSSConfigurationResponsePrint(xmlConfigPrint, xmlCapPrint, type);
                mXmlConfPrintParsed = true;
            } catch (CLSS_Exception e) {
                return -1;
            }
        }
        return 0;
    }

    /*	int shutdown()
     *  Shutdown printer
     *  Return Value:
     *    0: Success
     *    other: Fail
     */
    public int shutdown() {
        // Sends the PowerOff command over the same kind of connection as resumeError. It returns 0
        // only when the common response field of the reply is 1, and -1 on every other outcome.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }

        final Context context = mContext;
        final int connectionInterface = getInterfaceType();
        final String ip = getIpAddress();
        final int protocol = getProtocolGettingStatus();
        int shutdown = -1;

        if (ip == null) throw new IllegalArgumentException("ipAddress cannot be null");
        if (connectionInterface != INTERFACE_TYPE_WIFI && connectionInterface != INTERFACE_TYPE_USB)
            throw new IllegalArgumentException("invalid interface type");
        if (protocol != 0 && protocol != 2)
            throw new IllegalArgumentException("invalid protocol");

        final ScanConnection scanConnection;
        switch (connectionInterface) {
            default:
                throw new IllegalStateException();
            case PrinterDevice.INTERFACE_TYPE_WIFI:
                switch (protocol) {
                    default:
                        throw new IllegalStateException();
                    case 0:
                        scanConnection = new NetScanConnection();
                        break;
                    case 2:
                        scanConnection = new ChmpSocket(0);
                        break;
                }
                break;
            case PrinterDevice.INTERFACE_TYPE_USB:
                scanConnection = new ContextSocket(context);
                break;
        }

        int result;
        final Throttle throttle = new Throttle(2000);
        do {
            result = scanConnection.open(ip);
        } while (result == -1 && !throttle.isExpired());
        if (result != 0) {
            return shutdown;
        }

        final CLSSMakeCommand commander = new CLSSMakeCommand();
        try {
            String command = commander.getPowerOff();
            byte[] bytes = command.getBytes(Charsets.UTF_8);
            if (scanConnection.write(bytes, 0, bytes.length) == bytes.length) {
                byte[] memory = scanConnection.read();
                if (memory != null) {
                    String response = new String(memory, 0, memory.length, Charsets.UTF_8);
                    CLSSResponseInfo responseCommon = new CLSSResponseCommon(response);
                    shutdown = responseCommon.response == 1 ? 0 : -1;
                }
            }
        } catch (CLSS_Exception e) {
            shutdown = -1;
        }
        scanConnection.close();

        return shutdown;
    }

    public boolean isPrintExecuted() {
        return this.mIsPrintExecuted;
    }

    public void setPrintExecuted(boolean isPrintExecuted) {
        this.mIsPrintExecuted = isPrintExecuted;
    }

    public int getZenleVanStatusCheckStage() {
        return this.mZenleVanStatusCheckStage;
    }

    public void setZenleVanStatusCheckStage(int stage) {
        this.mZenleVanStatusCheckStage = stage;
    }

    public boolean getZenleVanStatusSupport() {
        return this.getCapDevice().flg_printer_subscription_status;
    }

    public int getExtendedWarrantyStatus() {
        return this.mExtendedWarrantyStatus;
    }

    public void setExtendedWarrantyStatus(int extendedWarrantyStatus) {
        this.mExtendedWarrantyStatus = extendedWarrantyStatus;
    }

    public int getSettingByApMode() {
        return mIsSettingByApMode;
    }

    public void setSettingByApMode(int isSettingByApMode) {
        this.mIsSettingByApMode = isSettingByApMode;
    }

    public boolean isHandoverNeededConnectionState() {
        // True when the connection type is neither INFRA (0) nor AP (1), or the AP-mode setting
        // value is 2, or the handover AP-change flag is set. Example: type 2 (WFD) or the initial
        // -1 gives true; type 0 with AP-mode value 1 and no flag gives false.
        if (((getConnectionType() != PrinterDevice.CONNECTION_TYPE_INFRA) &&
                (getConnectionType() != PrinterDevice.CONNECTION_TYPE_AP)) ||
                (getSettingByApMode() == 2) || isWifiApChangedOnHandover()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isWifiApChangedOnHandover() {
        return mIsWifiApChangedOnHandover;
    }

    public void setWifiApChangedOnHandover(boolean isWifiApChangedOnHandover) {
        this.mIsWifiApChangedOnHandover = isWifiApChangedOnHandover;
    }

    public int getProtocolSearching() {
        return mProtocolSearching;
    }

    public void setProtocolSearching(int protocolSearching) {
        this.mProtocolSearching = protocolSearching;
    }

    public int getProtocolGettingStatus() {
        return mProtocolGettingStatus;
    }

    public void setProtocolGettingStatus(int protocolGettingStatus) {
        this.mProtocolGettingStatus = protocolGettingStatus;
    }

    public int getProtocolPrinting() {
        return mProtocolPrinting;
    }

    public void setProtocolPrinting(int protocolPrinting) {
        this.mProtocolPrinting = protocolPrinting;
    }

    public int getProtocolScanning() {
        return mProtocolScanning;
    }

    public void setProtocolScanning(int protocolScanning) {
        this.mProtocolScanning = protocolScanning;
    }

    public boolean hasCapabilities() {
        return this.hasCapabilities(false);
    }

    public boolean hasCapabilities(boolean checkEis) {
        // Requires the raw XML for print capability (1), device capability (2), print
        // configuration (8) and device configuration (16). With checkEis the EIS XML (4) is also
        // required, but only when the device capability reports service 10 with value 2. Any
        // exception from that check, such as a null mCapDevice, counts as no EIS support.
        boolean hasCapDevice = hasCapability(2);
        boolean hasCapPrint = hasCapability(1);
        boolean hasConfPrint = hasCapability(8);
        boolean hasConfDevice = hasCapability(16);
        boolean hasCaps = hasCapDevice && hasCapPrint && hasConfPrint && hasConfDevice;
        if (!checkEis) {
            return hasCaps;
        } else {
            // Capability Device Service EIS
            if (!hasCaps) {
                return false;
            }
            boolean support = false;
            try {
                support = this.mCapDevice.hasService(10) == 2;
            } catch (Exception ignore) {
            }
            if (!support) {
                return true;
            }

            return hasCapability(4);
        }
    }

    public int fetchCapabilities() {
        return this.fetchCapabilities(false);
    }

    @WorkerThread
    public int fetchCapabilities(boolean checkEis) {
        final int connectionInterface = mInterfaceType;
        final int protocol = getProtocolGettingStatus();

        CapabilityFetcher fetcher = new CapabilityFetcher(connectionInterface, protocol);

        if (hasCapabilities(checkEis)) {
            return 0;
        }

        int resultCapPrint = 0;
        if (!hasCapability(1)) {
            int code = fetcher.open(getContext(), getIpAddress());
            if (0 != code) {
                return code;
            }
            resultCapPrint = fetcher.fetchCapability(1);
            fetcher.close();
            // The reply is stored even when fetchCapability returned non-zero. Only a reply that
            // checkResponseCommon rejects is cleared, and that ends the call with -6.
            mXmlCapPrint = fetcher.capabilityType1;
            if (!checkResponseCommon(mXmlCapPrint)) {
                mXmlCapPrint = null;
                return -6;
            }
        }
        int resultCapDevice = 0;
        if (!hasCapability(2)) {
            int code = fetcher.open(getContext(), getIpAddress());
            if (0 != code) {
                return code;
            }
            resultCapDevice = fetcher.fetchCapability(2);
            fetcher.close();
            mXmlCapDevice = fetcher.capabilityType2;
            if (!checkResponseCommon(mXmlCapDevice)) {
                mXmlCapDevice = null;
                return -6;
            }

            // The device capability is parsed at once because the EIS check below reads
            // mCapDevice. Parsing also encrypts the text, leaving mXmlCapDevice as "", which
            // hasCapability(2) still counts as present.
            parseXmlCapDeviceIfNecessary();
        }

        int resultCapEis = 0;
        // EIS is fetched only when checkEis is set and the device capability reports service 10
        // with value 2; an exception during the check counts as no support.
        if (checkEis) {
            boolean support = false;
            try {
                support = this.mCapDevice.hasService(10) == 2;
            } catch (Exception ignore) {
            }

            if (support) {
                if (!hasCapability(4)) {
                    int code = fetcher.open(getContext(), getIpAddress());
                    if (0 != code) {
                        return code;
                    }
                    resultCapEis = fetcher.fetchCapability(4);
                    fetcher.close();
                    mXmlCapEis = fetcher.capabilityType4;
                    if (!checkResponseCommon(mXmlCapEis)) {
                        mXmlCapEis = null;
                        return -6;
                    }
                }
            }
        }

        int resultConfPrint = 0;
        if (!hasCapability(8)) {
            int code = fetcher.open(getContext(), getIpAddress());
            if (0 != code) {
                return code;
            }
            resultConfPrint = fetcher.fetchCapability(8);
            fetcher.close();
            mXmlConfPrint = fetcher.configuration8;
            if (!checkResponseCommon(mXmlConfPrint)) {
                mXmlConfPrint = null;
                return -6;
            }
        }
        int resultConfDevice = 0;
        if (!hasCapability(16)) {
            int code = fetcher.open(getContext(), getIpAddress());
            if (0 != code) {
                return code;
            }
            resultConfDevice = fetcher.fetchCapability(16);
            fetcher.close();
            mXmlConfDevice = fetcher.configuration16;
            if (!checkResponseCommon(mXmlConfDevice)) {
                mXmlConfDevice = null;
                return -6;
            }
        }

        // The first failed fetch decides the result
        if (resultCapPrint != 0) {
            // Example: if the print capability fetch returned 0 and the print configuration fetch
            // returned -3 with an accepted reply, -3 is returned, even though the device
            // configuration was fetched afterwards.
            return resultCapPrint;
        }
        if (resultCapDevice != 0) {
            return resultCapDevice;
        }
        if (resultCapEis != 0) {
            return resultCapEis;
        }
        if (resultConfPrint != 0) {
            return resultConfPrint;
        }
        if (resultConfDevice != 0) {
            return resultConfDevice;
        }
        return 0;
    }

    public boolean hasCapability(int capability) {
        // Tests only whether the raw XML field is non-null: 2 is the device capability, 1 the
        // print capability, 4 EIS, 16 the device configuration and 8 the print configuration. 32
        // is accepted but always gives false, and any other value throws IllegalArgumentException.
        boolean result = false;
        switch (capability) {
            case 2: {
                result = (this.mXmlCapDevice != null);
                break;
            }
            case 1: {
                result = (this.mXmlCapPrint != null);
                break;
            }
            case 4: {
                result = (this.mXmlCapEis != null);
                break;
            }
            case 16: {
                result = (this.mXmlConfDevice != null);
                break;
            }
            case 8: {
                result = (this.mXmlConfPrint != null);
                break;
            }
            case 32: {
                break;
            }
            default:
                throw new IllegalArgumentException("unknown type was specified.");
        }
        return result;
    }

    private boolean checkResponseCommon(String xmlcapability) {
        // A response field of 1 passes; otherwise only a response detail of 3 or 4 passes. Text
        // that makes the parser throw fails.
        try {
            CLSSResponseInfo res = new CLSSResponseCommon(xmlcapability);
            if (res.response == 1) {
                return true;
            }
            return res.responseDetail == 3 || res.responseDetail == 4;
        } catch (Exception e) {
            return false;
        }
    }

    @WorkerThread
    @Nullable
    public String fetchCpcVersion() {
        // Obtains the capability from the printer,
        // then parses it to get cpc_version.

        final int connectionInterface = mInterfaceType;
        // Wi-Fi requires status protocol 0 or 2 and USB accepts any protocol; any other interface
        // value throws IllegalArgumentException before a connection is built.
        final int protocol = getProtocolGettingStatus();
        if (connectionInterface == INTERFACE_TYPE_WIFI) {
            if (protocol != 2 && protocol != 0)
                throw new IllegalArgumentException();
        } else if (connectionInterface != INTERFACE_TYPE_USB) {
            throw new IllegalArgumentException();
        }

        final Context context = getContext();
        final String host = getIpAddress();
        int readResult = 0;
        final ScanConnection scanConnection;
        // USB uses ContextSocket, Wi-Fi protocol 2 uses ChmpSocket(0), and Wi-Fi protocol 0 uses
        // NetScanConnection.
        if (connectionInterface == INTERFACE_TYPE_USB) {
            scanConnection = new ContextSocket(context);
        } else if (protocol == 2) {
            scanConnection = new ChmpSocket(0);
        } else {
            scanConnection = new NetScanConnection();
        }

        // Keeps trying to open until Throttle(6000).tryTick() reports true, waiting 200 between
        // attempts. The first successful open settles the outcome, because every path inside that
        // branch returns.
        final Throttle throttle = new Throttle(6000);
        while (!throttle.tryTick()) {
            if (scanConnection.open(host) == 0) {
                String data = null;
                StringBuffer writeSb = new StringBuffer();
                StringBuffer readSb = new StringBuffer();
                boolean sent = true;
                try {
                    // Requests capability type 1. A null command becomes empty text, which skips
                    // the write but still goes on to read.
                    String command = new CLSSMakeCommand().getGetCapability(1);
                    writeSb.append(command != null ? command : "");
                } catch (CLSS_Exception e) {
                    e.toString();
                    sent = false;
                }
                if (sent) {
                    String what = writeSb.toString();
                    if (!what.equals("")) {
                        byte[] us = NetUtils.toBytes(what);
                        if (scanConnection.write(us, 0, us.length) < us.length) {
                            sent = false;
                        }
                    }
                }

                if (sent) {
                    // Reads until a reply parses with operation ID 1 or 2 and service type 1, or
                    // until Throttle(3000) expires. Null reads and non-matching replies keep the
                    // loop going. On expiry readResult takes the last code, -3 if nothing parsed
                    // or -2 after a mismatch, and data stays null.
                    final Throttle timeout = new Throttle(3000);
                    int code = -3;
                    while (true) {
                        if (timeout.isExpired()) {
                            readResult = code;
                            break;
                        }
                        byte[] us = scanConnection.read();
                        if (us == null) {
                            continue;
                        }
                        String response;
                        try {
                            response = new String(us, 0, us.length, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.toString();
                            continue;
                        }

                        try {
                            CLSSResponseInfo resCommon = new CLSSResponseCommon(response);
                            int operationId = resCommon.operationID;
                            int serviceType = resCommon.serviceType;

                            int emitted;
                            if ((operationId != 1 && operationId != 2) || serviceType != 1) {
                                emitted = 0;
                            } else {
                                emitted = 2;
                            }
                            if (emitted != 0) {
                                if (2 == emitted) {
                                    code = 0;
                                } else {
                                    code = -4;
                                }
                            } else {
                                code = -2;
                            }
                        } catch (CLSS_Exception e) {
                            e.toString();
                            code = -2;
                        }
                        if (code != 0)
                            continue;
                        readSb.append(response);
                        break;
                    }
                    if (readResult == 0) {
                        data = readSb.toString();
                    }
                }

                // Make sure we get capabilities successfully
                scanConnection.close();
                // The connection is closed first. A null or rejected reply gives null, and an
                // accepted one is parsed as a device capability to read its cpc_version.
                if (data == null) {
                    return null;
                }
                if (!checkResponseCommon(data)) {
                    return null;
                }

                return parseCpcVersionFromXmlCapDevice(data);
            }
            NetUtils.sleep(200);
        }
        return null;
    }

    @Nullable
    public String parseCpcVersionFromXmlCapDevice(String xmlCapDevice) {
        if (xmlCapDevice == null) {
            return null;
        }
        CLSSCapabilityResponseDevice capDevice = new CLSSCapabilityResponseDevice(xmlCapDevice);

        return capDevice.cpc_version;
    }

    public boolean isSameAsConnectedAP(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        } else {
            // Compares the current Wi-Fi BSSID with this printer's MAC address ignoring case. A
            // null BSSID gives false, and a null context throws.
            String bssid = NetworkUtils.getWifiBssid(context);
            return bssid != null && bssid.equalsIgnoreCase(getMacAddress());
        }
    }

    public boolean isLetterModel() {
        // True only for PDR IDs "3", "9" and "B"; null gives false.
        String pdrId = getPdrID();
        return pdrId != null && (pdrId.equals("3")
                || pdrId.equals("9")
                || pdrId.equals("B"));
    }

    @NonNull
    public ScanSettings getScanSettings() {
        return mScanSettings;
    }

    public void setScanDuplex(int scanDuplex) {
        mScanSettings.setDuplex(scanDuplex);
    }

    public int getScanDuplex() {
        return mScanSettings.getDuplex();
    }

    public void setScanPaperSizeForAdf(int value) {
        mScanSettings.setPaperSizeForAdf(value);
    }

    public int getScanPaperSizeForAdf() {
        return mScanSettings.getPaperSizeForAdf();
    }

    public void setScanPaperSizeForBook(int value) {
        mScanSettings.setPaperSizeForBook(value);
    }

    public int getScanPaperSizeForBook() {
        return mScanSettings.getPaperSizeForBook();
    }

    public void setScanPaperSizeForBookListType(int value) {
        mScanSettings.setPaperSizeForBookListType(value);
    }

    public void setScanType(int scanType) {
        mScanSettings.setType(scanType);
    }

    public int getScanType() {
        return mScanSettings.getType();
    }

    public void setScanFormat(int scanFormat) {
        mScanSettings.setFormat(scanFormat);
    }

    public int getScanFormat() {
        return mScanSettings.getFormat();
    }

    public void setScanColor(int scanColor) {
        mScanSettings.setColor(scanColor);
    }

    public int getScanColor() {
        return mScanSettings.getColor();
    }

    public int updateIpAddress(String address) {
        // Not available over USB (-1). Otherwise it searches with SnmpSearch when the search
        // protocol is 1 and UdpSearch for any other value, aimed at the given address or, when
        // that is null, at broadcast 255.255.255.255. Only a found printer with an IP address
        // updates this one and gives 0.
        if (mInterfaceType == INTERFACE_TYPE_USB) {
            return -1;
        }
        PrinterSearch search;
        if (getProtocolSearching() == 1) {
            search = new SnmpSearch(address != null ? address : "255.255.255.255");
        } else {
            search = new UdpSearch(address != null ? address : "255.255.255.255");
        }

        PrinterFinder printerSearch = new PrinterFinder();
        printerSearch.addListener(search);

        Printer printer = printerSearch.search(this);

        if (printer != null && printer.getIpAddress() != null) {
            setIpAddress(printer.getIpAddress());
            return 0;
        }
        return -1;
    }

    public int applyDefaultDeviceSettings() {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int applyDefaultFunctionSettings() {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    /**
     * Like the other Doc* and Img* getters, these return 1, while the setters below throw
     * UnsupportedOperationException.
     */
    public int getImgPrintAutoSetting() {
        return 1;
    }

    public int getDocPrintAutoSetting() {
        return 1;
    }

    public void setImgSharpness(int mSharpnessImg) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocSharpness(int mSetSharpness_doc) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgImagecorrection(int mImageCorrectionImg) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgBorderlessextension(int mBorderlessExtensionImg) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocImagecorrection(int mImageCorrection_doc) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocBorderlessextension(int mSetBorderlessExtension_doc) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintAutoSetting(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintBorder(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintColor(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintCopies(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintDuplex(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintInputBin(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintLoadMediaType(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintMedia(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintPaperGap(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintPaperSize(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintQuality(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintscaling(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocSameSize(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintAutoSetting(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintBorder(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintColor(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintCopies(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintInputBin(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintLoadMediaType(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintMedia(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintMultiTrayPos(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintMultiTrayType(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintPaperGap(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintPaperSize(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintQuality(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintscaling(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getImgSharpness() {
        return 1;
    }

    public int getDocSharpness() {
        return 1;
    }

    public int getImgImagecorrection() {
        return 1;
    }

    public int getImgBorderlessextension() {
        return 1;
    }

    public int getDocImagecorrection() {
        return 1;
    }

    public int getDocBorderlessextension() {
        return 1;
    }

    public int getImgPrintDuplex() {
        return 1;
    }

    public void setImgPrintDuplex(int duplex) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    @Override
    public Class<?> getFunctionClass(int functionType) {
        // Function types 1 and 2 open the printing screen and 3 the scanning screen; any other
        // type gives null. getSettingClass maps setting types the same way.
        switch (functionType) {
            case 1:
            case 2:
                return IJPrintingActivity.class;
            case 3:
                return IJScanningActivity.class;
        }

        return null;
    }

    @Override
    public Class<?> getSettingClass(int settingType) {
        switch (settingType) {
            case 1:
            case 2:
                return IJPrintSettingActivity.class;
            case 3:
                return IJScanSettingActivity.class;
        }
        return null;
    }

    @Override
    public boolean supports(int functionType) {
        // Types 1 and 2 are always supported. Type 3 needs this object to be an
        // IjCsPrinterExtension whose scanner type is not 0; other types are unsupported.
        switch (functionType) {
            case 1:
            case 2:
                return true;
            case 3:
                return (this instanceof IjCsPrinterExtension) && ((IjCsPrinterExtension) this).getScannerType() != 0;
        }

        return false;
    }


    /**
     * A null or empty array gives null rather than an empty list; otherwise the values are boxed
     * in array order. The long overload below follows the same rule.
     */
    private List<Integer> convertToList(@Nullable int[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (int st : array) {
            list.add(st);
        }

        return list;
    }


    private List<Long> convertToList(@Nullable long[] array) {
        if (array == null || array.length == 0) {
            return null;
        }

        List<Long> list = new ArrayList<>();
        for (long st : array) {
            list.add(st);
        }

        return list;
    }

    /**
     * Compares the given address, ignoring case, with each address PrinterFinder collects for this
     * printer; an exception while collecting gives false.
     */
    public boolean isEqualMacAddress(@NonNull String macAddress) {
        if (macAddress == null) return false;

        ArrayList<String> macAddressList;
        try {
            macAddressList = PrinterFinder.collectMacAddresses(this);
        } catch (Exception e) {
            return false;
        }

        for (String mac : macAddressList) {
            if (macAddress.equalsIgnoreCase(mac)) return true;
        }

        return false;
    }

    /**
     * Hashes "modelName_macAddress" with MD5 and writes each of the 16 digest bytes as two
     * lowercase hex digits, giving 32 characters. 0xFF & b turns a negative byte such as -1 into
     * 255, so it prints as "ff". The result is null only if MD5 is unavailable.
     */
    public String getDeviceHash() {
        final String modelName = getModelName();
        final String macAddress = getMacAddress();
        final String appKey = modelName + "_" + macAddress;

        MessageDigest messageDigest;
        StringBuilder hex;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        messageDigest.update(appKey.getBytes());
        hex = new StringBuilder();
        for (byte digestValue : messageDigest.digest()) {
            hex.append(String.format("%1$02x", 0xFF & digestValue));
        }
        return hex.toString();
    }

    @Override
    public void save(SharedPreferences pref) {
        // The superclass writes its own state first; PrefsBinder then receives the whole object,
        // whose fields carry @PrefKey or @PrefKey2 annotations.
        super.save(pref);
        PrefsBinder.saveObject(pref, this);
    }

    @Override
    public int hashCode() {
        // Adds 1 only for WFD, in line with equals, which separates Wi-Fi Direct from the other
        // connection types but groups the rest together.
        int hash = super.hashCode();
        hash += (getConnectionType() == CONNECTION_TYPE_WFD) ? 1 : 0;
        return hash;
    }

    public boolean getCloudRegNavigated() {
        return mCloudRegNavigated;
    }

    public boolean getCommunicationBarSupport() {
        return getCapDevice().flg_communication_bar;
    }

    public String getProductSerialnumber() {
        // Encrypts any pending plain serial number first. It then prefers the serial number held
        // by the parsed device capability when that is non-empty, and otherwise decodes its own
        // stored copy, giving "" when none exists.
        encryptProductSerialnumberIfNeeded();
        if (getCapDevice() != null && getCapDevice().getProductSerialnumber() != null && !"".equals(getCapDevice().getProductSerialnumber())) {
            return getCapDevice().getProductSerialnumber();
        } else {
            return decryptProductSerialnumber();
        }
    }

}
