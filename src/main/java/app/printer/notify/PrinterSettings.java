/*
 * Collects app usage entries in a LogBuffer and writes them to alm.xml under the app's private
 * "alm" directory, through a lazily created singleton. Static helpers turn numeric media and size
 * codes into log key names, strip model names down to safe characters, and cache the display name
 * of the last printer model seen. Callers add entries with addHistory, recordAction, setSetting or
 * saveLastPrinter, then call initStorage, which writes the buffer only when the analysis agreement
 * is AGREE and otherwise discards it. getResolutionLimit and getUnusedModelName look values up by
 * passing almPath to LogBuffer.processLogText, not by reading the in-memory buffer.
 */
package app.printer.notify;

import app.agreement.AgreementManager;
import app.agreement.AgreementState;
import app.presenter.SmartGettingStartMapper;
import printer.Printer;
import app.log.upload.DateUtils;
import app.log.upload.HttpLogUploader;
import app.log.upload.LogBuffer;
import app.log.upload.ParamStrings;
import app.log.upload.ParamValue;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class PrinterSettings {
    @VisibleForTesting
    public static final String[] knownNames;
    @NonNull
    public static final String sanitizedModel;
    /**
     * Single-entry cache for getModelDisplayName. It starts with both names null, so the first
     * lookup always misses because modelName.equals(null) is false.
     */
    public static ModelInfo currentModel = new ModelInfo(null, null);
    public static PrinterSettings instance = null;
    public static HttpLogUploader logger = null;
    @VisibleForTesting
    public final String almPath;
    public final LogBuffer store;

    static {
        String modelString = Build.MODEL;
        String str = "";
        sanitizedModel = modelString != null ? sanitizeModel(modelString) : str;
        knownNames = new String[]{"PrintCancel", "MediaPL", "MediaGLGold", "MediaPR2", "MediaPTN", "MediaPT", "MediaPP", "MediaSP", "MediaRaster", "MediaSG", "MediaGL", "MediaMP", "MediaPhoto", "MediaIJHagaki", "MediaHagaki", "MediaHG", "MediaSW", "MediaLabel", "MediaGC", "MediaCS", "MediaIronPrintC", "MediaIronPrintW", "MediaKHagaki", "MediaPhotoOther", "MediaCrystalGrade", "MediaFlatpathThickPaper", "MediaThin", "MediaThick", "MediaGlossyLabel", "SizeLtr", "SizeRegal", "SizeA6", "SizeA5", "SizeA4", "SizeA3", "SizeA3p", "SizeB6", "SizeB6Half", "SizeB5", "SizeB4", "SizeKG", "Size5x7", "Size8x10", "Size10x12", "Size14x17", "SizeL", "Size2L", "SizeHagaki", "SizeNC", "SizeW", "SizeExcutive", "SizeOficio", "SizeB-Oficio", "SizeM-Oficio", "SizeFoolscap", "SizeLegal-India", "SizeSquare127X127", "Size7X10", "SizeSquare102X102", "SizeSquare305X305", "SizeArchA", "SizeDinC4", "SizeIsoB4", "Size10x15", "Size12x16", "SizeLdr", "SizeArchB", "SizeDinC3", "Size13x19", "SizeIsoB3", "Size16x20", "SizeB3", "Size13x22", "Size18x22", "SizeA2", "SizeA2p", "SizeArchC", "Size20x24", "SizeDinC2", "SizeIsoB2", "SizeB2", "Size20x30", "SizeA1", "SizeAnsiD", "Size300x900", "SizeArchD", "SizeDinC1", "SizeArchE2", "SizeArchE3", "SizeIsoB1", "SizeAnsiF", "Size30x40", "SizeB1", "SizeArchE1", "SizeAnsiE", "SizeA0", "SizeArchE", "SizeDinC0", "SizeIsoB0", "SizeB0", "Size42x60", "Size44x62", "Size50x70", "Size54x76", "Size60x84", "ScanTimes", "ScanCancel", "ScanSizeCard", "ScanSizeLLand", "ScanSizeLPort", "ScanSizeKGLand", "ScanSizeKGPort", "ScanSizeHLand", "ScanSizeHPort", "ScanSize2LLand", "ScanSize2LPort", "ScanSizeA5", "ScanSizeB5", "ScanSizeA4", "ScanSizeLetter", "PairingGuideYes", "PairingGuideNo", "PairingGuideYesSuccess", "ShowTop9", "NFCFail1", "NFCFail3", "NFCFail4", "NFCFail5", "NFCFail6", "NFCFail7", "NFCFail8", "DocConvLocalPDF", "DocConvLocalOffice", "DocConvServerPDF", "DocConvServerOffice", "PLIAgree", "PLIDisagree", "PLIAgree2", "PLIDisagree2", "PSelectNumBLE", "ShowSetupWifiOffOK", "SelectBLEPrinter", "TrimingRemoveOK", "TrimingRemoveCancel", "CaptureGuideOn", "CaptureGuideOff", "CaptureSizeAuto", "CaptureSizeA4", "CaptureSizeLTR", "CaptureBrightCorrectOn", "CaptureBrightCorrectOff", "BLEGetErrorStatus", "BLEGetSupportCodeError", "BLEShowErrorGuideWithoutPairing", "QuestionnaireSend", "QuestionnaireReject", "QuestionnaireSendingNG", "PLI2AutoShowAgree", "PLI2AutoShowDisagree", "PLI2AutoShowDisagreeAlertOK", "PLI2AutoShowDisagreeAlertCancel", "PLI2Agree", "PLI2Disagree", "PLI2DisagreeAlertOK", "PLI2DisagreeAlertCancel", "CloudSignInSuccess", "ModelName1", "ModelName2", "ModelName3", "ModelName4", "ModelName5", "PrinterSerial1", "PrinterSerial2", "PrinterSerial3", "PrinterSerial4", "PrinterSerial5"};
    }

    public PrinterSettings() {
        MyApplication.getAppContext();
        // Context.getDir with mode 0 returns the app-private "alm" directory, creating it if
        // needed. The application context must already be available when the singleton is first
        // requested.
        this.almPath = SmartGettingStartMapper.appendTwo(new StringBuilder().append(MyApplication.getAppContext().getDir("alm", 0).getAbsolutePath()), File.separator, "alm.xml");
        this.store = new LogBuffer();
    }

    // Keeps only dots, digits and ASCII letters.
    public static String sanitizeModel(@NonNull String modelName) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < modelName.length(); i++) {
            char c = modelName.charAt(i);
            // Example: "A-1 b" becomes "A1b"; spaces and hyphens are dropped, and non-ASCII
            // letters fail the ranges.
            if (c == '.' || '0' <= c && c <= '9' || 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Keeps only dots, hyphens, digits and ASCII letters.
    public static String sanitizeName(@NonNull String name) {
        StringBuilder cleaned = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Unlike sanitizeModel this keeps '-', so "A-1 b" becomes "A-1b".
            if (c == '.' || c == '-' || '0' <= c && c <= '9' || 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z') {
                cleaned.append(c);
            }
        }
        return cleaned.toString();
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards. The class
     * lock is taken both by the synchronized modifier and by the inner block.
     */
    public static synchronized PrinterSettings getInstance() {
        PrinterSettings printerSettings;
        synchronized (PrinterSettings.class) {
            if (instance == null) {
                instance = new PrinterSettings();
            }
            printerSettings = instance;
        }
        return printerSettings;
    }

    /**
     * Translates a numeric media code into its log key name. Codes without a case, such as 0, 17
     * or 40, return null, so callers must handle a missing name.
     */
    public static String getMediaName(int code) {
        switch (code) {
            case 1:
                return "MediaPL";
            case 2:
                return "MediaGLGold";
            case 3:
                return "MediaPR2";
            case 4:
                return "MediaPTN";
            case 5:
                return "MediaPT";
            case 6:
                return "MediaPP";
            case 7:
                return "MediaSP";
            case 8:
                return "MediaRaster";
            case 9:
                return "MediaSG";
            case 10:
                return "MediaGL";
            case 11:
                return "MediaMP";
            case 12:
                return "MediaPhoto";
            case 13:
                return "MediaIJHagaki";
            case 14:
                return "MediaHagaki";
            case 15:
                return "MediaHG";
            case 16:
                return "MediaSW";
            case 18:
                return "MediaLabel";
            case 25:
                return "MediaGC";
            case 26:
                return "MediaCS";
            case 29:
                return "MediaCrystalGrade";
            case 35:
                return "MediaIronPrintW";
            case 36:
                return "MediaIronPrintC";
            case 38:
                return "MediaPhotoOther";
            case 39:
                return "MediaKHagaki";
            case 41:
                return "MediaFlatpathThickPaper";
            case 42:
                return "MediaThin";
            case 43:
                return "MediaThick";
            case 44:
                return "MediaGlossyLabel";
            default:
                return null;
        }
    }

    /**
     * Translates a numeric paper size code into its log key name, for example 4 gives "SizeA4".
     * Gaps such as 17, 20, 30 or 81 return null.
     */
    public static String getSizeName(int code) {
        switch (code) {
            case 1:
                return "SizeLtr";
            case 2:
                return "SizeRegal";
            case 3:
                return "SizeA5";
            case 4:
                return "SizeA4";
            case 5:
                return "SizeA3";
            case 6:
                return "SizeA3p";
            case 7:
                return "SizeB5";
            case 8:
                return "SizeB4";
            case 9:
                return "SizeKG";
            case 10:
                return "Size5x7";
            case 11:
                return "Size8x10";
            case 12:
                return "Size10x12";
            case 13:
                return "Size14x17";
            case 14:
                return "SizeL";
            case 15:
                return "Size2L";
            case 16:
                return "SizeHagaki";
            case 18:
                return "SizeNC";
            case 19:
                return "SizeW";
            case 22:
                return "SizeExcutive";
            case 23:
                return "SizeA6";
            case 24:
                return "SizeOficio";
            case 25:
                return "SizeB-Oficio";
            case 26:
                return "SizeM-Oficio";
            case 27:
                return "SizeFoolscap";
            case 28:
                return "SizeLegal-India";
            case 29:
                return "SizeSquare127X127";
            case 31:
                return "SizeA0";
            case 32:
                return "SizeA1";
            case 33:
                return "SizeA2p";
            case 34:
                return "SizeA2";
            case 35:
                return "SizeIsoB0";
            case 36:
                return "SizeIsoB1";
            case 37:
                return "SizeIsoB2";
            case 38:
                return "SizeIsoB3";
            case 39:
                return "SizeIsoB4";
            case 40:
                return "SizeB0";
            case 41:
                return "SizeB1";
            case 42:
                return "SizeB2";
            case 43:
                return "SizeB3";
            case 44:
                return "SizeAnsiE";
            case 45:
                return "SizeAnsiF";
            case 46:
                return "SizeAnsiD";
            case 48:
                return "Size13x19";
            case 49:
                return "SizeLdr";
            case 50:
                return "SizeArchE";
            case 51:
                return "SizeArchE1";
            case 52:
                return "SizeArchE2";
            case 53:
                return "SizeArchE3";
            case 54:
                return "SizeArchD";
            case 55:
                return "SizeArchC";
            case 56:
                return "SizeArchB";
            case 57:
                return "SizeArchA";
            case 58:
                return "SizeDinC0";
            case 59:
                return "SizeDinC1";
            case 60:
                return "SizeDinC2";
            case 61:
                return "SizeDinC3";
            case 62:
                return "SizeDinC4";
            case 63:
                return "Size20x24";
            case 64:
                return "Size18x22";
            case 66:
                return "Size12x16";
            case 67:
                return "Size10x15";
            case 68:
                return "Size16x20";
            case 69:
                return "Size60x84";
            case 70:
                return "Size54x76";
            case 71:
                return "Size50x70";
            case 72:
                return "Size44x62";
            case 73:
                return "Size42x60";
            case 74:
                return "Size30x40";
            case 75:
                return "Size20x30";
            case 76:
                return "Size300x900";
            case 77:
                return "Size13x22";
            case 78:
                return "Size7X10";
            case 79:
                return "SizeSquare102X102";
            case 80:
                return "SizeSquare305X305";
            case 84:
                return "SizeB6";
            case 85:
                return "SizeB6Half";
            default:
                return null;
        }
    }

    // Caches the last looked-up model so repeated calls skip the lookup.
    @NonNull
    public static String getModelDisplayName(@Nullable Printer printer) {
        String none = "None";
        if (printer == null) {
            // A null printer or a null model name returns "None" and leaves the cache unchanged.
            return none;
        }
        String modelName = printer.getModelName();
        if (modelName == null) {
            return none;
        }
        if (modelName.equals(currentModel.modelName)) {
            return currentModel.displayName;
        }
        // On a cache miss the normalized name replaces the cache; when normalization yields null,
        // "None" is cached instead. Repeated unknown models therefore also skip normalization, but
        // two printers used alternately replace the single entry on every call.
        String name = DateUtils.normalizeModel(modelName);
        currentModel = name != null ? new ModelInfo(modelName, name) : new ModelInfo(modelName, none);
        return currentModel.displayName;
    }

    public final void addHistory(int k, String unrelated, String modelName) {
        // A null second argument drops the entry without recording anything.
        if (unrelated == null) {
            return;
        }
        String none = "None";
        // A null model name is recorded as "None"; any other name is passed through sanitizeName
        // first.
        String str2 = modelName == null ? none : modelName;
        this.store.addKeyedValue(k, unrelated, sanitizeName(str2));
    }

    public final void saveLastPrinter(String modelName) {
        LogBuffer buffer = this.store;
        // modelName must not be null, because sanitizeName reads its length.
        String name = sanitizeName(modelName);
        // The section map is shared, so the write holds LogBuffer.LOCK, the same lock initStorage
        // takes when it clears it. The name goes under section "RegPrinterHistory", which
        // getUnusedModelName later reads.
        synchronized (LogBuffer.LOCK) {
            ParamStrings.putParam(buffer.sections, "RegPrinterHistory", "key_nothing", new ParamValue(name), false);
        }
    }

    public final void recordAction(String value) {
        this.store.addValue(1, value);
    }

    // Returns the size as text when it exceeds the stored maximum resolution, else null.
    public final String getResolutionLimit(int width, int height) {
        long maxHeight;
        // The stored value is expected to be "WIDTHxHEIGHT". A missing value, a count of parts
        // other than two, or a part that is not an integer leaves the limit at 0, so any positive
        // area counts as exceeding it.
        String raw = LogBuffer.processLogText(this.almPath, "MaxImgResolution");
        if (raw != null) {
            String[] parts = raw.split("x");
            if (parts.length == 2) {
                try {
                    // The first factor is cast to long before multiplying, so large stored
                    // dimensions do not overflow int.
                    maxHeight = (long) Integer.parseInt(parts[0]) * Integer.parseInt(parts[1]);
                } catch (NumberFormatException ex) {
                    ex.toString();
                    maxHeight = 0L;
                }
            } else {
                maxHeight = 0L;
            }
        } else {
            maxHeight = 0L;
        }
        // Also computed in long. Example: a stored "100x100" gives 10000; a 200 by 100 image has
        // area 20000 and returns its size text, while 100 by 100 returns null.
        if (maxHeight < (long) width * height) {
            String result = String.format(Locale.ENGLISH, "%1dx%2d", width, height);
            return result;
        }
        return null;
    }

    /**
     * Returns the model's display name when it is not yet in the written printer history, and
     * "None" when it is already there or the printer is null.
     */
    public final String getUnusedModelName(Printer printer) {
        String none = "None";
        if (printer == null) {
            return none;
        }
        String name = getModelDisplayName(printer);
        String text = LogBuffer.processLogText(this.almPath, "RegPrinterHistory");
        // Stored names are joined with '.', so the name is matched as a whole entry; "TS80" does
        // not match "TS8000".
        if (text == null || !("." + text + ".").contains("." + name + ".")) {
            // When the display name is itself "None", the result is "None" whether or not it
            // matched.
            none = name;
        }
        return none;
    }

    /** Records the printer-information agreement answer in the usage log and writes it. */
    public final void setAgreed(boolean agreed) {
        // The answer is stored as 1 or 0 under "PLIAgreement". It is written only if initStorage
        // finds the analysis agreement is AGREE; otherwise it is cleared with everything else.
        setSetting(agreed ? 1 : 0, "PLIAgreement");
        initStorage();
    }

    public final void setSetting(int k, String unrelated) {
        this.store.replaceValue(k, unrelated);
    }

    // Writes the log file only after agreement; otherwise drops the buffered entries.
    public final void initStorage() {
        // Any state other than AGREE, including no answer yet, empties the buffer, so entries
        // added before agreement are never written.
        if (AgreementManager.INSTANCE.getAnalysisAgreement() != AgreementState.AGREE) {
            synchronized (LogBuffer.LOCK) {
                this.store.sections.clear();
            }
            return;
        }
        String path = this.almPath;
        File file = new File(path);
        // Header fields are added only when the file does not exist yet, so GUID and FirstTime
        // keep their values from the first successful write.
        if (!file.exists()) {
            LogBuffer buffer = this.store;
            SimpleDateFormat format = DateUtils.isoDateTimeFormat;
            String uuid = UUID.randomUUID().toString();
            // The GUID is a random UUID in upper case.
            String value = uuid.toUpperCase();
            buffer.replaceString("GUID", value);
            buffer.replaceString("Application", "ExamplePrintApp");
            Calendar calendar = Calendar.getInstance();
            // Calendar fields YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based, hence the +1, and
            // neither month nor day is zero-padded.
            String firstTime = calendar.get(1) + "-" + (calendar.get(2) + 1) + "-" + calendar.get(5);
            buffer.replaceString("FirstTime", firstTime);
            buffer.replaceString("OsType", "Android");
        }
        // Runs after the header step whether or not the file already existed.
        this.store.flush(this.almPath);
    }

    /**
     * Pairs a raw model name with its display name for the getModelDisplayName cache; the
     * constructor's second argument becomes displayName.
     */
    public static final class ModelInfo {
        public final String displayName;
        public final String modelName;

        public ModelInfo(String name, String unrelated) {
            this.modelName = name;
            this.displayName = unrelated;
        }
    }
}
