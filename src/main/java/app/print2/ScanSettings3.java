/*
 * Holds the editable settings of one send job as display values, next to a snapshot of the values
 * at load time, and writes them back into that job. Each constructor first fills the same
 * defaults, then builds a fresh job from them, copies them from an existing job, or reads them
 * from a parcel. The six small maps translate between job keys and display values: loading looks
 * keys up directly, while the int constructor and applyToJob search the values to recover keys.
 * Screens read choices through getOptionValues and getSettingValue and change them with
 * setOptionByIndex, which all follow the maps' insertion order. applyToJob must run after the
 * edits to push them into the job and to raise the modified flag when any field differs from its
 * snapshot.
 */
package app.print2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.lantedor.CanonDevice;
import app.print.model2.AddressEntry;
import app.print.model2.SendJob;
import settings.SecurePrefs;
import app.version.AppVersionUtil;
import device.session.RemotePrinter;
import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

public final class ScanSettings3 implements Parcelable {
    public static final Creator<ScanSettings3> CREATOR;
    static {
        // Android rebuilds instances through this creator; createFromParcel hands off to the
        // Parcel constructor, which must read fields in the order writeToParcel writes them.
        CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new ScanSettings3(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new ScanSettings3[size];
            }
        };
    }

    /**
     * The job being edited; applyToJob writes into it, and while it is null applyToJob does
     * nothing and isSendToSelf returns false.
     */
    @Nullable
    public SendJob scanJob;

    /**
     * Current recipients as plain address strings; applyToJob turns them into to-entries, then
     * cc-entries, replacing the job's whole entry array.
     */
    @Nullable
    public List<String> toAddresses;
    @Nullable
    public List<String> ccAddresses;
    @Nullable
    public String jobButtonName;
    @Nullable
    public String fileName;
    @Nullable
    public String mailSubject;
    @Nullable
    public String mailBody;
    /**
     * The option fields hold display values from the maps, not job keys; a job key with no map
     * entry leaves them null after loading from a job.
     */
    @Nullable
    public String fileFormat;
    @Nullable
    public String documentSize;
    @Nullable
    public String resolution;
    @Nullable
    public String colorMode;
    @Nullable
    public String readSize;
    @Nullable
    public String documentOrientation;

    // initial values to compare
    @Nullable
    public final ArrayList initialToAddresses;
    /**
     * Every constructor fills each snapshot with the same value as its current field, so a newly
     * built object counts as unmodified.
     */
    @Nullable
    public final ArrayList initialCcAddresses;
    @Nullable
    public String initialJobButtonName;
    @Nullable
    public String initialFileName;
    @Nullable
    public String initialMailSubject;
    @Nullable
    public String initialMailBody;
    @Nullable
    public String initialFileFormat;
    @Nullable
    public String initialDocumentSize;
    @Nullable
    public String initialResolution;
    @Nullable
    public String initialColorMode;
    @Nullable
    public String initialReadSize;
    @Nullable
    public String initialDocumentOrientation;

    /**
     * Nothing in this class resets it after construction, and applyToJob only ever sets it to
     * true, so a change that is later undone still counts once a call has seen it.
     */
    public boolean modified;

    /**
     * Each object owns its own map instances; they are read in both directions, key to value when
     * loading and value to key when writing back.
     */
    public final FileFormatMap fileFormats;
    public final DocumentSizeMap documentSizes;
    public final ResolutionDisplayMap resolutions;
    public final ColorModeDisplayMap colorModes;
    public final ReadSizeMap readSizes;
    public final OrientationMap orientations;

    /**
     * Allowed document sizes checked by canChangeScanOptions and getSupportedSettings: this full
     * list applies without a short-edge default, only A6 applies with one, and only automatic size
     * applies on a device whose isNcapPlatform is true.
     */
    public final String[] allDocumentSizes;
    public final String[] a6DocumentSizes;
    public final String[] defaultDocumentSizes;
    /**
     * The only color mode that canChangeScanOptions and getSupportedSettings let through on an
     * isNcapPlatform device.
     */
    public final String[] colorModeOptions;
    public final String[] resolutionOptions;

    // builds a new job from the default settings
    public ScanSettings3(int type) {
        // Every constructor begins with this identical block of defaults, so any field a later
        // step leaves alone keeps these values.
        this.scanJob = null;

        this.modified = false;

        this.fileFormats = new FileFormatMap();
        this.documentSizes = new DocumentSizeMap();
        this.resolutions = new ResolutionDisplayMap();
        this.colorModes = new ColorModeDisplayMap();
        this.readSizes = new ReadSizeMap();
        this.orientations = new OrientationMap();

        this.toAddresses = new ArrayList<>();
        this.ccAddresses = new ArrayList<>();
        this.jobButtonName = null;
        this.fileName = null;
        this.mailSubject = null;
        this.mailBody = null;
        // Defaults are display values; the lookups below turn them into job keys: PDF_COMPACT to
        // MPAF, scanSetting_Auto to NONE, 300 to DPI_300X300, AutoGrayScale to ACS_GRAY_SCALE,
        // OneSide to NONE and Auto to AUTO.
        this.fileFormat = "PDF_COMPACT";
        this.documentSize = "scanSetting_Auto";
        this.resolution = "300";
        this.colorMode = "AutoGrayScale";
        this.readSize = "OneSide";
        this.documentOrientation = "Auto";

        this.initialToAddresses = new ArrayList<>();
        this.initialCcAddresses = new ArrayList<>();
        this.initialJobButtonName = null;
        this.initialFileName = null;
        this.initialMailSubject = null;
        this.initialMailBody = null;
        this.initialFileFormat = "PDF_COMPACT";
        this.initialDocumentSize = "scanSetting_Auto";
        this.initialResolution = "300";
        this.initialColorMode = "AutoGrayScale";
        this.initialReadSize = "OneSide";
        this.initialDocumentOrientation = "Auto";

        this.allDocumentSizes = new String[]{"scanSetting_Auto", "SIZE_A3_PORTRAIT", "SIZE_A4R_PORTRAIT",
            "SIZE_A5R_PORTRAIT", "SIZE_B4_PORTRAIT", "SIZE_B5R_PORTRAIT", "SIZE_LTRR_PORTRAIT",
            "SIZE_STMTR_PORTRAIT", "SIZE_11X17_PORTRAIT"};
        this.a6DocumentSizes = new String[]{"SIZE_A6_PORTRAIT"};
        this.defaultDocumentSizes = new String[]{"scanSetting_Auto"};
        this.colorModeOptions = new String[]{"AutoGrayScale"};
        this.resolutionOptions = new String[]{"100", "150", "200", "400", "200_100", "200_400", "600"};

        // Each reverse lookup scans the map in insertion order and takes the first entry whose
        // value matches; with no match the key stays the empty string.
        SendJob.Builder builder = new SendJob.Builder();
        String documentSizeName = documentSize;
        Iterator<Map.Entry<String, String>> iterator = documentSizes.entrySet().iterator();
        String documentSizeNumber = "";
        while (true) {
            if (!iterator.hasNext()) break;
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getValue().equals(documentSizeName)) { documentSizeNumber = entry.getKey(); break; }
        }
        String documentSizeType;
        String manualDocumentSize;
        // The default key NONE gives AUTO mode with autoDocumentSize UNKNOWN; any other key,
        // including the empty string from a failed lookup, gives MANUAL with autoDocumentSize
        // NONE.
        if (documentSizeNumber.equals("NONE")) {
            documentSizeType = "AUTO";
            manualDocumentSize = "UNKNOWN";
        } else {
            documentSizeType = "MANUAL";
            manualDocumentSize = "NONE";
        }

        String readSizeName = readSize;
        Iterator<Map.Entry<String, String>> iterator5 = readSizes.entrySet().iterator();
        String readSizeNumber = "";
        while (true) {
            if (!iterator5.hasNext()) break;
            Map.Entry<String, String> entry = iterator5.next();
            if (entry.getValue().equals(readSizeName)) { readSizeNumber = entry.getKey(); break; }
        }
        String twoSideOriginal;
        // OneSide maps back to NONE, so the default job is one-sided with twoSideOriginal FALSE;
        // the key itself is stored later as twoSideOriginalType.
        if (readSizeNumber.equals("NONE")) {
            twoSideOriginal = "FALSE";
        } else {
            twoSideOriginal = "TRUE";
        }

        builder.type = type;
        // The job records the running app's version code as a string.
        builder.version = String.valueOf(AppVersionUtil.getVersionCode());
        builder.name = "";
        builder.preset = 0;
        builder.filename = "";
        builder.subject = "";
        builder.body = "";
        // findKey does the same value-to-key scan for the file format, so PDF_COMPACT becomes
        // MPAF.
        builder.fileFormat = findKey(this.fileFormat);

        // The field is read here, before the local of the same name is declared; after that
        // declaration, resolution in this block means the local key and not the field. colorMode
        // and documentOrientation below follow the same pattern.
        String resolutionName = resolution;
        Iterator<Map.Entry<String, String>> iterator2 = resolutions.entrySet().iterator();
        String resolution = "";
        while (true) {
            if (!iterator2.hasNext()) break;
            Map.Entry<String, String> entry = iterator2.next();
            if (entry.getValue().equals(resolutionName)) { resolution = entry.getKey(); break; }
        }
        builder.resolution = resolution;

        String colorModeName = colorMode;
        Iterator<Map.Entry<String, String>> iterator3 = colorModes.entrySet().iterator();
        String colorMode = "";
        while (true) {
            if (!iterator3.hasNext()) break;
            Map.Entry<String, String> entry = iterator3.next();
            if (entry.getValue().equals(colorModeName)) { colorMode = entry.getKey(); break; }
        }
        builder.color = colorMode;

        String documentOrientationName = documentOrientation;
        Iterator<Map.Entry<String, String>> iterator4 = orientations.entrySet().iterator();
        String documentOrientation = "";
        while (true) {
            if (!iterator4.hasNext()) break;
            Map.Entry<String, String> entry = iterator4.next();
            if (entry.getValue().equals(documentOrientationName)) { documentOrientation = entry.getKey(); break; }
        }
        builder.originalImagesDirection = documentOrientation;

        // The local named manualDocumentSize feeds autoDocumentSize, while the size key itself
        // goes into manualDocumentSize; applyToJob fills these three job fields the same way.
        builder.documentSize = documentSizeType;
        builder.autoDocumentSize = manualDocumentSize;
        builder.manualDocumentSize = documentSizeNumber;
        builder.twoSideOriginalType = readSizeNumber;
        builder.twoSideOriginal = twoSideOriginal;
        new SendJob(builder);
        // The job built from the defaults becomes the one this object edits.
        this.scanJob = new SendJob(builder);
    }

    // initializes the settings from an existing job
    public ScanSettings3(@NonNull SendJob job) {
        // Starts from the same defaults, then replaces them from the job: text fields always, and
        // option fields only where the job's key is non-null.
        this.scanJob = null;
        this.modified = false;

        this.fileFormats = new FileFormatMap();
        this.documentSizes = new DocumentSizeMap();
        this.resolutions = new ResolutionDisplayMap();
        this.colorModes = new ColorModeDisplayMap();
        this.readSizes = new ReadSizeMap();
        this.orientations = new OrientationMap();

        this.toAddresses = new ArrayList<>();
        this.ccAddresses = new ArrayList<>();
        this.jobButtonName = null;
        this.fileName = null;
        this.mailSubject = null;
        this.mailBody = null;
        this.fileFormat = "PDF_COMPACT";
        this.documentSize = "scanSetting_Auto";
        this.resolution = "300";
        this.colorMode = "AutoGrayScale";
        this.readSize = "OneSide";
        this.documentOrientation = "Auto";

        this.initialToAddresses = new ArrayList<>();
        this.initialCcAddresses = new ArrayList<>();
        this.initialJobButtonName = null;
        this.initialFileName = null;
        this.initialMailSubject = null;
        this.initialMailBody = null;
        this.initialFileFormat = "PDF_COMPACT";
        this.initialDocumentSize = "scanSetting_Auto";
        this.initialResolution = "300";
        this.initialColorMode = "AutoGrayScale";
        this.initialReadSize = "OneSide";
        this.initialDocumentOrientation = "Auto";

        this.allDocumentSizes = new String[]{"scanSetting_Auto", "SIZE_A3_PORTRAIT", "SIZE_A4R_PORTRAIT",
            "SIZE_A5R_PORTRAIT", "SIZE_B4_PORTRAIT", "SIZE_B5R_PORTRAIT", "SIZE_LTRR_PORTRAIT",
            "SIZE_STMTR_PORTRAIT", "SIZE_11X17_PORTRAIT"};
        this.a6DocumentSizes = new String[]{"SIZE_A6_PORTRAIT"};
        this.defaultDocumentSizes = new String[]{"scanSetting_Auto"};
        this.colorModeOptions = new String[]{"AutoGrayScale"};
        this.resolutionOptions = new String[]{"100", "150", "200", "400", "200_100", "200_400", "600"};

        // scanJob and jobButtonName must be set before isSendToSelf runs, since it returns false
        // while either is null.
        this.scanJob = job;

        // A null job name leaves both name fields null, which also makes isSendToSelf false.
        if (job.name != null) {
            this.jobButtonName = job.name;
            this.initialJobButtonName = job.name;
        }

        SendJob scanJob;
        // For a send-to-self preset the job's stored entries are ignored; the only recipient is
        // the address saved under sendmail, if it is non-empty, and cc stays empty.
        if (isSendToSelf()) {
            // the destination is the stored own mail address
            new SecurePrefs();
            String mailToAddress = SecurePrefs.getString("sendmail");
            if (mailToAddress != null && !mailToAddress.equals("")) {
                if (toAddresses != null) toAddresses.add(mailToAddress);
                initialToAddresses.add(mailToAddress);
            }
        } else {
            scanJob = (SendJob) this.scanJob;
            if (scanJob.images != null) {
                // At most 100 entries are read, for example the first 100 of 120; the counter
                // rises for every entry, including those with no setting or with a type other than
                // TO or CC, which are skipped.
                int allAddrCnt = 0;
                for (AddressEntry addressEntry : scanJob.images) {
                    if (allAddrCnt >= 100) break;
                    if (addressEntry.addressSetting != null) {
                        // Each accepted address goes into both the live list and its snapshot, so
                        // the two lists start out equal.
                        if (addressEntry.addressSetting.equals("ADDRESS_TYPE_TO")) {
                            if (toAddresses != null) toAddresses.add(addressEntry.address);
                            if (initialToAddresses != null) initialToAddresses.add(addressEntry.address);
                        } else if (addressEntry.addressSetting.equals("ADDRESS_TYPE_CC")) {
                            if (ccAddresses != null) ccAddresses.add(addressEntry.address);
                            if (initialCcAddresses != null) initialCcAddresses.add(addressEntry.address);
                        }
                    }
                    ++allAddrCnt;
                }
            }
        }

        scanJob = (SendJob) this.scanJob;
        // Text fields are copied as they are, null included, into both the current field and its
        // snapshot.
        this.initialMailSubject = this.mailSubject = scanJob.subject;
        this.initialFileName = this.fileName = scanJob.filename;
        this.initialMailBody = this.mailBody = scanJob.body;
        if (scanJob.fileFormat != null) {
            // Map.get returns null for a key with no entry, so an unknown job key leaves the
            // display value null rather than the default; a null job key keeps the default.
            this.fileFormat = this.fileFormats.get(scanJob.fileFormat);
            this.initialFileFormat = this.fileFormats.get(((SendJob) this.scanJob).fileFormat);
        }
        // AUTO and MANUAL both take the display value from manualDocumentSize; for example a job
        // holding AUTO with NONE there gets scanSetting_Auto. Any other documentSize value keeps
        // the default.
        if (scanJob.documentSize != null) {
            if (scanJob.documentSize.equals("AUTO")) {
                this.documentSize = this.documentSizes.get(scanJob.manualDocumentSize);
                this.initialDocumentSize = this.documentSizes.get(scanJob.manualDocumentSize);
            } else if (scanJob.documentSize.equals("MANUAL")) {
                this.documentSize = this.documentSizes.get(scanJob.manualDocumentSize);
                this.initialDocumentSize = this.documentSizes.get(scanJob.manualDocumentSize);
            }
        }
        if (scanJob.resolution != null) {
            this.resolution = this.resolutions.get(scanJob.resolution);
            this.initialResolution = this.resolutions.get(((SendJob) this.scanJob).resolution);
        }
        if (scanJob.color != null) {
            this.colorMode = this.colorModes.get(scanJob.color);
            this.initialColorMode = this.colorModes.get(((SendJob) this.scanJob).color);
        }
        // The two-sided type key alone picks the read side; the job's twoSideOriginal is not read.
        if (scanJob.twoSideOriginalType != null) {
            this.readSize = this.readSizes.get(scanJob.twoSideOriginalType);
            this.initialReadSize = this.readSizes.get(((SendJob) this.scanJob).twoSideOriginalType);
        }
        if (scanJob.originalImagesDirection != null) {
            this.documentOrientation = this.orientations.get(scanJob.originalImagesDirection);
            this.initialDocumentOrientation = this.orientations.get(((SendJob) this.scanJob).originalImagesDirection);
        }
    }

    // restores the settings from a parcel
    public ScanSettings3(Parcel parcel) {
        // Defaults come first, then every field is overwritten from the parcel in exactly the
        // order writeToParcel writes; changing one side without the other shifts every later
        // value.
        this.scanJob = null;

        this.modified = false;

        this.fileFormats = new FileFormatMap();
        this.documentSizes = new DocumentSizeMap();
        this.resolutions = new ResolutionDisplayMap();
        this.colorModes = new ColorModeDisplayMap();
        this.readSizes = new ReadSizeMap();
        this.orientations = new OrientationMap();

        this.toAddresses = new ArrayList<>();
        this.ccAddresses = new ArrayList<>();
        this.jobButtonName = null;
        this.fileName = null;
        this.mailSubject = null;
        this.mailBody = null;
        this.fileFormat = "PDF_COMPACT";
        this.documentSize = "scanSetting_Auto";
        this.resolution = "300";
        this.colorMode = "AutoGrayScale";
        this.readSize = "OneSide";
        this.documentOrientation = "Auto";

        this.initialToAddresses = new ArrayList<>();
        this.initialCcAddresses = new ArrayList<>();
        this.initialJobButtonName = null;
        this.initialFileName = null;
        this.initialMailSubject = null;
        this.initialMailBody = null;
        this.initialFileFormat = "PDF_COMPACT";
        this.initialDocumentSize = "scanSetting_Auto";
        this.initialResolution = "300";
        this.initialColorMode = "AutoGrayScale";
        this.initialReadSize = "OneSide";
        this.initialDocumentOrientation = "Auto";

        this.allDocumentSizes = new String[]{"scanSetting_Auto", "SIZE_A3_PORTRAIT", "SIZE_A4R_PORTRAIT",
            "SIZE_A5R_PORTRAIT", "SIZE_B4_PORTRAIT", "SIZE_B5R_PORTRAIT", "SIZE_LTRR_PORTRAIT",
            "SIZE_STMTR_PORTRAIT", "SIZE_11X17_PORTRAIT"};
        this.a6DocumentSizes = new String[]{"SIZE_A6_PORTRAIT"};
        this.defaultDocumentSizes = new String[]{"scanSetting_Auto"};
        this.colorModeOptions = new String[]{"AutoGrayScale"};
        this.resolutionOptions = new String[]{"100", "150", "200", "400", "200_100", "200_400", "600"};

        // The job is read with SendJob's class loader so that the nested Parcelable can be
        // instantiated.
        this.scanJob = parcel.readParcelable(SendJob.class.getClassLoader());
        this.jobButtonName = parcel.readString();
        this.fileName = parcel.readString();
        this.mailSubject = parcel.readString();
        this.mailBody = parcel.readString();
        this.fileFormat = parcel.readString();
        this.documentSize = parcel.readString();
        this.resolution = parcel.readString();
        this.colorMode = parcel.readString();
        this.readSize = parcel.readString();
        this.documentOrientation = parcel.readString();
        // The destinations and the values at load time, so that applyToJob keeps the job's
        // addresses and compares against the same snapshots.
        parcel.readStringList(this.toAddresses);
        parcel.readStringList(this.ccAddresses);
        parcel.readStringList(this.initialToAddresses);
        parcel.readStringList(this.initialCcAddresses);
        this.initialJobButtonName = parcel.readString();
        this.initialFileName = parcel.readString();
        this.initialMailSubject = parcel.readString();
        this.initialMailBody = parcel.readString();
        this.initialFileFormat = parcel.readString();
        this.initialDocumentSize = parcel.readString();
        this.initialResolution = parcel.readString();
        this.initialColorMode = parcel.readString();
        this.initialReadSize = parcel.readString();
        this.initialDocumentOrientation = parcel.readString();
    }

    // looks up the job key of a file format value
    public String findKey(String value) {
        // Scans fileFormats in insertion order and returns the first key whose display value
        // equals the argument, for example PDF_OCR gives MPDF_OCR; a value with no entry, null
        // included, gives the empty string.
        for (Map.Entry<String, String> entry : this.fileFormats.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * Lists the display values of one option in map insertion order, the same order
     * setOptionByIndex counts in, so a list position can be passed straight back. An unknown or
     * null name gives an empty list; for example ReadSize gives OneSide, ReadSide_LeftRight and
     * ReadSide_UpBottom.
     */
    public ArrayList<String> getOptionValues(String settingItem) {
        ArrayList<String> optionValues = new ArrayList<>();
        if (settingItem != null) {
            if ("DocumentSize".equals(settingItem)) {
                optionValues = new ArrayList<>();
                for (Map.Entry<String, String> entry : documentSizes.entrySet()) {
                    optionValues.add(entry.getValue());
                }
            } else if ("FileFormat".equals(settingItem)) {
                optionValues = new ArrayList<>();
                for (Map.Entry<String, String> entry : fileFormats.entrySet()) {
                    optionValues.add(entry.getValue());
                }
            } else if ("Resolution".equals(settingItem)) {
                optionValues = new ArrayList<>();
                for (Map.Entry<String, String> entry : resolutions.entrySet()) {
                    optionValues.add(entry.getValue());
                }
            } else if ("ColorMode".equals(settingItem)) {
                optionValues = new ArrayList<>();
                for (Map.Entry<String, String> entry : colorModes.entrySet()) {
                    optionValues.add(entry.getValue());
                }
            } else if ("ReadSize".equals(settingItem)) {
                optionValues = new ArrayList<>();
                for (Map.Entry<String, String> entry : readSizes.entrySet()) {
                    optionValues.add(entry.getValue());
                }
            } else if ("DocumentOrientation".equals(settingItem)) {
                optionValues = new ArrayList<>();
                for (Map.Entry<String, String> entry : orientations.entrySet()) {
                    optionValues.add(entry.getValue());
                }
            }
        }
        return optionValues;
    }

    /**
     * Sets the option to the display value at the given position in map order, for example index 2
     * of Resolution gives 200_100; a negative or too large index, or an unknown name, changes
     * nothing. It counts through the map, not through resolutionOptions, whose order differs.
     */
    public void setOptionByIndex(int index, String settingItem) {
        int cnt;
        if ("DocumentSize".equals(settingItem)) {
            cnt = 0;
            for (Map.Entry<String, String> entry : documentSizes.entrySet()) {
                if(cnt == index) { this.documentSize = entry.getValue(); break; }
                ++cnt;
            }
        } else if ("FileFormat".equals(settingItem)) {
            cnt = 0;
            for (Map.Entry<String, String> entry : fileFormats.entrySet()) {
                if(cnt == index) { this.fileFormat = entry.getValue(); break; }
                ++cnt;
            }
        } else if ("Resolution".equals(settingItem)) {
            cnt = 0;
            for (Map.Entry<String, String> entry : resolutions.entrySet()) {
                if(cnt == index) { this.resolution = entry.getValue(); break; }
                ++cnt;
            }
        } else if ("ColorMode".equals(settingItem)) {
            cnt = 0;
            for (Map.Entry<String, String> entry : colorModes.entrySet()) {
                if(cnt == index) { this.colorMode = entry.getValue(); break; }
                ++cnt;
            }
        } else if ("ReadSize".equals(settingItem)) {
            cnt = 0;
            for (Map.Entry<String, String> entry : readSizes.entrySet()) {
                if(cnt == index) { this.readSize = entry.getValue(); break; }
                ++cnt;
            }
        } else if ("DocumentOrientation".equals(settingItem)) {
            cnt = 0;
            for (Map.Entry<String, String> entry : orientations.entrySet()) {
                if(cnt == index) { this.documentOrientation = entry.getValue(); break; }
                ++cnt;
            }
        }
    }

    /**
     * Replaces the list rather than copying it; Arrays.asList gives a fixed-size list backed by
     * the given array, and null gives an empty ArrayList so that the field stays non-null.
     * modified is not touched here, because applyToJob detects the change.
     */
    public void setToAddresses(String[] addresses) {
        if (addresses != null) {
            this.toAddresses = Arrays.asList(addresses);
        } else {
            this.toAddresses = new ArrayList<>();
        }
    }

    public void setCcAddresses(String[] addresses) {
        if (addresses != null) {
            this.ccAddresses = Arrays.asList(addresses);
        } else {
            this.ccAddresses = new ArrayList<>();
        }
    }

    /**
     * Returns the list contents for toDestinationAddress or ccDestinationAddress; any other type,
     * or a null list, returns the initial 100-slot array of nulls.
     */
    public String[] getAddresses(String addressType) {
        String[] addresses = new String[100];
        if ("toDestinationAddress".equals(addressType)) {
            if (this.toAddresses != null) {
                addresses = this.toAddresses.toArray(new String[0]);
            }
        } else if ("ccDestinationAddress".equals(addressType)) {
            if (this.ccAddresses != null) {
                addresses = this.ccAddresses.toArray(new String[0]);
            }
        }
        return addresses;
    }

    /**
     * Returns the current value for an item name; names are case-sensitive, with text items in
     * camelCase and options capitalized as in getOptionValues, and an unknown name gives null.
     */
    public String getSettingValue(String settingItem) {
        String settingValue = null;
        if ("jobButtonName".equals(settingItem)) {
            settingValue = this.jobButtonName;
        } else if ("fileName".equals(settingItem)) {
            settingValue = this.fileName;
        } else if ("mailSubject".equals(settingItem)) {
            settingValue = this.mailSubject;
        } else if ("mailBody".equals(settingItem)) {
            settingValue = this.mailBody;
        } else if ("DocumentSize".equals(settingItem)) {
            settingValue = this.documentSize;
        } else if ("FileFormat".equals(settingItem)) {
            settingValue = this.fileFormat;
        } else if ("Resolution".equals(settingItem)) {
            settingValue = this.resolution;
        } else if ("ColorMode".equals(settingItem)) {
            settingValue = this.colorMode;
        } else if ("ReadSize".equals(settingItem)) {
            settingValue = this.readSize;
        } else if ("DocumentOrientation".equals(settingItem)) {
            settingValue = this.documentOrientation;
        }
        return settingValue;
    }

    /**
     * Checks the current document size against the list for the device kind. An isNcapPlatform
     * default device needs no short-edge default and automatic size; otherwise a short-edge
     * default allows only A6, and without one allDocumentSizes applies. On an isNcapPlatform
     * device, AutoGrayScale then forces true whatever the size: such a device with
     * SIZE_A4_PORTRAIT and AutoGrayScale gives true, while a plain device with SIZE_A4_PORTRAIT
     * gives false, since that size is not in allDocumentSizes.
     */
    public boolean canChangeScanOptions() {
        boolean canChangeScanSettings;
        // The default device is fetched on every call; when none is set, both isNcapPlatform
        // branches are skipped.
        RemotePrinter PrinterDevice = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        if (PrinterDevice != null && PrinterDevice.isNcapPlatform()) {
            canChangeScanSettings = !PrintHelper.isShortEdgeFeedDefault() && Arrays.asList(this.defaultDocumentSizes).contains(this.documentSize);
        } else if (PrintHelper.isShortEdgeFeedDefault()) {
            canChangeScanSettings = Arrays.asList(this.a6DocumentSizes).contains(this.documentSize);
        } else {
            canChangeScanSettings = Arrays.asList(this.allDocumentSizes).contains(this.documentSize);
        }

        if (PrinterDevice != null && PrinterDevice.isNcapPlatform() && Arrays.asList(this.colorModeOptions).contains(this.colorMode)) {
            canChangeScanSettings = true;
        }
        return canChangeScanSettings;
    }

    /**
     * True only when the resolution is anything but 300 and the format is PDF_COMPACT or
     * PDF_COMPACT_OCR; for example 600 with PDF_COMPACT gives true, and 300 with PDF_COMPACT gives
     * false. A null resolution counts as not 300.
     */
    public boolean isCompressed() {
        boolean isCompressed = false;
        String resSetting = this.getSettingValue("Resolution");
        String formatSetting = this.getSettingValue("FileFormat");
        if (!"300".equals(resSetting)) {
            isCompressed = "PDF_COMPACT".equals(formatSetting);
            if ("PDF_COMPACT_OCR".equals(formatSetting)) {
                isCompressed = true;
            }
        }
        return isCompressed;
    }

    /**
     * Applies the same conditions as canChangeScanOptions but returns the passing values, keyed
     * DocumentSize and ColorMode; an empty map means neither passed. Here the color check adds its
     * own entry without affecting the size entry.
     */
    public HashMap getSupportedSettings() {
        HashMap hashMap = new HashMap();
        RemotePrinter PrinterDevice = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        if (PrinterDevice != null && PrinterDevice.isNcapPlatform()) {
            if (!PrintHelper.isShortEdgeFeedDefault() && Arrays.asList(this.defaultDocumentSizes).contains(this.documentSize)) {
                hashMap.put("DocumentSize", this.documentSize);
            }
        } else if (PrintHelper.isShortEdgeFeedDefault()) {
            if (Arrays.asList(this.a6DocumentSizes).contains(this.documentSize)) {
                hashMap.put("DocumentSize", this.documentSize);
            }
        } else {
            if (Arrays.asList(this.allDocumentSizes).contains(this.documentSize)) {
                hashMap.put("DocumentSize", this.documentSize);
            }
        }

        if (PrinterDevice != null && PrinterDevice.isNcapPlatform()) {
            if (Arrays.asList(this.colorModeOptions).contains(this.colorMode)) {
                hashMap.put("ColorMode", this.colorMode);
            }
        }
        return hashMap;
    }

    /**
     * Null lists count as empty; the result is true if either list has an entry.
     */
    public boolean hasAddresses() {
        boolean hasAddresses = false;
        if (this.toAddresses != null && this.toAddresses.size() != 0) hasAddresses = true;
        if (this.ccAddresses != null && this.ccAddresses.size() != 0) hasAddresses = true;
        return hasAddresses;
    }

    /**
     * True when any one of file name, subject or body is non-null and non-empty; the job button
     * name is not considered.
     */
    public boolean hasMailContent() {
        boolean hasMailContent = false;
        if (this.fileName != null && !this.fileName.equals("")) {
            hasMailContent = true;
        }
        if (this.mailSubject != null && !this.mailSubject.equals("")) {
            hasMailContent = true;
        }
        if (this.mailBody != null && !this.mailBody.equals("")) {
            hasMailContent = true;
        }
        return hasMailContent;
    }

    /**
     * True only with a non-null CNMLManager context, a job, a job button name, and a job whose
     * preset is 1 and whose presetName is SEND_TO_MYSELF.
     */
    public boolean isSendToSelf() {
        if (CNMLManager.getContext() != null) {
            SendJob scanJob = this.scanJob;
            if (scanJob != null && this.jobButtonName != null) {
                scanJob = this.scanJob;
                if (scanJob != null) {
                    if (scanJob.preset == 1 && Objects.equals(this.scanJob.presetName,
                            "SEND_TO_MYSELF")) return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes every field back into scanJob as job keys and raises modified wherever a field
     * differs from its snapshot; it returns at once when there is no job. The flag and the job
     * change only here, so call it after all edits.
     */
    public void applyToJob() {
        SendJob scanJob = this.scanJob;
        if (scanJob == null) {
            return;
        }
        // For text fields, an empty current value against a null snapshot is not a change, and a
        // null current value is a change only if the snapshot is non-empty. For example, snapshot
        // null with current empty stays unmodified, and snapshot Scan with current null sets
        // modified; a null name leaves scanJob.name as it was.
        if (this.jobButtonName != null) {
            if (!(this.jobButtonName.equals("") && this.initialJobButtonName == null)
                    && !this.jobButtonName.equals(this.initialJobButtonName)) {
                this.modified = true;
            }
            scanJob.name = this.jobButtonName;
        } else if (this.initialJobButtonName != null && !this.initialJobButtonName.equals("")) {
            this.modified = true;
        }

        // The entry array is rebuilt from the lists, to-addresses first and then cc, each with
        // rowId 0, the job's jobId as hash and an empty name; all earlier entries, with their
        // names, are replaced.
        ArrayList tmpImgs = new ArrayList();
        if (this.toAddresses != null) {
            for (String addr : this.toAddresses) {
                String hash = scanJob.jobId;
                String setting = "ADDRESS_TYPE_TO";
                String name = "";
                AddressEntry addrEntry = new AddressEntry();
                addrEntry.rowId = 0;
                addrEntry.hash = hash;
                addrEntry.addressSetting = setting;
                addrEntry.address = addr;
                addrEntry.addressName = name;
                tmpImgs.add(addrEntry);
            }
        }
        if (this.ccAddresses != null) {
            for (String addr : this.ccAddresses) {
                String hash = scanJob.jobId;
                String setting = "ADDRESS_TYPE_CC";
                String name = "";
                AddressEntry addrEntry = new AddressEntry();
                addrEntry.rowId = 0;
                addrEntry.hash = hash;
                addrEntry.addressSetting = setting;
                addrEntry.address = addr;
                addrEntry.addressName = name;
                tmpImgs.add(addrEntry);
            }
        }

        // List.equals compares element by element in order, so the same addresses reordered count
        // as a change; a null live list never equals its snapshot and counts as a change too.
        if (this.initialCcAddresses != null && this.initialToAddresses != null) {
            if (!this.initialToAddresses.equals(this.toAddresses)
                    || !this.initialCcAddresses.equals(this.ccAddresses)) {
                this.modified = true;
            }
        }
        AddressEntry[] entries = new AddressEntry[0];
        scanJob.images = (AddressEntry[]) tmpImgs.toArray(entries);

        // Unlike the job name, a null subject, file name or body writes the empty string into the
        // job.
        if (this.mailSubject != null) {
            if (!(this.mailSubject.equals("") && this.initialMailSubject == null)
                    && !this.mailSubject.equals(this.initialMailSubject)) {
                this.modified = true;
            }
            scanJob.subject = this.mailSubject;
        } else {
            if (this.initialMailSubject != null && !this.initialMailSubject.equals("")) {
                this.modified = true;
            }
            scanJob.subject = "";
        }

        if (this.fileName != null) {
            if (!(this.fileName.equals("") && this.initialFileName == null)
                    && !this.fileName.equals(this.initialFileName)) {
                this.modified = true;
            }
            scanJob.filename = this.fileName;
        } else {
            if (this.initialFileName != null && !this.initialFileName.equals("")) {
                this.modified = true;
            }
            scanJob.filename = "";
        }

        if (this.mailBody != null) {
            if (!(this.mailBody.equals("") && this.initialMailBody == null)
                    && !this.mailBody.equals(this.initialMailBody)) {
                this.modified = true;
            }
            scanJob.body = this.mailBody;
        } else {
            if (this.initialMailBody != null && !this.initialMailBody.equals("")) {
                this.modified = true;
            }
            scanJob.body = "";
        }

        // For each option, a non-null snapshot that differs from the current value sets modified;
        // the value is then turned back into a key by first match, and a value with no match, null
        // included, leaves the job's key as it was.
        if (this.initialColorMode != null && !this.initialColorMode.equals(this.colorMode)) {
            this.modified = true;
        }
        for (Map.Entry<String, String> entry : this.colorModes.entrySet()) {
            if (entry.getValue().equals(this.colorMode)) {
                scanJob.color = entry.getKey();
                break;
            }
        }

        if (this.initialDocumentSize != null && !this.initialDocumentSize.equals(this.documentSize)) {
            this.modified = true;
        }
        // The document size key also sets the mode: NONE gives AUTO with autoDocumentSize UNKNOWN,
        // and any other key gives MANUAL with NONE, as in the int constructor.
        for (Map.Entry<String, String> entry : this.documentSizes.entrySet()) {
            if (entry.getValue().equals(this.documentSize)) {
                scanJob.manualDocumentSize = entry.getKey();
                if (scanJob.manualDocumentSize.equals("NONE")) {
                    scanJob.documentSize = "AUTO";
                    scanJob.autoDocumentSize = "UNKNOWN";
                } else {
                    scanJob.documentSize = "MANUAL";
                    scanJob.autoDocumentSize = "NONE";
                }
                break;
            }
        }

        if (this.initialResolution != null && !this.initialResolution.equals(this.resolution)) {
            this.modified = true;
        }
        for (Map.Entry<String, String> entry : this.resolutions.entrySet()) {
            if (entry.getValue().equals(this.resolution)) {
                scanJob.resolution = entry.getKey();
                break;
            }
        }

        // The file format is compared from the current side, so a null current format never counts
        // as a change, while a set format against a null snapshot does.
        if (this.fileFormat != null && !this.fileFormat.equals(this.initialFileFormat)) {
            this.modified = true;
        }
        for (Map.Entry<String, String> entry : this.fileFormats.entrySet()) {
            if (entry.getValue().equals(this.fileFormat)) {
                scanJob.fileFormat = entry.getKey();
                break;
            }
        }

        if (this.initialReadSize != null && !this.initialReadSize.equals(this.readSize)) {
            this.modified = true;
        }
        // Read size sets twoSideOriginalType to the key and twoSideOriginal to FALSE for NONE and
        // TRUE otherwise; for example ReadSide_LeftRight gives ORIGINAL_BOOK_TYPE and TRUE.
        for (Map.Entry<String, String> entry : this.readSizes.entrySet()) {
            if (entry.getValue().equals(this.readSize)) {
                scanJob.twoSideOriginalType = entry.getKey();
                if (scanJob.twoSideOriginalType.equals("NONE")) {
                    scanJob.twoSideOriginal = "FALSE";
                } else {
                    scanJob.twoSideOriginal = "TRUE";
                }
                break;
            }
        }

        if (this.initialDocumentOrientation != null && !this.initialDocumentOrientation.equals(this.documentOrientation)) {
            this.modified = true;
        }
        for (Map.Entry<String, String> entry : this.orientations.entrySet()) {
            if (entry.getValue().equals(this.documentOrientation)) {
                scanJob.originalImagesDirection = entry.getKey();
                break;
            }
        }

        // The job's own flag takes the sticky value, so it stays true once any earlier call has
        // found a change.
        scanJob.modified = this.modified;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int params) {
        // Written in the order that the Parcel constructor reads.
        dest.writeParcelable(this.scanJob, params);
        dest.writeString(this.jobButtonName);
        dest.writeString(this.fileName);
        dest.writeString(this.mailSubject);
        dest.writeString(this.mailBody);
        dest.writeString(this.fileFormat);
        dest.writeString(this.documentSize);
        dest.writeString(this.resolution);
        dest.writeString(this.colorMode);
        dest.writeString(this.readSize);
        dest.writeString(this.documentOrientation);
        // The four string lists come after the ten current scalar fields and before the ten
        // snapshot strings; the Parcel constructor reads them into lists it has just created.
        dest.writeStringList(this.toAddresses);
        dest.writeStringList(this.ccAddresses);
        dest.writeStringList(this.initialToAddresses);
        dest.writeStringList(this.initialCcAddresses);
        dest.writeString(this.initialJobButtonName);
        dest.writeString(this.initialFileName);
        dest.writeString(this.initialMailSubject);
        dest.writeString(this.initialMailBody);
        dest.writeString(this.initialFileFormat);
        dest.writeString(this.initialDocumentSize);
        dest.writeString(this.initialResolution);
        dest.writeString(this.initialColorMode);
        dest.writeString(this.initialReadSize);
        dest.writeString(this.initialDocumentOrientation);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }
}
