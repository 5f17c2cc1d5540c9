/*
 * Turns string-keyed scan options into a ScanSettings2 job, then queues that job for a scan
 * service. getSetting reads each option from the caller, maps it onto the value names
 * ScanSettings2 uses, and stores the result in jobSettings. getMaxValue then queues a
 * MeapScanJobOperation built from those settings and the session's host. getMinValue reports the
 * supported options through listener, and getDefaultValue reports null defaults. The
 * MeapAppletStatus made in the constructor points back at this object through statusInfo until
 * terminate clears that link, the listener and the stored settings.
 */
package app.scan;

import app.braverix.MeapAppletStatus;

import app.braverix.ScanSettings2;

import app.scansettings.ScanSettingsHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.scan.meap.MeapScanJobOperation;
import app.status.PrinterStatusOperation;
import app.lantedor.CanonDevice;
import device.settings.SettingSession;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLSettingInterface;

public final class MeapScanService implements SettingSession {
    /**
     * Keys that getSetting's ColorMode switch recognises. getMinValue reports this same list as
     * the supported color modes, so an entry added here needs a matching case there, or it maps to
     * null.
     */
    public static final ArrayList<String> colorModes = new ArrayList<>(Arrays.asList(
            "AutoGrayScale",
            "AutoBinary",
            "Color",
            "GrayScale",
            "Binary"
    ));

    /**
     * These are integers, but getSetting matches the Resolution value as the strings "150", "300"
     * and "600" and expands each to a square value such as "300x300".
     */
    public static final ArrayList<Integer> resolutions = new ArrayList<>(Arrays.asList(
            150,
            300,
            600
    ));

    /**
     * Each of these fifteen keys has a case in the DocSize switch. The plain A4, A5, B5, Letter
     * and Statement keys resolve differently depending on the default device's feed direction.
     */
    public static final ArrayList<String> docSizes = new ArrayList<>(Arrays.asList(
            "scanSetting_Auto",
            "SIZE_A4_PORTRAIT",
            "SIZE_A4R_PORTRAIT",
            "SIZE_A3_PORTRAIT",
            "SIZE_A5_PORTRAIT",
            "SIZE_A5R_PORTRAIT",
            "SIZE_B4_PORTRAIT",
            "SIZE_B5_PORTRAIT",
            "SIZE_B5R_PORTRAIT",
            "SIZE_LETTER_PORTRAIT",
            "SIZE_LTRR_PORTRAIT",
            "SIZE_LEGAL_PORTRAIT",
            "SIZE_STMT_PORTRAIT",
            "SIZE_STMTR_PORTRAIT",
            "SIZE_11X17_PORTRAIT"
    ));

    /**
     * OOXMLPPTX is renamed to "OOXML" on the way into ScanSettings2, and the other four pass
     * through unchanged. Only "PDF" unlocks the OCR, compact and encryption settings.
     */
    public static final ArrayList<String> fileFormats = new ArrayList<>(Arrays.asList(
            "PDF",
            "JPEG",
            "TIFF",
            "OOXMLPPTX",
            "OOXML_WORD"
    ));

    public static final ArrayList<String> bothSidesModes = new ArrayList<>(Arrays.asList(
            "OneSideOfPaper",
            "LongEdge",
            "ShortEdge"
    ));

    public static final ArrayList<String> fileTypes = new ArrayList<>(Arrays.asList(
            "String",
            "Picture",
            "StrAndPict"
    ));

    /**
     * Nine steps, mapped in order onto Density1 through Density9, so Setting0 becomes Density5 and
     * Minus4 becomes Density1.
     */
    public static final ArrayList<String> concentrations = new ArrayList<>(Arrays.asList(
            "Minus4",
            "Minus3",
            "Minus2",
            "Minus1",
            "Setting0",
            "Setting1",
            "Setting2",
            "Setting3",
            "Setting4"
    ));
    /**
     * The only input source offered, reported as inputSettings; getSetting never reads a value for
     * it.
     */
    public static final ArrayList<String> adfDuplexModes = new ArrayList<>(Collections.singletonList("ADFDuplex"));

    /**
     * In getSetting only the exact string "On" enables these options; "Off", null or any other
     * value counts as off.
     */
    public static final ArrayList<String> ocrModes = new ArrayList<>(Arrays.asList("On", "Off"));

    public static final ArrayList<String> compactModes = new ArrayList<>(Arrays.asList("On", "Off"));

    public static final ArrayList<String> pdfPasswordModes = new ArrayList<>(Arrays.asList("On", "Off"));

    // constants
    public final MeapAppletStatus session;
    /**
     * Also passed to the PrinterStatusOperation that is queued for password-protected PDF jobs.
     */
    public final String serviceName;

