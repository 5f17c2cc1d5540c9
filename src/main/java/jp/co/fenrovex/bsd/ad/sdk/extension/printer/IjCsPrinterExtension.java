/*
 * Printer model that extends PrintDevice with scanner probing, copy defaults, stored connection
 * credentials, guide flags and lists of selectable print options. Fields carry PrefKey or PrefKey2
 * annotations naming their preference keys. PrefsBinder writes the object after migration and when
 * function settings are saved. load runs the base load and then migrates older preference data by
 * comparing a stored version number with 40000, while save writes that number after the base save.
 * getSettingList turns the print capability response into candidate ids, getAvailablePrintSettings
 * picks a preset among them and wraps display names in a PrintSettingChoice, and
 * fixConflictedSettings and applyTrimmingSize use the default-setting helpers to keep paper,
 * media, border, color and duplex consistent. Both constructors require
 * PrinterDevice.sFunctionModule to be set beforehand.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.net.PrefsBinder;
import app.printsettings.PrintDevice;
import app.printsettings.PrintSettings;
import prefs.PrefKey;
import prefs.PrefKey2;
import resource.ListResources;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSMediaInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.CapabilityContract;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterProbe;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;
import printer.Printer;

/**
 * This class is extension class for {@link Printer}.
 */
public class IjCsPrinterExtension extends PrintDevice {

    /**
     * Auto ROM update user selection was not selected on initial value.
     */
    public static final int AUTO_ROM_UPDATE_NOT_SELECTED      = 0x1;

    /**
     * Set update timing between printer and app collaboration function is yes.
     */
    public static final int AUTO_ROM_UPDATE_YES               = 0x2;

    /**
     * Set update timing between printer and app collaboration function is no.
     */
    public static final int AUTO_ROM_UPDATE_NO                = 0x3;

    /**
     * Stored configuration version when none has been saved yet.
     */
    private static final int UNKNOWN_VERSION = 0;

    /**
     * 0: CPC navigation start
     */
    public static final int CPC_NAVIGATION_START = 0;

    /**
     * 1: CPC navigation not finished but closed. (Not registered)
     */
    public static final int CPC_NAVIGATION_FINISH_NOT_REGISTERED = CPC_NAVIGATION_START + 1;

    /**
     * 3: CPC navigation registered.
     */
    public static final int CPC_NAVIGATION_FINISH_REGISTERED = CPC_NAVIGATION_FINISH_NOT_REGISTERED + 2;

    // CPC support status

    /**
     * CPC support is not known yet.
     */
    public static final int CPC_UNDEFINED     = -1;

    /**
     * "NotSupported"
     */
    public static final int CPC_UNSUPPORTED   = 0x02;

    /**
     * Key read only during migration: for stored versions below 210 a value of 2 here becomes
     * connection type 2, and the key is then overwritten with -1 whatever it held.
     */
    private static final String PREF_OBSOLETE_PRINTER_WIFI_DIRECT = "wifi_direct";
    /**
     * Key of the stored version number; save writes 40000 here, and convertObsoletePreferences
     * reads it, treating a missing entry as UNKNOWN_VERSION (0).
     */
    private static final String PREF_PRINTER_VERSION     = "version";
    private static final String PREF_IS_CPC_SUPPORTED    = "is_cpc_supported";
    private static final String PREF_CPC_NAVIGATION_STATE = "cpc_navigation_state";
    private static final String PREF_IS_CV_BALLOON_TAPPED  = "is_cv_balloon_tapped";
    private static final String PREF_CPC_NAVIGATION_DATE = "cpc_navigation_date";
    private static final String PREF_INFRA_SETUP_NAVIGATION_STATE = "infra_setup_navigation_state";


    /**
     * Starts at -1, the same value as CPC_UNDEFINED; migration from versions below 36000 resets it
     * to -1.
     */
    @PrefKey(key = PREF_IS_CPC_SUPPORTED)
    private int cpcSupport = -1;

    /**
     * "Supported"
     */
    public static final int CPC_SUPPORTED     = 0x01;

    /**
     * Kept as the string passed to setCpcNavigationDate; nothing in this class parses it.
     */
    @PrefKey(key = PREF_CPC_NAVIGATION_DATE)
    private String mCpcNavigationDate;

    /**
     * CpcNavigations:
     * <p>0: CPC navigation start </p>
     * <p>1: CPC navigation not finished but closed. (Not registered)</p>
     * <p>3: CPC navigation registered.</p>
     */
    @PrefKey(key = PREF_CPC_NAVIGATION_STATE)
    private int mCpcNavigationState = 0;

    private static final String KEY_GATT_VERSION = "gatt_version" ;

    // local preference keys
    private static final String PREF_IS_LE_BONDED       = "is_le_bonded";
    private static final String PREF_PAIRING_KEY        = "pairing_key";
    private static final String PREF_LE_AUTHENTICATION  = "le_authentication";
    private static final String PREF_LE_SEED            = "le_seed";
    private static final String PREF_IS_EASY_REGISTRATION = "is_easy_registration";
    private static final String PREF_HAS_WC_BUTTON        = "has_wc_icon";
    private static final String PREF_DIRECT_SSID        = "direct_ssid";
    private static final String PREF_DIRECT_PASSWORD    = "direct_pwd";
    private static final String PREF_FORCED_AP_MODE_SSID = "forced_ap_mode_ssid";
    private static final String PREF_FORCED_AP_MODE_PASSWORD = "forced_ap_mode_pwd";

    /**
     * Key for mAutoRomUpdateUserSelection, whose values in this class are the AUTO_ROM_UPDATE_
     * constants.
     */
    private static final String PREF_AUTO_ROM_UPDATE_USER_SELECTION = "auto_rom_update_user_selection";

    @PrefKey(key = PREF_IS_LE_BONDED)
    private boolean mIsLeBonded;
    /**
     * Pairing key as lowercase hex, two digits per byte, of the bytes the native transform
     * returned in setPairingKey; getPairingKey decodes it and runs the transform again before
     * returning.
     */
    @PrefKey(key = PREF_PAIRING_KEY)
    private String mPairingKeyHexString;
    @PrefKey(key = PREF_IS_EASY_REGISTRATION)
    private boolean mIsEasyRegistration;
    @PrefKey(key = PREF_HAS_WC_BUTTON)
    private boolean mHasWcButton;
    @PrefKey(key = PREF_DIRECT_SSID)
    private String mDirectSsid = null;
    /**
     * Holds the Arrays.toString text of the transformed passphrase bytes, such as "[24, 103,
     * -51]"; getDirectPassword parses it back with parseStringToByteArray.
     */
    @PrefKey(key = PREF_DIRECT_PASSWORD)
    private String mDirectPassword = null;
    @PrefKey(key = PREF_FORCED_AP_MODE_SSID)
    private String mForcedApModeSsid = null;
    /**
     * Uses the same storage format as mDirectPassword, written and read by the forced AP mode
     * setter and getter.
     */
    @PrefKey(key = PREF_FORCED_AP_MODE_PASSWORD)
    private String mForcedApModePassword = null;