    // runtime
    public ScanSettings2 jobSettings = null;
    /**
     * Receives onSettingsApplied, onSupportedSettings and onDefaultSettings. Every call site
     * checks for null, so a service with no listener still runs but reports nothing.
     */
    public CanonDevice listener = null;

    public MeapScanService(String serviceName) {
        this.serviceName = serviceName;
        // The status object gets a back link to this service through statusInfo; terminate clears
        // it.
        session = new MeapAppletStatus(serviceName);
        session.statusInfo = this;
    }

    // Translates a MEAP service result code into the device error code space.
    public static int toDeviceCode(final int code) {
        // Zero and every unlisted code are returned unchanged. For example, 0x020E1100, which
        // getMaxValue produces when no settings are stored, becomes 0x05061100.
        switch (code) {
            case 0:
                return 0x00000000;
            case 0x020E0300:
                return 0x05060000;
            case 0x020E1100:
                return 0x05061100;
            case 0x020E2100:
                return 0x05062100;
            case 0x020E3100:
                return 0x05063100;
            case 0x020E3200:
                return 0x05063102;
            case 0x020E3212:
                return 0x05063119;
            case 0x020E3217:
                return 0x05063123;
            case 0x020E3203:
                return 0x05063105;
            case 0x020E3204:
                return 0x05063106;
            case 0x020E3205:
                return 0x05063107;
            case 0x020E3206:
                return 0x05063108;
            case 0x020E3207:
                return 0x05063109;
            case 0x020E3208:
                return 0x05063110;
            case 0x020E3209:
                return 0x05063111;
            case 0x020E320A:
                return 0x05063112;
            case 0x020E320B:
                return 0x05063113;
            case 0x020E320C:
                return 0x05063114;
            case 0x020E320D:
                return 0x05063115;
            case 0x020E320F:
                return 0x05063116;
            case 0x020E3210:
                return 0x05063117;
            case 0x020E3214:
                return 0x05063121;
            case 0x020E3215:
                return 0x05063120;
        }

        return code;
    }