    private static final String PREF_COPIER_SETTING_COPIES = "copier_copies";
    private static final String PREF_COPIER_SETTING_PAPER_SIZE = "copier_paper_size";
    private static final String PREF_COPIER_SETTING_PAPER_TYPE = "copier_paper_type";
    private static final String PREF_COPIER_SETTING_MAGNIFICATION = "copier_magnification";
    private static final String PREF_COPIER_SETTING_FIX_MAGNIFICATION = "copier_fix_magnification";
    private static final String PREF_COPIER_SETTING_MANUAL_MAGNIFICATION = "copier_manual_magnification";
    private static final String PREF_COPIER_SETTING_DENSITY = "copier_density";
    private static final String PREF_COPIER_SETTING_MANUAL_DENSITY = "copier_manual_density";
    private static final String PREF_COPIER_SETTING_QUALITY = "copier_quality";
    /**
     * Copy settings use PrefKey2 rather than PrefKey; -1 is the starting value, and migration
     * fills in model defaults while mCopyPaperSize is still -1 on a copy-capable model.
     */
    @PrefKey2(key = PREF_COPIER_SETTING_COPIES)
    private int mCopyCopies = 1;
    @PrefKey2(key = PREF_COPIER_SETTING_PAPER_SIZE)
    private int mCopyPaperSize = -1;
    @PrefKey2(key = PREF_COPIER_SETTING_PAPER_TYPE)
    private int mCopyPaperType = -1;
    @PrefKey2(key = PREF_COPIER_SETTING_MAGNIFICATION)
    private int mCopyMagnification = -1;
    @PrefKey2(key = PREF_COPIER_SETTING_FIX_MAGNIFICATION)
    private int mCopyFixMagnification = -1;
    @PrefKey2(key = PREF_COPIER_SETTING_MANUAL_MAGNIFICATION)
    private int mCopyManualMagnification = -1;
    @PrefKey2(key = PREF_COPIER_SETTING_DENSITY)
    private int mCopyDensity = -1;
    @PrefKey2(key = PREF_COPIER_SETTING_MANUAL_DENSITY)
    private int mCopyManualDensity = -1;
    @PrefKey2(key = PREF_COPIER_SETTING_QUALITY)
    private int mCopyQuality = -1;

    private final static String PREF_COPIER_SETTING_PASSWORD_HASH = "copier_password_hash";
    /**
     * Stored exactly as passed to setCopyPasswordHash; this class neither computes nor compares
     * it.
     */
    @PrefKey2(key = PREF_COPIER_SETTING_PASSWORD_HASH)
    private String mCopyPasswordHash;

    /**
     * Starts at AUTO_ROM_UPDATE_NOT_SELECTED and migration from versions below 21000 resets it to
     * that value; being protected, subclasses can read it directly.
     */
    @PrefKey(key = PREF_AUTO_ROM_UPDATE_USER_SELECTION)
    protected int mAutoRomUpdateUserSelection = AUTO_ROM_UPDATE_NOT_SELECTED;

    /**
     * Whether the CV balloon guide has been tapped by the user.
     */
    @PrefKey(key = PREF_IS_CV_BALLOON_TAPPED)
    private boolean mIsCvBalloonTapped = false;

    /**
     * Size argument passed to the native transform together with the pairing key; the password
     * methods pass their own byte length instead.
     */
    private final static int PAIRING_KEY_SIZE = 64;

    /**
     * Native byte transform, implemented outside Java, applied to the pairing key and to both
     * Wi-Fi passwords on storing and on reading; getPairingKey may pass null when no valid hex key
     * is stored.
     */
    private static native byte[] obfuscate(@Nullable byte[] pairingKey, int keySize);

    @PrefKey(key = PREF_INFRA_SETUP_NAVIGATION_STATE)
    private boolean mHasNavigatedInfraSetup;

    /**
     * The superclass constructor runs first, and then an IllegalStateException is thrown if
     * PrinterDevice.sFunctionModule is still null.
     */
    public IjCsPrinterExtension() {
        super();

        if (PrinterDevice.sFunctionModule == null) {
            throw new IllegalStateException("function module is not set");
        }
    }

    /**
     * Instantiates a new instance of {@link Printer} with the settable capabilities set
     * dynamically.
     *
     * @param cap the queried capabilities instance
     * @param ipAddress the IP address
     * @param printerName the printer name
     */
    public IjCsPrinterExtension(@NonNull CapabilityContract cap,
                                @NonNull String ipAddress,
                                @NonNull String printerName) {
        // Capabilities, address and name go to PrintDevice; the same function-module check then
        // applies as in the no-argument constructor.
        super(cap, ipAddress, printerName);

        if (PrinterDevice.sFunctionModule == null) {
            throw new IllegalStateException("function module is not set");
        }
    }

    /**
     * Casts a {@link Printer} object to a {@link IjCsPrinterExtension} instance.
     *
     * @param printer the instance to cast
     * @return the casted {@link IjCsPrinterExtension} instance, or {@code null} if the instance
     *         cannot be casted
     */
    @Nullable
    public static IjCsPrinterExtension cast(@Nullable Printer printer) {
        // instanceof is false for null, so a null argument yields null without an exception.
        return printer instanceof IjCsPrinterExtension ? (IjCsPrinterExtension) printer : null;
    }

    /**
     * Applies the given paper size to the image print settings if the printer offers
     * settings for it, fixes conflicting settings and saves the printer.
     *
     * @return false if no paper size settings are available for the new paper size
     */
    public static boolean applyTrimmingSize(Context context, IjCsPrinterExtension extension, int paperSize) {
        // A null context or extension, or a negative paper size, throws IllegalArgumentException
        // before any setting changes.
        if (context == null || extension == null || paperSize < 0) {
            throw new IllegalArgumentException();
        }

        // The old size is kept so it can be restored when the new size offers no paper-size
        // choices.
        int previousPaperSize = extension.getImgPrintPaperSize();
        extension.setImgPrintPaperSize(paperSize);
        // Asks for photo paper-size choices (settingType 0) with the new size in place; null means
        // the size or media has no capability entry or the new size is not among the offered ids,
        // so the old size is put back and nothing is saved.
        if (extension.getAvailablePrintSettings(context, 0, true) == null) {
            extension.setImgPrintPaperSize(previousPaperSize);
            return false;
        }

        // Only after the size is accepted are border, color and duplex adjusted to it and the
        // printer stored through PrinterManager.
        extension.fixConflictedSettings();
        new PrinterManager(context).savePrinter(extension);
        return true;
    }

    /**
     * Creates a copy of this printer by storing it and loading it back,
     * then restores the previously stored printer.
     */
    public IjCsPrinterExtension clone(@NonNull Context context) {
        // Makes the copy by a round trip through the stored selection: the current selection is
        // read, this printer is stored and read back as a new object, and the earlier selection is
        // stored again, so the copy carries only what storage keeps.
        IjPrinterManager storage = new IjPrinterManager(context);
        IjCsPrinterExtension previous = storage.getSelectedPrinter(true);
        // The same true flag is passed to every get and set call, so saving, reading back and
        // restoring all use the same stored slot.
        storage.setSelectedPrinter(this, true);
        IjCsPrinterExtension copy = storage.getSelectedPrinter(true);
        storage.setSelectedPrinter(previous, true);
        return copy;
    }

    /**
     * Checks print capabilities together with scan capability.
     * @return support status.
     */
    @Override
    public boolean hasCapabilities(boolean forceUpdate) {
        // Both must hold; the scan check runs only when the base capability check succeeds.
        return super.hasCapabilities(forceUpdate) && this.hasScanCapability();
    }

    @Override
    public boolean hasCapabilities() {
        return hasCapabilities(false);
    }

    @Override
    public int fetchCapabilities(boolean forceRefresh) {
        // get print capabilities
        int ret = super.fetchCapabilities(forceRefresh);
        // A non-zero result from the print capability fetch is returned unchanged and no scanner
        // probe runs.
        if (ret != 0) {
            return ret;
        }

        // quit here if scanner probing has been done
        if (this.hasScanCapability()) {
            return 0;
        }

        // scanner probe
        PrinterProbe probe = new PrinterProbe(this.getProtocolGettingStatus(),
                        this.getIpAddress(), this.getModelName());
        // The probe uses the status protocol, IP address and model name, and its result code
        // becomes this method's result.
        ret = probe.probe();

        // The scanner type is set only on success, so after a failed probe it stays at -1 and the
        // next call probes again.
        if (ret == 0) {
            setScannerType(probe.status);
        }

        return ret;
    }

    @Override
    public int fetchCapabilities() {
        return fetchCapabilities(false);
    }