    @Override
    public int getSetting(final CNMLSettingInterface setting) {
        final ScanSettings2 scanSettings = new ScanSettings2();
        scanSettings.encryption = null;
        scanSettings.pdfUserPasswordEnabled = false;
        scanSettings.pdfUserPassword = null;

        boolean isHagaki = false;
        {
            // With no default device the direction is null and isHagaki stays false, which makes
            // the plain paper sizes below map to their R variants.
            final CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
            final String feederDirection = device == null ? null : device.getPrintFeedDirection();
            isHagaki = "1".equals(feederDirection);
        }

        {
            // Fourteen digits, from year down to seconds, with no separators. The format is fixed
            // to Locale.US so it does not depend on the device's default locale. The same string
            // is reused as jobName.
            final String timeStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            scanSettings.timestamp = timeStr;
        }

        {
            scanSettings.bothSides = null;
            // Read under the key "BothSize", which pairs with the bothSizes field that getMinValue
            // fills.
            final String bothSides = setting.getValue("BothSize");

            if (bothSides != null) {
                switch (bothSides) {
                    case "OneSideOfPaper":
                        scanSettings.bothSides = "OneSided";
                        break;
                    case "LongEdge":
                        scanSettings.bothSides = "TwoSidedLeftRight";
                        break;
                    case "ShortEdge":
                        scanSettings.bothSides = "TwoSidedTopBottom";
                        break;
                }
            }
        }

        {
            scanSettings.resolution = null;
            final String resolution = setting.getValue("Resolution");

            if (resolution != null) {
                switch (resolution) {
                    case "150":
                        scanSettings.resolution = "150x150";
                        break;
                    case "300":
                        scanSettings.resolution = "300x300";
                        break;
                    case "600":
                        scanSettings.resolution = "600x600";
                        break;
                }
            }
        }

        {
            scanSettings.colorMode = null;
            final String colorMode = setting.getValue("ColorMode");

            if (colorMode != null) {
                // Binary becomes Mono and AutoBinary becomes AutoColorMono, while both gray modes
                // keep GrayScale in the target name.
                switch (colorMode) {
                    case "AutoBinary":
                        scanSettings.colorMode = "AutoColorMono";
                        break;
                    case "AutoGrayScale":
                        scanSettings.colorMode = "AutoColorGrayScale";
                        break;
                    case "Binary":
                        scanSettings.colorMode = "Mono";
                        break;
                    case "GrayScale":
                        scanSettings.colorMode = "GrayScale";
                        break;
                    case "Color":
                        scanSettings.colorMode = "FullColor";
                        break;
                }
            }
        }

        {
            scanSettings.fileFormat = null;
            final String fileFormat = setting.getValue("FileFormat");

            if (fileFormat != null) {
                switch (fileFormat) {
                    case "PDF":
                        scanSettings.fileFormat = "PDF";
                        break;
                    case "JPEG":
                        scanSettings.fileFormat = "JPEG";
                        break;
                    case "TIFF":
                        scanSettings.fileFormat = "TIFF";
                        break;
                    case "OOXMLPPTX":
                        scanSettings.fileFormat = "OOXML";
                        break;
                    case "OOXML_WORD":
                        scanSettings.fileFormat = "OOXML_WORD";
                        break;
                }
            }
        }

        {
            scanSettings.concentration = null;
            final String concentration = setting.getValue("Concentration");

            if (concentration != null) {
                switch (concentration) {
                    case "Minus4":
                        scanSettings.concentration = "Density1";
                        break;
                    case "Minus3":
                        scanSettings.concentration = "Density2";
                        break;
                    case "Minus2":
                        scanSettings.concentration = "Density3";
                        break;
                    case "Minus1":
                        scanSettings.concentration = "Density4";
                        break;
                    case "Setting0":
                        scanSettings.concentration = "Density5";
                        break;
                    case "Setting1":
                        scanSettings.concentration = "Density6";
                        break;
                    case "Setting2":
                        scanSettings.concentration = "Density7";
                        break;
                    case "Setting3":
                        scanSettings.concentration = "Density8";
                        break;
                    case "Setting4":
                        scanSettings.concentration = "Density9";
                        break;
                }
            }
        }

        {
            scanSettings.fileType = null;
            final String fileType = setting.getValue("FileType");

            if (fileType != null) {
                switch (fileType) {
                    case "Picture":
                        scanSettings.fileType = "Photo";
                        break;
                    case "String":
                        scanSettings.fileType = "Text";
                        break;
                    case "StrAndPict":
                        scanSettings.fileType = "TextPhoto";
                        break;
                }
            }
        }

        final ArrayList<String> ocrOptions;
        // A missing or unmatched FileFormat counts as non-PDF. Only PDF jobs get OCR, compact and
        // encryption options; other formats keep the empty list and the null encryption set at
        // the top.
        if ("PDF".equals(scanSettings.fileFormat)) { // evaluate ocr/compact
            final String ocr = setting.getValue("OCR");
            final String compact = setting.getValue("Compact");
            ocrOptions = new ArrayList<>();

            // Searchable and Compact can both appear. With both off, the list becomes ["None"]
            // instead of staying empty, so an empty list only ever marks a non-PDF job.
            if ("On".equals(ocr)) ocrOptions.add("Searchable");
            if ("On".equals(compact)) ocrOptions.add("Compact");
            if (ocrOptions.size() == 0) ocrOptions.add("None");

            final String password = setting.getValue("PDFUserPasswordEnabled");
            // Encryption is set for every PDF job, whether or not a user password is enabled. The
            // password value is copied as given and may be null.
            scanSettings.encryption = "Encryption128AES";
            scanSettings.pdfUserPasswordEnabled = "On".equals(password);
            scanSettings.pdfUserPassword = setting.getValue("PDFUserPassword");
        } else {
            ocrOptions = new ArrayList<>();
        }

        scanSettings.ocrOptions = ocrOptions;

        {
            scanSettings.docSize = null;
            final String docSize = setting.getValue("DocSize");

            if (docSize != null) {
                // With isHagaki true, a plain size keeps its portrait name, so SIZE_A4_PORTRAIT
                // gives ISO_A4. Otherwise it maps to the rotated name ISO_A4R, the same as
                // SIZE_A4R_PORTRAIT. A3, B4, Legal and 11x17 have no such branch and ignore the
                // flag.
                switch (docSize) {
                    case "scanSetting_Auto":
                        scanSettings.docSize = "Auto";
                        break;
                    case "SIZE_A4_PORTRAIT":
                        scanSettings.docSize = isHagaki ? "ISO_A4" : "ISO_A4R";
                        break;
                    case "SIZE_A4R_PORTRAIT":
                        scanSettings.docSize = "ISO_A4R";
                        break;
                    case "SIZE_A3_PORTRAIT":
                        scanSettings.docSize = "ISO_A3";
                        break;
                    case "SIZE_B4_PORTRAIT":
                        scanSettings.docSize = "JIS_B4";
                        break;
                    case "SIZE_B5_PORTRAIT":
                        scanSettings.docSize = isHagaki ? "JIS_B5" : "JIS_B5R";
                        break;
                    case "SIZE_B5R_PORTRAIT":
                        scanSettings.docSize = "JIS_B5R";
                        break;
                    case "SIZE_A5_PORTRAIT":
                        scanSettings.docSize = isHagaki ? "ISO_A5" : "ISO_A5R";
                        break;
                    case "SIZE_A5R_PORTRAIT":
                        scanSettings.docSize = "ISO_A5R";
                        break;
                    case "SIZE_LETTER_PORTRAIT":
                        scanSettings.docSize = isHagaki ? "NA_Letter" : "NA_LetterR";
                        break;
                    case "SIZE_LTRR_PORTRAIT":
                        scanSettings.docSize = "NA_LetterR";
                        break;
                    case "SIZE_LEGAL_PORTRAIT":
                        scanSettings.docSize = "NA_Legal";
                        break;
                    case "SIZE_STMT_PORTRAIT":
                        scanSettings.docSize = isHagaki ? "Statement" : "StatementR";
                        break;
                    case "SIZE_STMTR_PORTRAIT":
                        scanSettings.docSize = "StatementR";
                        break;
                    case "SIZE_11X17_PORTRAIT":
                        scanSettings.docSize = "Ledger";
                        break;
                }
            }
        }

        scanSettings.webdavHostName = setting.getValue("WebdavHostName");
        // The job name equals the timestamp, so two jobs set up within the same second share a
        // name.
        scanSettings.jobName = scanSettings.timestamp;

        // Stored before either notification path runs, so the status operation or a listener
        // reacting to onSettingsApplied can already read the new settings from jobSettings.
        jobSettings = scanSettings;

        // Password-protected PDF jobs defer the result: a PrinterStatusOperation is queued under a
        // fixed id with this object as its callback, and listener is not told anything here. All
        // other jobs report success to listener at once.
        if ("PDF".equals(scanSettings.fileFormat) && jobSettings.pdfUserPasswordEnabled) {
            final PrinterStatusOperation operation = new PrinterStatusOperation(serviceName);
            operation.callback = this;
            final String id = "MeapScanServiceCheckSSLOperation";
            CNMLOperationManager.addOperation(id, operation);
        } else {
            if (listener != null) listener.onSettingsApplied(0);
        }

        return 0;
    }