    /**
     * Fills copy fields only when CLSSGetCopySettings reports copy support for the model and
     * returns default settings; otherwise the fields keep their values, and the method returns 0
     * in every case.
     */
    private int applyDefaultCopySettings() {
        String model = getModelName();

        if (CLSSGetCopySettings.supportCopy(model)) {
            CLSSGetCopySettings settings = new CLSSGetCopySettings(model, isLetterModel());
            CLSSCopySettings copySettings = settings.getDefaultSettings();
            if (copySettings != null) {
                // Item numbers 1, 2, 3, 4, 6 and 8 are read from the defaults, while manual
                // magnification and manual density get the fixed values 100 and 0 and copies goes
                // back to 1.
                mCopyPaperSize = copySettings.getSelectedValue(1);
                mCopyPaperType = copySettings.getSelectedValue(2);
                mCopyMagnification = copySettings.getSelectedValue(3);
                mCopyFixMagnification = copySettings.getSelectedValue(4);
                mCopyManualMagnification = 100;
                mCopyDensity = copySettings.getSelectedValue(6);
                mCopyManualDensity = 0;
                mCopyQuality = copySettings.getSelectedValue(8);
                mCopyCopies = 1;
            }
        }

        return 0;
    }

    @Override
    public int applyDefaultDeviceSettings() {
        // The base result is ignored; this method returns 0 whatever happens below.
        super.applyDefaultDeviceSettings();

        // Clears a flag that is declared in the superclass.
        mCloudRegNavigated = false;

        CLSSConfigurationDeviceInfo confDevice = getConfDevice();
        // The PLI agreement is copied only when configuration data is present; otherwise the
        // current value stays.
        if (null != confDevice) {
            setPliAgreement(confDevice.pli_agreement);
        }

        // If CLSSUtility.hasPLI throws CLSS_Exception, PLI support keeps its current value and the
        // remaining defaults are still applied.
        try {
            int pliSupport = CLSSUtility.hasPLI(getDeviceId());
            setPliSupport(pliSupport);
        } catch (CLSS_Exception e) {
            // Nothing to do.
        }

        setWiredMacAddress(null);
        setSettingByApMode(1);
        setConnectedApparatusName(null);

        return 0;
    }

    /**
     * Set default settings to Printer Extension.
     */
    @Override
    public int applyDefaultFunctionSettings() {
        // Yields 0 only when all three steps return 0, else -1; && stops at the first non-zero
        // result, so a failing base step means scan and copy defaults are not applied, and since
        // both local steps return 0 the base result decides.
        return super.applyDefaultFunctionSettings() == 0 &&
                        applyDefaultScanSettings() == 0 && applyDefaultCopySettings() == 0
                        ? 0 : -1;
    }

    @Override
    public boolean hasCapability(int capId) {
        // 32: scan capability
        if (capId == 32) {
            // Capability 32 is answered from the stored scanner type alone, without asking the
            // superclass.
            return this.hasScanCapability();
        } else {
            return super.hasCapability(capId);
        }
    }

    @Override
    public void load(SharedPreferences prefs) {
        // Migration runs after the base load so that it works on the loaded fields, such as the
        // model name and settings it may reset.
        super.load(prefs);
        convertObsoletePreferences(prefs);
    }

    @Override
    public void save(SharedPreferences prefs) {
        // The version number is written in a separate edit after the base save, so the next load
        // of this printer skips migration.
        super.save(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_PRINTER_VERSION, 40000);
        editor.apply();
    }