    @Override
    public final int getMaxValue() {
        // Both fields are read into locals once, so the rest of the method works on one consistent
        // pair even if terminate clears jobSettings meanwhile.
        final ScanSettings2 _settings = jobSettings;
        final MeapAppletStatus session = this.session;
        final int result;

        // No settings are stored, either because getSetting has not run or because terminate
        // cleared them. On return, toDeviceCode turns this code into 0x05061100.
        if (_settings == null) {
            result = 0x020E1100;
        } else {
            // Limits the MeapService queue to one running operation, so scan jobs added here run
            // one at a time. initialize cancels by this same id.
            CNMLOperationManager.setMaxConcurrentCount("MeapService", 1);
            final MeapScanJobOperation op = new MeapScanJobOperation();
            op.userNameResponse = null;
            op.acqStatus = null;
            op.jobResponse = null;
            op.appletStatus = null;
            // Response and status fields start as null and secure starts at 0. The job reports
            // back to session, not to this service.
            op.host = session.host;
            op.secure = 0;
            op.scanSettings = _settings;
            op.listener = session;
            CNMLOperationManager.addOperation("MeapService", op);
            result = 0;
        }

        // A success result of 0 stays 0 after translation.
        return toDeviceCode(result);
    }

    @Override
    public final int getMinValue() {
        // The holder gets the shared static lists themselves, not copies, so a listener that
        // changes them also changes what later calls report.
        final ScanSettingsHolder settingsHolder = new ScanSettingsHolder();
        settingsHolder.fileFormats = fileFormats;
        settingsHolder.docSizeAdf = docSizes;
        settingsHolder.resolutionAdf = resolutions;
        settingsHolder.colorModeAdf = colorModes;
        settingsHolder.fileTypes = fileTypes;
        settingsHolder.bothSizes = bothSidesModes;
        settingsHolder.concentration = concentrations;
        settingsHolder.inputSettings = adfDuplexModes;
        settingsHolder.ocr = ocrModes;
        settingsHolder.compact = compactModes;
        settingsHolder.pdfUserPasswordEnabled = pdfPasswordModes;

        if (listener != null) listener.onSupportedSettings(settingsHolder, 0);

        return 0;
    }

    @Override
    public int getDefaultValue() {
        // No default values are supplied; listener receives null with result 0.
        if (listener != null) listener.onDefaultSettings(null, 0);
        return 0;
    }


    @Override
    public void terminate() {
        // With listener gone, later notifications are dropped. Clearing jobSettings makes a
        // following getMaxValue return the no-settings code. Operations already queued are not
        // cancelled here.
        listener = null;
        session.statusInfo = null;
        jobSettings = null;
    }

    @Override
    public void initialize() {
        // Cancels the operations queued under the MeapService id, which is the id getMaxValue uses
        // for scan jobs.
        CNMLOperationManager.cancelOperations("MeapService", false);
    }
}