    @Override
    public void saveFunctionSettings(SharedPreferences prefs) {
        // A null prefs throws IllegalArgumentException before any editor is opened.
        if (prefs == null) {
            throw new IllegalArgumentException("prefs and printer cannot be null");
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Fields are written through PrefsBinder into a single editor that is applied once; unlike
        // save, no version number is written here.
        PrefsBinder.saveValue(editor, "", getClass(), this, 2);

        editor.apply();
    }

    /**
     * Initialize new variables when app upgrade is done, and refresh configuration version.
     *
     * @param pref SharedPreferences to refer printer configuration version
     */
    private void convertObsoletePreferences(SharedPreferences pref) {
        // A missing version reads as UNKNOWN_VERSION (0), which is below every threshold below, so
        // all versioned steps run.
        int storedVer = pref.getInt(PREF_PRINTER_VERSION, UNKNOWN_VERSION);

        // Preferences already at 40000 need no migration; returning here also skips the final
        // PrefsBinder write.
        if (storedVer == 40000) {
            return;
        }

        // This editor gathers the raw preference changes and is applied at the end, while field
        // changes made on this object are written afterwards by PrefsBinder.saveObject.
        SharedPreferences.Editor editor = pref.edit();

        // Below 210, a stored value of 2 becomes connection type 2, both in the preferences and on
        // this object; any other value is just discarded when the key is set to -1.
        if (storedVer < 210) {
            int wifiDirectPref = pref.getInt(PREF_OBSOLETE_PRINTER_WIFI_DIRECT, -1);
            if (2 == wifiDirectPref) {
                editor.putInt("connection_type", 2);
                setConnectionType(2);
            }
            editor.putInt(PREF_OBSOLETE_PRINTER_WIFI_DIRECT, -1);
        }

        // Below 220, capabilities are parsed again and device defaults reapplied from them.
        if (storedVer < 220) {
            parseCapabilities();
            applyDefaultDeviceSettings();
        }

        // Not tied to a version: on every migration pass a copy-capable model whose copy paper
        // size is still -1 gets default copy settings.
        if (CLSSGetCopySettings.supportCopy(getModelName()) && mCopyPaperSize == -1) {
            applyDefaultCopySettings();
        }

        // Below 2500 the document print scaling is set to 65535 through clearPrintScalingSetting.
        if (storedVer < 2500) {
            clearPrintScalingSetting();
        }

        if (storedVer < 2800) {
            setIsSetupCompleted(true);
        }

        // Below 21000 the auto ROM update choice goes back to AUTO_ROM_UPDATE_NOT_SELECTED.
        if (storedVer < 21000) {
            setAutoRomUpdateUserSelection(AUTO_ROM_UPDATE_NOT_SELECTED);
        }

        // Below 32100, a printer not yet marked as set up is marked so unless its stored status
        // XML has a setup-on-printer or setup root tag; missing status XML or any exception while
        // parsing also marks it as set up.
        if (storedVer < 32100) {
            if (!isSetUpCompleted()) {
                try {
                    if (getXmlStatusDevice() == null) {
                        setIsSetupCompleted(true);
                    } else {
                        CLSSStatusDeviceInfo xmlStatusDeviceInfo = new CLSSStatusResponseDevice(getXmlStatusDevice());
                        boolean hasSetupOnPrinterInfo = xmlStatusDeviceInfo.getSetupOnPrinterInfo().hasRootTag();
                        boolean hasSetupInfo = xmlStatusDeviceInfo.getSetupInfo().hasRootTag();
                        if (!hasSetupOnPrinterInfo && !hasSetupInfo) {
                            setIsSetupCompleted(true);
                        }
                    }
                } catch (Exception e) {
                    setIsSetupCompleted(true);
                }
            }
        }

        // Below 35000 a status-check stage of -1 is raised to 0; any other stored stage is kept.
        if (storedVer < 35000 &&
                        (getZenleVanStatusCheckStage() == -1)) {
            setZenleVanStatusCheckStage(0);
        }

        // Below 36000 both CPC fields are reset, navigation to CPC_NAVIGATION_START and support to
        // -1, which equals CPC_UNDEFINED.
        if (storedVer < 36000) {
            mCpcNavigationState = CPC_NAVIGATION_START;
            cpcSupport = -1;
        }

        // Below 37000 the boolean from hasNavigatedToRenneRiaRegistration becomes status 1 when
        // true and 0 when false.
        if (storedVer < 37000) {
            if (hasNavigatedToRenneRiaRegistration()) {
                setNavigateToRenneRiaRegistrationStatus(1);
            } else {
                setNavigateToRenneRiaRegistrationStatus(0);
            }
        }

        // Below 40000 the CV balloon guide is shown as not yet tapped.
        if (storedVer < 40000) {
            mIsCvBalloonTapped = false;
        }

        // The new version goes in through the editor before PrefsBinder writes the fields to the
        // same preferences.
        editor.putInt(PREF_PRINTER_VERSION, 40000);
        editor.apply();
        // Persists the fields changed above, such as CPC state, copy defaults and the balloon
        // flag.
        PrefsBinder.saveObject(pref, this);
    }

    /**
     * Clears the document print scaling setting.
     */
    private void clearPrintScalingSetting() {
        // Writes 65535 into the document PrintSettings only; the image print scaling is left
        // unchanged.
        setDocPrintscaling(65535);
    }

    /**
     * Byte data (obfuscated) version.
     */
    public byte[] getPairingKey() {
        byte[] ret;

        // An absent, empty or odd-length hex string gives null, which is still passed on to the
        // native transform.
        if (mPairingKeyHexString == null ||
                        (mPairingKeyHexString.length() % 2) != 0 ||
                        mPairingKeyHexString.length() == 0) {
            ret = null;

        } else {
            // Each pair of hex digits becomes one byte: "0aff" reads "0a" as 10 and "ff" as 255,
            // which the cast stores as -1.
            int pairingKeyRawLen = mPairingKeyHexString.length() / 2;
            ret = new byte[pairingKeyRawLen];
            for (int i = 0; i < pairingKeyRawLen; ++i) {
                String hexPart = mPairingKeyHexString.substring(i * 2, i * 2 + 2);
                ret[i] = (byte) Integer.parseInt(hexPart, 16);
            }
        }

        // The result is whatever the native transform returns for these bytes and
        // PAIRING_KEY_SIZE.
        return obfuscate(ret, PAIRING_KEY_SIZE);
    }

    /**
     * Convert pairiingKey to String and save it.
     * @param pairingKey indicate setting pairingKey
     */
    public void setPairingKey(byte pairingKey[]) {
        // A null key leaves the stored hex string unchanged.
        if (pairingKey == null) {
            return;
        }

        byte[] realKey = obfuscate(pairingKey, PAIRING_KEY_SIZE);

        String pairingKeyString;
        // An empty transform result stores null, which getPairingKey treats as having no key.
        if (realKey.length < 1) {
            pairingKeyString = null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (byte o : realKey) {
                // Masking with 0xff prints negative bytes as two hex digits, so -1 becomes "ff"
                // instead of a sign-extended value; Locale.ENGLISH keeps the digits ASCII.
                sb.append(String.format(Locale.ENGLISH, "%02x", o & 0xff));
            }
            pairingKeyString = sb.toString();
        }
        mPairingKeyHexString = pairingKeyString;
    }

    /**
     * Get LE Paired flag.
     * @return Paired or not
     */
    public boolean isLeBonded() {
        return mIsLeBonded;
    }

    /**
     * Set LE Paired flag.
     *
     * @param bonded Paired
     */
    public void setLeBonded(boolean bonded) {
        mIsLeBonded = bonded;
    }

    /**
     * Get Easy Registration flag.
     * @return EasyRegistration or not
     */
    public boolean isEasyRegistration() {
        return mIsEasyRegistration;
    }

    /**
     * Set Easy Registration flag.
     *
     * @param isEasyRegistration flag for EasyRegistration
     */
    public void setIsEasyRegistration(boolean isEasyRegistration) {
        mIsEasyRegistration = isEasyRegistration;
    }

    /**
     * Get WiFi Connect Button flag.
     *
     * @return WiFi Connect Button flag
     */
    public boolean hasWcButton() {
        return mHasWcButton;
    }

    /**
     * Set WiFi Connect Button flag.
     *
     * @param hasWcButton WiFi Connect Button flag
     */
    public void setHasWcButton(boolean hasWcButton) {
        mHasWcButton = hasWcButton;
    }

    /**
     * Get SSID of Wi-Fi Direct.
     *
     * @return SSID
     */
    public String getDirectSsid() {
        return mDirectSsid;
    }

    /**
     * Set SSID of Wi-Fi Direct.
     *
     * @param ssid SSID
     */
    public void setDirectSsid(String ssid) {
        mDirectSsid = ssid;
    }

    /**
     * Get passphrase of Wi-Fi Direct.
     *
     * @return passphrase
     */
    public String getDirectPassword() {
        // Stored text is parsed back to bytes, passed through the native transform with its own
        // length and decoded with the platform default charset by new String.
        if (mDirectPassword == null) {
            return null;
        }

        byte[] savedPassword = parseStringToByteArray(mDirectPassword);
        return new String(obfuscate(savedPassword, savedPassword.length));
    }

    /**
     * Set passphrase of Wi-Fi Direct.
     *
     * @param password passphrase
     */
    public void setDirectPassword(String password) {
        // getBytes uses the platform default charset, as does new String in the getter, and a null
        // password throws NullPointerException; the stored value is the Arrays.toString text of
        // the transformed bytes, e.g. "[24, 103, -51]".
        byte[] tmp = password.getBytes();
        mDirectPassword = Arrays.toString(obfuscate(tmp, tmp.length));
    }

    public String getForcedApModeSsid() {
        return mForcedApModeSsid;
    }

    public void setForcedApModeSsid(String ssid) {
        mForcedApModeSsid = ssid;
    }

    public String getForcedApModePassword() {
        if (mForcedApModePassword == null) {
            return null;
        }

        // Decodes in the same way as getDirectPassword: parse the bracketed text, run the native
        // transform with the byte length, and build a String in the platform default charset.
        byte[] password = parseStringToByteArray(mForcedApModePassword);
        return new String(obfuscate(password, password.length));
    }

    public void setForcedApModePassword(String password) {
        byte[] tmp = password.getBytes();
        // Encodes in the same way as setDirectPassword, so a null password throws
        // NullPointerException as well.
        mForcedApModePassword = Arrays.toString(obfuscate(tmp, tmp.length));
    }


    /**
     * Get paper size at current setting for copying.
     *
     * @return paper size
     */
    public int getCopyPaperSize() {
        // Copy getters and setters below store and return values as given, with no range checks;
        // -1 is the starting value of the fields that defaults fill in.
        return mCopyPaperSize;
    }

    /**
     * Set paper size for copying.
     *
     * @param paperSize paper size
     */
    public void setCopyPaperSize(int paperSize) {
        mCopyPaperSize = paperSize;
    }

    /**
     * Get paper type at current setting for copying.
     *
     * @return paper type
     */
    public int getCopyPaperType() {
        return mCopyPaperType;
    }

    /**
     * Set paper type for copying.
     *
     * @param paperType paper type
     */
    public void setCopyPaperType(int paperType) {
        mCopyPaperType = paperType;
    }

    /**
     * Get magnification at current setting for copying.
     *
     * @return magnification
     */
    public int getCopyMagnification() {
        return mCopyMagnification;
    }

    /**
     * Set magnification for copying.
     *
     * @param magnification magnification
     */
    public void setCopyMagnification(int magnification) {
        mCopyMagnification = magnification;
    }

    /**
     * Get fix magnification at current setting for copying.
     *
     * @return fix magnification
     */
    public int getCopyFixMagnification() {
        return mCopyFixMagnification;
    }

    /**
     * Set fix magnification for copying.
     *
     * @param fixMagnification fix magnification
     */
    public void setCopyFixMagnification(int fixMagnification) {
        mCopyFixMagnification = fixMagnification;
    }

    /**
     * Get manual magnification at current setting for copying.
     *
     * @return manual magnification
     */
    public int getCopyManualMagnification() {
        return mCopyManualMagnification;
    }

    /**
     * Set manual magnification for copying.
     *
     * @param manualMagnification manual magnification
     */
    public void setCopyManualMagnification(int manualMagnification) {
        mCopyManualMagnification = manualMagnification;
    }

    /**
     * Get density at current setting for copying.
     *
     * @return density
     */
    public int getCopyDensity() {
        return mCopyDensity;
    }

    /**
     * Set density for copying.
     *
     * @param density density
     */
    public void setCopyDensity(int density) {
        mCopyDensity = density;
    }

    /**
     * Get manual density at current setting for copying.
     *
     * @return manual density
     */
    public int getCopyManualDensity() {
        return mCopyManualDensity;
    }

    /**
     * Set manual density for copying.
     *
     * @param manualDensity manual density
     */
    public void setCopyManualDensity(int manualDensity) {
        mCopyManualDensity = manualDensity;
    }

    /**
     * Get quality setting at current setting for copying.
     *
     * @return quality setting
     */
    public int getCopyQuality() {
        return mCopyQuality;
    }

    /**
     * Set quality setting for copying.
     *
     * @param quality quality setting
     */
    public void setCopyQuality(int quality) {
        mCopyQuality = quality;
    }

    /**
     * Get number of copies at current setting.
     *
     * @return number of copies
     */
    public int getCopyCopies() {
        return mCopyCopies;
    }

    /**
     * Set number of copies.
     *
     * @param copies number of copies
     */
    public void setCopyCopies(int copies) {
        mCopyCopies = copies;
    }

    /**
     * Get copy password's hash value.
     *
     * @return hash value
     */
    public String getCopyPasswordHash() {
        return mCopyPasswordHash;
    }

    /**
     * Set copy password's hash value.
     *
     * @param passwordHash hash value
     */
    public void setCopyPasswordHash(String passwordHash) {
        mCopyPasswordHash = passwordHash;
    }

    /**
     * Returns 2 if the device capability flag for returning to the app is set, otherwise 1.
     */
    public int getRemoteBackToApp() {
        // Maps the capability flag to 2 when true and 1 when false; capability device data must
        // already be present.
        return getCapDevice().flg_remote_backtoapp
                        ? 2 : 1;
    }

    /**
     * Returns the sub model from the device capability.
     *
     * @return The remote SubModel.
     */
    public int getRemoteSubModel() {
        return getCapDevice().sub_model;
    }

    /**
     * Get ROM auto update setting of printer.
     */
    public int getAutoRomUpdateSetting() {
        // Reads mConfDevice directly rather than through getConfDevice, so configuration data must
        // already be loaded.
        return mConfDevice.auto_printer_rom_update;
    }

    /**
     * Get user selection value for ROM update
     */
    public int getAutoRomUpdateUserSelection() {
        return mAutoRomUpdateUserSelection;
    }

    /**
     * Set user selection value for ROM update
     * @param mAutoRomUpdateUserSelection user selection value
     */
    public void setAutoRomUpdateUserSelection(int mAutoRomUpdateUserSelection) {
        this.mAutoRomUpdateUserSelection = mAutoRomUpdateUserSelection;
    }

    /**
     * This method is to detect whether device supports auto ROM or not.
     */
    public boolean getAutoRomUpdateSupport() {

        // Support means at least one entry differs from 65535: {65535, 65535} gives false, {65535,
        // 1} gives true, and a missing array gives false.
        int[] modes = mCapDevice.auto_printer_rom_update;
        if (modes == null)
            return false;

        for (int i = 0; i < modes.length; i++) {
            if(modes[i] != 65535) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getDocPrintCopies() {
        // Each document accessor reads or writes one field of the PrintSettings object returned by
        // getDocPrintSettings, fetched again on every call.
        return getDocPrintSettings().copies;
    }

    @Override
    public void setDocPrintCopies(int copies) {
        getDocPrintSettings().copies = copies;
    }

    @Override
    public int getDocPrintPaperSize() {
        return getDocPrintSettings().paperSize;
    }

    @Override
    public void setDocPrintPaperSize(int paperSize) {
        getDocPrintSettings().paperSize = paperSize;
    }

    @Override
    public int getDocPrintMedia() {
        return getDocPrintSettings().media;
    }

    @Override
    public void setDocPrintMedia(int media) {
        getDocPrintSettings().media = media;
    }

    @Override
    public int getDocPrintColor() {
        return getDocPrintSettings().color;
    }

    @Override
    public void setDocPrintColor(int color) {
        getDocPrintSettings().color = color;
    }

    @Override
    public int getDocPrintInputBin() {
        return getDocPrintSettings().inputBin;
    }

    @Override
    public void setDocPrintInputBin(int inputBin) {
        getDocPrintSettings().inputBin = inputBin;
    }

    @Override
    public int getDocPrintDuplex() {
        return getDocPrintSettings().duplex;
    }

    @Override
    public void setDocPrintDuplex(int duplex) {
        getDocPrintSettings().duplex = duplex;
    }

    @Override
    public int getDocPrintLoadMediaType() {
        return getDocPrintSettings().loadMediaType;
    }

    @Override
    public void setDocPrintLoadMediaType(int loadMediaType) {
        getDocPrintSettings().loadMediaType = loadMediaType;
    }

    @Override
    public int getDocPrintQuality() {
        return getDocPrintSettings().quality;
    }

    @Override
    public void setDocPrintQuality(int quality) {
        getDocPrintSettings().quality = quality;
    }

    @Override
    public int getDocPrintAutoSetting() {
        return getDocPrintSettings().autoSetting;
    }

    @Override
    public void setDocPrintAutoSetting(int autoSetting) {
        getDocPrintSettings().autoSetting = autoSetting;
    }

    @Override
    public int getDocPrintBorder() {
        return getDocPrintSettings().border;
    }

    @Override
    public void setDocPrintBorder(int border) {
        getDocPrintSettings().border = border;
    }

    @Override
    public int getDocPrintPaperGap() {
        return getDocPrintSettings().paperGap;
    }

    @Override
    public void setDocPrintPaperGap(int paperGap) {
        getDocPrintSettings().paperGap = paperGap;
    }

    @Override
    public int getDocImagecorrection() {
        return getDocPrintSettings().imageCorrection;
    }

    @Override
    public void setDocImagecorrection(int imagecorrection) {
        getDocPrintSettings().imageCorrection = imagecorrection;
    }

    @Override
    public int getDocPrintscaling() {
        return getDocPrintSettings().printScaling;
    }

    @Override
    public void setDocPrintscaling(int scaling) {
        getDocPrintSettings().printScaling = scaling;
    }

    @Override
    public int getDocSharpness() {
        return getDocPrintSettings().sharpness;
    }

    @Override
    public void setDocSharpness(int sharpness) {
        getDocPrintSettings().sharpness = sharpness;
    }

    @Override
    public int getDocBorderlessextension() {
        return getDocPrintSettings().borderlessExtension;
    }

    @Override
    public void setDocBorderlessextension(int borderlessExtension) {
        getDocPrintSettings().borderlessExtension = borderlessExtension;
    }

    @Override
    public int getDocSameSize() {
        return getDocPrintSettings().sameSize;
    }

    @Override
    public void setDocSameSize(int sameSize) {
        getDocPrintSettings().sameSize = sameSize;
    }

    @Override
    public int getImgPrintCopies() {
        // Image accessors work the same way on getImgPrintSettings; applyTrimmingSize and
        // fixConflictedSettings change photo settings through them.
        return getImgPrintSettings().copies;
    }

    @Override
    public void setImgPrintCopies(int copies) {
        getImgPrintSettings().copies = copies;
    }

    @Override
    public int getImgPrintPaperSize() {
        return getImgPrintSettings().paperSize;
    }

    @Override
    public void setImgPrintPaperSize(int paperSize) {
        getImgPrintSettings().paperSize = paperSize;
    }

    @Override
    public int getImgPrintMedia() {
        return getImgPrintSettings().media;
    }

    @Override
    public void setImgPrintMedia(int media) {
        getImgPrintSettings().media = media;
    }

    @Override
    public int getImgPrintColor() {
        return getImgPrintSettings().color;
    }

    @Override
    public void setImgPrintColor(int color) {
        getImgPrintSettings().color = color;
    }

    @Override
    public int getImgPrintInputBin() {
        return getImgPrintSettings().inputBin;
    }

    @Override
    public void setImgPrintInputBin(int inputBin) {
        getImgPrintSettings().inputBin = inputBin;
    }

    @Override
    public int getImgPrintDuplex() {
        return getImgPrintSettings().duplex;
    }

    @Override
    public void setImgPrintDuplex(int duplex) {
        getImgPrintSettings().duplex = duplex;
    }

    @Override
    public int getImgPrintLoadMediaType() {
        return getImgPrintSettings().loadMediaType;
    }

    @Override
    public void setImgPrintLoadMediaType(int loadMediaType) {
        getImgPrintSettings().loadMediaType = loadMediaType;
    }

    @Override
    public int getImgPrintQuality() {
        return getImgPrintSettings().quality;
    }

    @Override
    public void setImgPrintQuality(int quality) {
        getImgPrintSettings().quality = quality;
    }

    @Override
    public int getImgPrintAutoSetting() {
        return getImgPrintSettings().autoSetting;
    }

    @Override
    public void setImgPrintAutoSetting(int autoSetting) {
        getImgPrintSettings().autoSetting = autoSetting;
    }

    @Override
    public int getImgPrintBorder() {
        return getImgPrintSettings().border;
    }

    @Override
    public void setImgPrintBorder(int border) {
        getImgPrintSettings().border = border;
    }

    @Override
    public int getImgPrintPaperGap() {
        return getImgPrintSettings().paperGap;
    }

    @Override
    public void setImgPrintPaperGap(int paperGap) {
        getImgPrintSettings().paperGap = paperGap;
    }

    @Override
    public int getImgImagecorrection() {
        return getImgPrintSettings().imageCorrection;
    }

    @Override
    public void setImgImagecorrection(int imagecorrection) {
        getImgPrintSettings().imageCorrection = imagecorrection;
    }

    @Override
    public int getImgSharpness() {
        return getImgPrintSettings().sharpness;
    }

    @Override
    public void setImgSharpness(int sharpness) {
        getImgPrintSettings().sharpness = sharpness;
    }

    @Override
    public int getImgBorderlessextension() {
        return getImgPrintSettings().borderlessExtension;
    }

    @Override
    public void setImgBorderlessextension(int borderlessExtension) {
        getImgPrintSettings().borderlessExtension = borderlessExtension;
    }

    /**
     * Tray position and type have only setters in this class; they write straight into the
     * document PrintSettings.
     */
    public void setDocPrintMultiTrayPos(int trayPos) {
        getDocPrintSettings().multitrayPos = trayPos;
    }

    public void setDocPrintMultiTrayType(int trayType) {
        getDocPrintSettings().multitrayType = trayType;
    }

    @Override
    public void setImgPrintMultiTrayPos(int trayPos) {
        getImgPrintSettings().multitrayPos = trayPos;
    }

    @Override
    public void setImgPrintMultiTrayType(int trayType) {
        getImgPrintSettings().multitrayType = trayType;
    }

    @Override
    public int getImgPrintscaling() {
        return getImgPrintSettings().printScaling;
    }

    @Override
    public void setImgPrintscaling(int scaling) {
        getImgPrintSettings().printScaling = scaling;
    }

    /**
     * Returns 2 if the bin info is settable on the device, otherwise 1.
     */
    @Override
    public int getBinInfoSetTable() {
        // Maps flg_bininfo_settable to 2 when set and 1 otherwise, as getRemoteBackToApp does for
        // its flag.
        return getCapDevice().flg_bininfo_settable ? 2 : 1;
    }

    /**
     * PrintSettingChoice class contains available setting names and preset value.
     */
    public static final class PrintSettingChoice {

        // the choice's print setting category
        public final int settingType;

        // contains display names of available choices
        public ArrayList<String> displayNames;

        // contains the selected choice
        public int selectedIndex;

        // contains the setting values
        public final ArrayList<Integer> settingIds;

        /**
         * displayNames starts empty and selectedIndex at -1; getAvailablePrintSettings fills both
         * and passes settingIds only for settingType 1, null otherwise.
         */
        public PrintSettingChoice(@Nullable ArrayList<Integer> settingIds, int settingType) {
            this.settingType = settingType;
            this.displayNames = new ArrayList<String>();
            this.selectedIndex = -1;
            this.settingIds = settingIds;
        }

        // get the display name of the selected choice
        public final String getSelectedDisplayName() {
            String result;
            try {
                // An index of -1 or past the end makes get throw, so the text "error" is returned
                // instead of an exception.
                result = displayNames.get(selectedIndex);
            } catch (Exception e) {
                result = "error";
                e.toString();
            }
            return result;
        }

        // get currently selected print setting value
        public final int resolveSelectedValue(Context context) {
            // Without a context no lookup is possible and 65535 is returned.
            if (context == null) {
                return 65535;
            }

            // Only the lookup below is guarded, so an invalid selectedIndex here throws from
            // displayNames.get instead of giving 65535.
            String selectedDisplayName = displayNames.get(selectedIndex);
            int sid = 65535;
            try {
                // ListResources maps the display name back to a setting id, passing settingIds,
                // which is null for types other than media; any exception leaves 65535.
                sid = ListResources.getSettingId(
                                context, settingType, selectedDisplayName, settingIds);
            } catch (Exception e) {
                //Nothing to do.
            }

            return sid;
        }

        @Override
        public final boolean equals(final Object obj) {
            // Equality looks only at selectedIndex and the display names in order, ignoring
            // settingType and settingIds; a null name list on either side gives false, even when
            // an object is compared with itself.
            if (!(obj instanceof PrintSettingChoice)) {
                return false;
            }

            PrintSettingChoice choice = (PrintSettingChoice)obj;

            if (choice.displayNames == null || displayNames == null) {
                return false;
            }

            if (choice.selectedIndex != selectedIndex) {
                return false;
            }

            if (choice.displayNames.size() != displayNames.size()) {
                return false;
            }

            for (int i = 0; i < displayNames.size(); i++) {
                if (!displayNames.get(i).equals(choice.displayNames.get(i))) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public final int hashCode() {
            // Matches equals in using only the name list and the index; a null list contributes -1
            // to the XOR with selectedIndex.
            return (displayNames != null ? displayNames.hashCode() : -1) ^ selectedIndex;
        }
    }

    /**
     * Auto-fix the current settings so that they conform to the specified conditions.
     */
    public void fixConflictedSettings() {
        // Paper and media are read once, so border, color and duplex are all checked against the
        // same pair.
        final int imgPaper = getImgPrintPaperSize();
        final int imgMedia = getImgPrintMedia();

        try {
            // A value of 65535 is left alone; any other value is replaced by what the default
            // helper returns for the current paper and media.
            if (getImgPrintBorder() != 65535) {
                setImgPrintBorder(getDefaultBorderSetting(imgPaper, imgMedia, 0, getImgPrintBorder()));
                // When the resulting border setting is 1, the borderless extension is set to
                // 65535.
                if (getImgPrintBorder() == 1) {
                    setImgBorderlessextension(65535);
                }
            }

            if (getImgPrintColor() != 65535) {
                setImgPrintColor(getDefaultColorSetting(imgMedia, getImgPrintColor()));
            }

            if (getImgPrintDuplex() != 65535) {
                setImgPrintDuplex(getDefaultDuplexSetting(imgPaper, imgMedia, getImgPrintDuplex()));
            }
        } catch (Exception e) {
            // Any exception in the photo part sets all four photo settings to 65535; the document
            // part below still runs.
            setImgPrintBorder(65535);
            setImgPrintColor(65535);
            setImgPrintDuplex(65535);
            setImgBorderlessextension(65535);
        }

        final int docPaper = getDocPrintPaperSize();
        final int docMedia = getDocPrintMedia();
        // The document border check also passes the same-size setting, where the photo border
        // check passes 0.
        final int docSame  = getDocSameSize();

        try {
            if (getDocPrintBorder() != 65535) {
                setDocPrintBorder(getDefaultBorderSetting(docPaper, docMedia, docSame, getDocPrintBorder()));
                if (getDocPrintBorder() == 1) {
                    setDocBorderlessextension(65535);
                }
            }

            if (getDocPrintColor() != 65535) {
                setDocPrintColor(getDefaultColorSetting(docMedia, getDocPrintColor()));
            }

            if (getDocPrintDuplex() != 65535) {
                setDocPrintDuplex(getDefaultDuplexSetting(docPaper, docMedia, getDocPrintDuplex()));
            }
        } catch (Exception e) {
            setDocPrintBorder(65535);
            setDocPrintColor(65535);
            setDocPrintDuplex(65535);
            setDocBorderlessextension(65535);
        }
    }

    /**
     * Get setting choices for the specified printer and setting type.
     *
     * @param context context to get the tag resources
     * @param settingType setting type
     * @param isPhotoPrint whether the settings are applied to photos or office documents
     * @param defaultValue default value
     * @return the setting choices; null if nothing is available
     */
    public PrintSettingChoice getAvailablePrintSettings(
                    Context context, int settingType, boolean isPhotoPrint, int defaultValue) {

        // Without print capability data there are no choices.
        CLSSCapabilityResponsePrint printCap = getCapPrint();

        if (printCap == null) {
            return null;
        }

        // getSettingList already returns null for an empty candidate list, so a non-null list here
        // has at least one id.
        ArrayList<Integer> settingIds = getSettingList(settingType, isPhotoPrint);

        if (settingIds == null) {
            return null;
        }

        // if print media, make setting list (not null)
        PrintSettingChoice ret;

        // Only media choices keep their id list, which resolveSelectedValue later passes to
        // ListResources.getSettingId.
        if (settingType == 1) {
            ret = new PrintSettingChoice(settingIds, settingType);
        } else {
            ret = new PrintSettingChoice(null, settingType);
        }

        // set presetVal first
        int presetVal;

        PrintSettings printSettings = isPhotoPrint
                        ? getImgPrintSettings()
                        : getDocPrintSettings();

        // A defaultValue of 65535 keeps the stored value as the preset; any other value is used
        // directly for paper size and media and run through the matching default helper for the
        // other types, so it fits the current paper, media and border.
        try {
            switch (settingType) {
                case 0: // paper size
                    presetVal = (defaultValue == 65535)
                                    ? printSettings.paperSize
                                    : defaultValue;
                    break;

                case 1: // media
                    presetVal = (defaultValue == 65535)
                                    ? printSettings.media
                                    : defaultValue;
                    break;

                case 2: // border
                    presetVal = (defaultValue == 65535)
                                    ? printSettings.border
                                    : getDefaultBorderSetting(printSettings.paperSize, printSettings.media, printSettings.sameSize, defaultValue);
                    break;

                case 3: // color
                    presetVal = (defaultValue == 65535)
                                    ? printSettings.color
                                    : getDefaultColorSetting(printSettings.media, defaultValue);
                    break;

                case 4: // duplex
                    presetVal = (defaultValue == 65535)
                                    ? printSettings.duplex
                                    : getDefaultDuplexSetting(printSettings.paperSize, printSettings.media, defaultValue);
                    break;

                case 11: // image correction
                    if (defaultValue == 65535) {
                        presetVal = printSettings.imageCorrection;
                    } else {
                        defaultValue = getDefaultImageCorrection(isPhotoPrint, defaultValue);
                        // A correction value of 2 becomes 1 while the border setting is 1, in line
                        // with getSettingList, which leaves 2 out of the photo list in that case.
                        if ((defaultValue == 2) &&
                                        printSettings.border == 1) {
                            defaultValue = 1;
                        }
                        presetVal = defaultValue;
                    }
                    break;

                case 12: // sharpness
                    presetVal = (defaultValue == 65535)
                                    ? printSettings.sharpness
                                    : getDefaultSharpness(isPhotoPrint, defaultValue);
                    break;

                case 13: // print scaling
                    presetVal = (defaultValue == 65535)
                                    ? printSettings.printScaling
                                    : getDefaultPrintScaling(defaultValue);
                    break;

                case 14: // borderless extension
                    // return null if  BorderOn
                    if (printSettings.border == 1) {

                        return null;
                    }

                    if (defaultValue != 65535) {
                        getDefaultBorderlessExtension(printSettings.border, defaultValue);
                    }

                    // The stored extension is used only when defaultValue is 65535 and the border
                    // setting is 2; otherwise the helper picks one from the border and
                    // defaultValue, even when that is 65535.
                    if ((defaultValue == 65535) &&
                                    (printSettings.border == 2)) {
                        presetVal = printSettings.borderlessExtension;
                    } else {
                        presetVal = getDefaultBorderlessExtension(printSettings.border, defaultValue);
                    }
                    break;

                default:
                    presetVal = -1;
            }
        } catch (Exception e) {
            e.toString();
            // Any exception from a default helper means no choices are offered.
            return null;
        }

        // get pre-selected value and make displayNames
        ArrayList<String> displayNames = new ArrayList<>();
        String name = null;
        boolean isSelectedValueSet = false;
        int size = settingIds.size();

        // selectedIndex records the position of presetVal in settingIds; if presetVal occurs more
        // than once, the last position wins.
        for (int i = 0; i < size; i++) {
            name = null;
            try {
                name = ListResources.getDisplayName(context, settingType, settingIds.get(i));
            } catch (Exception e) {
                //Nothing to do.
            }

            if (name != null) {
                displayNames.add(name);
            }

            // The Integer from the list is unboxed here, so ids and preset are compared as
            // numbers.
            if (settingIds.get(i) == presetVal) {
                ret.selectedIndex = i;
                isSelectedValueSet = true;
            }
        }

        // make PrintSettingChoice
        ret.displayNames = displayNames;
        // Null when no display name was found or the preset is not among the ids: ids {1, 2} with
        // preset 3 give null.
        return (displayNames.size() == 0 || !isSelectedValueSet) ? null : ret;
    }

    /**
     * Get setting choices for the specified printer and setting type.
     *
     * @param context context to get the tag resources
     * @param settingType setting type
     * @param isImage whether the settings are applied to photos or office documents
     * @return the setting choices; null if nothing is available
     */
    public PrintSettingChoice getAvailablePrintSettings(Context context, int settingType, boolean isImage) {
        // 65535 makes the stored value the preset for every setting type.
        return getAvailablePrintSettings(context, settingType, isImage, 65535);
    }

    /**
     * Builds the candidate ids for one setting type from the print capability response, filtered
     * by the current paper size, media and same-size value of the photo or document settings.
     */
    private ArrayList<Integer> getSettingList(int settingType, boolean isImage) {
        CLSSCapabilityResponsePrint printCap = getCapPrint();

        if (printCap == null) {
            return null;
        }

        ArrayList<Integer> list = new ArrayList<>();
        ArrayList<Integer> ret = null;
        PrintSettings printSettings = (isImage) ? getImgPrintSettings() : getDocPrintSettings();
        int papersizeIndex;
        int mediaIndex;
        CLSSMediaInfo cmdInfo;
        CLSSPaperSizeInfo sizeInfo;

        // Any exception while mapping the current paper size and media to capability entries, such
        // as an index outside the arrays, returns null.
        try {
            papersizeIndex = getSizeID(printSettings.paperSize);
            mediaIndex = getMediaID(printSettings.media);
            cmdInfo = printCap.mediainfo[mediaIndex];
            sizeInfo = printCap.sizeinfo[papersizeIndex];
        } catch (Exception e) {
            return ret;
        }

        // A null size or media entry leaves ret null, so no choices are offered for any type.
        if (cmdInfo != null && sizeInfo != null) {
            switch (settingType) {
                case 0: // paper size
                    // Paper size and media lists hold every entry of the capability arrays, not
                    // only those compatible with the current selection.
                    for (int i = 0; i < printCap.sizeinfo.length; i++) {
                        list.add(printCap.sizeinfo[i].papersizeID);
                    }
                    ret = list;
                    break;

                case 1: // media
                    for (int i = 0; i < printCap.mediainfo.length; i++) {
                        list.add(printCap.mediainfo[i].papertypeID);
                    }
                    ret = list;
                    break;

                case 2: // border

                    // Border 1 is offered when the media allows bordered printing and the size has
                    // non-zero bordered length and width; 2 likewise for borderless, but never
                    // while sameSize is 1.
                    if (cmdInfo.borderprintAvailable &&
                                    (sizeInfo.borderprintLength != 0) &&
                                    (sizeInfo.borderprintWidth != 0)) {
                        list.add(1);
                    }

                    if (cmdInfo.borderlessprintAvailable &&
                                    (sizeInfo.borderlessprintLength != 0) &&
                                    (sizeInfo.borderlessprintWidth != 0) &&
                                    (printSettings.sameSize != 1)) {
                        list.add(2);
                    }

                    ret = list;
                    break;

                case 3: // color
                    // Color and duplex arrays end at the first 65535 entry: {1, 2, 65535, 3}
                    // yields {1, 2}.
                    for (int i = 0; i < cmdInfo.colormodeID.length; i++) {
                        if (cmdInfo.colormodeID[i] == 65535) {
                            break;
                        }

                        list.add(cmdInfo.colormodeID[i]);
                    }

                    ret = list;
                    break;

                case 4: // duplex
                    for (int i = 0; i < cmdInfo.duplexID.length; i++) {
                        if (cmdInfo.duplexID[i] == 65535) {
                            break;
                        }

                        // Duplex ids other than 1 also need a non-zero duplex length and width on
                        // the current size; id 1 is kept without that check.
                        if (cmdInfo.duplexID[i] != 1) {
                            if (sizeInfo.duplexprintLength == 0 || sizeInfo.duplexprintWidth == 0) {
                                continue;
                            }
                        }

                        list.add(cmdInfo.duplexID[i]);
                    }

                    ret = list;
                    break;

                case 11: // image correction
                    // Image correction and sharpness apply to photo printing only; for documents
                    // ret stays null.
                    if (!isImage) {
                        break;
                    }

                    for (int i = 0; i < getCapPrint().imageProcessPhoto.imagecorrection.length; i++) {
                        if (getCapPrint().imageProcessPhoto.imagecorrection[i] == 65535) {
                            break;
                        }

                        // Correction value 2 is left out while the photo border setting is 1.
                        if (getCapPrint().imageProcessPhoto.imagecorrection[i] == 2 &&
                                        getImgPrintBorder() == 1) {

                            continue;
                        }

                        list.add(getCapPrint().imageProcessPhoto.imagecorrection[i]);
                    }

                    ret = list;
                    break;

                case 12: // sharpness
                    if (!isImage) {
                        break;
                    }

                    for (int i = 0; i < getCapPrint().imageProcessPhoto.sharpness.length; i++) {
                        if (getCapPrint().imageProcessPhoto.sharpness[i] == 65535) {
                            break;
                        }

                        list.add(getCapPrint().imageProcessPhoto.sharpness[i]);
                    }

                    ret = list;
                    break;

                case 13: // print scaling

                    // The fixed pair 1 and 2 is offered only when the capability reports
                    // fit-to-paper support.
                    if (!getCapPrint().availableFitToPaper) {
                        break;
                    }

                    list.add(1);
                    list.add(2);
                    ret = list;
                    break;

                case 14: // borderless extension
                    // Extensions come from borderInfo in order, ending at the first entry whose
                    // extension is 65535.
                    for (int i = 0; i < getCapPrint().borderInfo.length; i++) {
                        if (getCapPrint().borderInfo[i].extension == 65535) {
                            break;
                        }

                        list.add(getCapPrint().borderInfo[i].extension);
                    }

                    ret = list;
                    break;

                default:
                    break;
            }
        }

        // An empty list is returned as null, so callers need only a null check.
        if ((ret != null) && (ret.size() == 0)) {
            ret = null;
        }

        return ret;
    }

    /**
     * Returns 0 in every case; book paper size is 10 or 9 (letter model first) when CLSSUtility
     * limits book scanning to A5 and below, 13 or 11 otherwise, and ADF paper size is 1 for letter
     * models and 0 otherwise in both branches.
     */
    private int applyDefaultScanSettings() {
        // apply the values that scanner supports
        setScanType(0);
        setScanColor(0);
        boolean isLetter = isLetterModel();

        if (CLSSUtility.CLSSIsOnlySupportedScanSizeUnderA5ForBookPrinter(getModelName())) {
            setScanPaperSizeForBook(isLetter
                            ? 10 : 9);
            setScanPaperSizeForAdf(isLetter
                            ? 1 : 0);
        } else {
            setScanPaperSizeForBook(isLetter
                            ? 13 : 11);
            setScanPaperSizeForAdf(isLetter
                            ? 1 : 0);
        }

        setScanDuplex(0);
        setScanFormat(0);

        return 0;
    }

    /**
     * Parses a string made by {@link Arrays#toString(byte[])} back into a byte array.
     * @return the parsed bytes
     */
    private byte[] parseStringToByteArray(String dataString) {
        // [24, 103, ..., 8, -51]
        String numbers = dataString.substring(1, dataString.length() - 1);

        // For "[24, 103, -51]" the brackets are dropped and splitting on comma-space gives "24",
        // "103" and "-51", parsed as bytes 24, 103 and -51; text in any other form makes
        // Byte.parseByte throw NumberFormatException.
        String[] items = numbers.split(", ");
        byte[] results = new byte[items.length];

        for (int i = 0; i < items.length; i++) {
            results[i] = Byte.parseByte(items[i]);
        }

        return results;
    }

    // for Scan
    private boolean hasScanCapability() {
        // A scanner type of -1 counts as no scan capability; fetchCapabilities sets a type only
        // after a successful probe.
        return (super.getScannerType() != -1);
    }

    public String getCpcNavigationDate() {
        return mCpcNavigationDate;
    }

    public void setCpcNavigationDate(String mCpcNavigationDate) {
        this.mCpcNavigationDate = mCpcNavigationDate;
    }

    /**
     * The state uses the CPC_NAVIGATION_ values 0, 1 and 3, and the setter accepts any int without
     * checking.
     */
    public int getCpcNavigationState() {
        return mCpcNavigationState;
    }

    public void setCpcNavigationState(int mCpcNavigationState) {
        this.mCpcNavigationState = mCpcNavigationState;
    }

    /**
     * Starts at -1, equal to CPC_UNDEFINED, and the setter accepts any int, not only the CPC_
     * constants.
     */
    public int getCpcSupport() {
        return cpcSupport;
    }

    public void setCpcSupport(int cpcSupport) {
        this.cpcSupport = cpcSupport;
    }

    /**
     * Set to true when guide is tapped once.
     */
    public void setCvBalloonGuideCompleted() {
        // Within this class the flag goes back to false only through migration from versions below
        // 40000.
        mIsCvBalloonTapped = true;
    }

    /*
     * Returns whether the guide has been tapped.
     */
    public boolean getIsCvBalloonGuideCompleted() {
        return mIsCvBalloonTapped;
    }

    /**
     * Persisted under the infra setup navigation key; within this class only the setter changes
     * it.
     */
    public boolean hasNavigatedInfraSetup() {
        return mHasNavigatedInfraSetup;
    }

    public void setHasNavigatedInfraSetup(boolean hasNavigakedInfraSetup) {
        this.mHasNavigatedInfraSetup = hasNavigakedInfraSetup;
    }
}
