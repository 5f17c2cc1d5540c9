/*
 * Edits the fax scan settings of one FaxJob as display values and writes them back as job keys.
 * The FaxJob constructor translates job keys through the four maps into current values and keeps a
 * copy in the original* fields; selectOption or direct field writes then change the current
 * values. applyChanges maps each current value back to its key, sets changed when any value
 * differs from its original and stores the result in the job. getOptions lists each map's values
 * in insertion order, the same order selectOption indexes. Document-size checks depend on the
 * default device's platform and on PrintHelper.isShortEdgeFeedDefault().
 */
package app.print2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.lantedor.CanonDevice;
import app.print.model2.FaxJob;
import app.version.AppVersionUtil;
import device.session.RemotePrinter;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

public final class ScanSettings2 implements Parcelable {

    /**
     * The job read from and written to; the int constructor leaves it null, and applyChanges needs
     * it non-null.
     */
    public FaxJob faxJob = null;
    /**
     * applyChanges only ever sets this to true, so once raised it stays true across later calls,
     * even if values are edited back.
     */
    public boolean changed = false;
    public final DocumentSizeMap documentSizes = new DocumentSizeMap();
    public final ResolutionMap resolutions = new ResolutionMap();
    public final ReadSizeMap readSizes = new ReadSizeMap();
    public final ShadeValueMap shadeValues = new ShadeValueMap();
    public @NonNull String jobButtonName = "";
    public @NonNull String faxNumber = "";
    public @NonNull String destinationName = "";
    /**
     * These defaults equal what the FaxJob constructor derives from the job the no-arg constructor
     * builds: manual size NONE gives scanSetting_Auto, type NONE gives OneSide and density 8 gives
     * shade 0.
     */
    public @NonNull String documentSize = "scanSetting_Auto";
    public @NonNull String resolution = "DPI_200X200";
    public @NonNull String readSize = "OneSide";
    public @NonNull String shadeValue = "0";
    /**
     * Snapshot of the values read from the job; applyChanges compares the current values against
     * these.
     */
    public @NonNull String originalJobButtonName = "";
    public @NonNull String originalFaxNumber = "";
    public @NonNull String originalDestinationName = "";
    public @NonNull String originalDocumentSize = "scanSetting_Auto";
    public @NonNull String originalResolution = "DPI_200X200";
    public @NonNull String originalReadSize = "OneSide";
    public @NonNull String originalShadeValue = "0";
    /**
     * Allowed-size lists for the three device cases in getSizeRestrictions and
     * isDocumentSizeAllowed: plainSizes for a non-NCAP device without short-edge default, a6Sizes
     * with it, autoOnlySizes for NCAP.
     */
    public final String[] plainSizes = new String[]{"scanSetting_Auto", "SIZE_A3_PORTRAIT", "SIZE_A4R_PORTRAIT", "SIZE_A5R_PORTRAIT", "SIZE_B4_PORTRAIT", "SIZE_B5R_PORTRAIT", "SIZE_LTRR_PORTRAIT", "SIZE_STMTR_PORTRAIT", "SIZE_11X17_PORTRAIT"};
    public final String[] a6Sizes = new String[]{"SIZE_A6_PORTRAIT"};
    public final String[] autoOnlySizes = new String[]{"scanSetting_Auto"};

    // The parcel contents are not read back
    public static final Parcelable.Creator<ScanSettings2> CREATOR = new Parcelable.Creator<ScanSettings2>() {
        @Override
        public ScanSettings2 createFromParcel(Parcel in) {
            return new ScanSettings2(0);
        }

        @Override
        public ScanSettings2[] newArray(int size) {
            return new ScanSettings2[size];
        }
    };

    /**
     * Since the display fields keep their declared defaults, which match these job keys, current
     * and original values agree and applyChanges reports no change until something is edited.
     */
    public ScanSettings2() {
        long now = System.currentTimeMillis();
        // The id is the identity hash of a throwaway Date object, not the timestamp, so it does
        // not encode the time.
        String jobId = String.valueOf(System.identityHashCode(new Date(now)));
        String version = String.valueOf(AppVersionUtil.getVersionCode());
        FaxJob fj = new FaxJob();
        fj.jobId = jobId;
        fj.order = 0;
        fj.version = version;
        fj.name = "";
        fj.preset = 0;
        fj.presetName = null;
        fj.faxNumber = "";
        fj.addressName = "";
        fj.twoSideOriginal = "FALSE";
        fj.twoSideOriginalType = "NONE";
        // autoDocumentSize starts as NONE here; applyChanges writes UNKNOWN when the chosen size
        // maps back to NONE.
        fj.documentSize = "AUTO";
        fj.autoDocumentSize = "NONE";
        fj.manualDocumentSize = "NONE";
        fj.resolution = "DPI_200X200";
        fj.scanDensityType = "MANUAL";
        // Density 8 is the middle key of ShadeValueMap and shows as shade 0.
        fj.densityValue = "8";
        faxJob = fj;
    }

    /**
     * Leaves faxJob null, and applyChanges needs it set.
     */
    public ScanSettings2(int v) {}

    /**
     * Copies each non-null job field into both the current and original value, translating keys
     * through the maps; null fields keep their defaults. Every present key must be in its map,
     * otherwise Objects.requireNonNull throws NullPointerException.
     */
    public ScanSettings2(FaxJob fj) {
        faxJob = fj;
        String value = fj.name;
        if (value != null) {
            jobButtonName = value;
            originalJobButtonName = value;
        }

        // The destination name is read only when the fax number is non-null; with a null number it
        // stays empty.
        value = fj.faxNumber;
        if (value != null) {
            faxNumber = value;
            originalFaxNumber = value;
            value = fj.addressName;
            if (value != null) {
                destinationName = value;
                originalDestinationName = value;
            }
        }

        value = fj.documentSize;
        if (value != null) {
            // AUTO and MANUAL both translate manualDocumentSize: AUTO with NONE gives
            // scanSetting_Auto, MANUAL with A4 gives SIZE_A4_PORTRAIT. Any other documentSize
            // keeps the default.
            if (value.equals("AUTO")) {
                documentSize = Objects.requireNonNull(documentSizes.get(fj.manualDocumentSize));
                originalDocumentSize = Objects.requireNonNull(documentSizes.get(fj.manualDocumentSize));
            } else if (fj.documentSize.equals("MANUAL")) {
                documentSize = Objects.requireNonNull(documentSizes.get(fj.manualDocumentSize));
                originalDocumentSize = Objects.requireNonNull(documentSizes.get(fj.manualDocumentSize));
            }
        }

        value = fj.resolution;
        if (value != null) {
            resolution = Objects.requireNonNull(resolutions.get(value));
            originalResolution = Objects.requireNonNull(resolutions.get(fj.resolution));
        }

        value = fj.twoSideOriginalType;
        if (value != null) {
            readSize = Objects.requireNonNull(readSizes.get(value));
            originalReadSize = Objects.requireNonNull(readSizes.get(fj.twoSideOriginalType));
        }

        value = fj.densityValue;
        if (value != null) {
            // Density keys translate through ShadeValueMap, e.g. 12 gives shade 2; an odd key such
            // as 7 has no entry and throws.
            shadeValue = Objects.requireNonNull(shadeValues.get(value));
            originalShadeValue = Objects.requireNonNull(shadeValues.get(fj.densityValue));
        }

    }

    /**
     * Keys are case-sensitive: jobButtonName is lower camel case, the rest start upper-case; any
     * other key, null included, gives null.
     */
    public String getSettingValue(String key) {
        if ("jobButtonName".equals(key)) {
            return jobButtonName;
        } else if ("FaxNumber".equals(key)) {
            return faxNumber;
        } else if ("DestinationName".equals(key)) {
            return destinationName;
        } else if ("DocumentSize".equals(key)) {
            return documentSize;
        } else if ("Resolution".equals(key)) {
            return resolution;
        } else if ("ReadSize".equals(key)) {
            return readSize;
        } else {
            return "ShadeValue".equals(key) ? shadeValue : null;
        }
    }

    /**
     * The map holds DocumentSize with the current size only when isDocumentSizeAllowed would
     * return true, and is empty otherwise. The default device must be null or a CanonDevice, or
     * the cast throws ClassCastException.
     */
    public HashMap getSizeRestrictions() {
        HashMap sizes = new HashMap();
        RemotePrinter dev = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        if (dev != null && dev.isNcapPlatform()) {
            // On an NCAP device only the auto size passes, and only while short-edge feed is not
            // the default; e.g. SIZE_A4_PORTRAIT gives an empty map in every case, as no list
            // contains it.
            if (!PrintHelper.isShortEdgeFeedDefault() && Arrays.asList(autoOnlySizes).contains(documentSize)) {
                sizes.put("DocumentSize", documentSize);
            }
        } else if (PrintHelper.isShortEdgeFeedDefault()) {
            if (Arrays.asList(a6Sizes).contains(documentSize)) {
                sizes.put("DocumentSize", documentSize);
            }
        } else if (Arrays.asList(plainSizes).contains(documentSize)) {
            sizes.put("DocumentSize", documentSize);
        }

        return sizes;
    }

    /**
     * Position i in the list is the value selectOption(i, key) selects; null or unknown keys give
     * an empty list. ReadSize, for example, gives OneSide, ReadSide_LeftRight, ReadSide_UpBottom.
     */
    public ArrayList getOptions(String key) {
        ArrayList options = new ArrayList();
        if (key != null) {
            if ("DocumentSize".equals(key)) {
                options = new ArrayList();
                for (Map.Entry<String, String> entry : documentSizes.entrySet()) {
                    options.add(entry.getValue());
                }
            } else if ("Resolution".equals(key)) {
                options = new ArrayList();
                for (Map.Entry<String, String> entry : resolutions.entrySet()) {
                    options.add(entry.getValue());
                }
            } else if ("ReadSize".equals(key)) {
                options = new ArrayList();
                for (Map.Entry<String, String> entry : readSizes.entrySet()) {
                    options.add(entry.getValue());
                }
            } else if ("ShadeValue".equals(key)) {
                options = new ArrayList();
                for (Map.Entry<String, String> entry : shadeValues.entrySet()) {
                    options.add(entry.getValue());
                }
            }
        }

        return options;
    }

    /**
     * NCAP device with short-edge default off and scanSetting_Auto gives true; a device that is
     * not NCAP, or none, with the default on accepts only SIZE_A6_PORTRAIT.
     */
    public boolean isDocumentSizeAllowed() {
        RemotePrinter dev = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        return dev != null && dev.isNcapPlatform() ? (!PrintHelper.isShortEdgeFeedDefault() && Arrays.asList(autoOnlySizes).contains(documentSize)) : (PrintHelper.isShortEdgeFeedDefault() ? Arrays.asList(a6Sizes).contains(documentSize) : Arrays.asList(plainSizes).contains(documentSize));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Walks the map in insertion order and sets the field to the value at position sel; an
     * out-of-range sel or unknown key changes nothing. selectOption(2, "ShadeValue") sets
     * shadeValue to -2. changed is not touched.
     */
    public void selectOption(int sel, String key) {
        int idx = 0;
        if ("DocumentSize".equals(key)) {
            for (Map.Entry<String, String> entry : documentSizes.entrySet()) {
                if (idx == sel) {
                    documentSize = entry.getValue();
                    return;
                }

                ++idx;
            }
        } else if ("Resolution".equals(key)) {
            for (Map.Entry<String, String> entry : resolutions.entrySet()) {
                if (idx == sel) {
                    resolution = entry.getValue();
                    return;
                }

                ++idx;
            }
        } else if ("ReadSize".equals(key)) {
            for (Map.Entry<String, String> entry : readSizes.entrySet()) {
                if (idx == sel) {
                    readSize = entry.getValue();
                    return;
                }

                ++idx;
            }
        } else if ("ShadeValue".equals(key)) {
            for (Map.Entry<String, String> entry : shadeValues.entrySet()) {
                if (idx == sel) {
                    shadeValue = entry.getValue();
                    return;
                }

                ++idx;
            }
        }

    }

    /**
     * Each job field is written even when unchanged, by finding the map entry whose value equals
     * the current value; values are unique per map, and a value with no entry leaves that job
     * field as it was.
     */
    public void applyChanges() {
        if (!originalJobButtonName.equals(jobButtonName)) {
            changed = true;
        }

        FaxJob fj = faxJob;
        fj.name = jobButtonName;
        if (!originalFaxNumber.equals(faxNumber) || !originalDestinationName.equals(destinationName)) {
            changed = true;
        }

        fj.faxNumber = faxNumber;
        fj.addressName = destinationName;
        if (!originalDocumentSize.equals(documentSize)) {
            changed = true;
        }

        // A size mapping back to NONE becomes AUTO with autoDocumentSize UNKNOWN; any other
        // becomes MANUAL with autoDocumentSize NONE, e.g. SIZE_B4_PORTRAIT gives
        // manualDocumentSize B4.
        for (Map.Entry<String, String> entry : documentSizes.entrySet()) {
            if (entry.getValue().equals(documentSize)) {
                fj.manualDocumentSize = entry.getKey();
                if (fj.manualDocumentSize.equals("NONE")) {
                    fj.documentSize = "AUTO";
                    fj.autoDocumentSize = "UNKNOWN";
                } else {
                    fj.documentSize = "MANUAL";
                    fj.autoDocumentSize = "NONE";
                }
                break;
            }
        }

        if (!originalResolution.equals(resolution)) {
            changed = true;
        }

        for (Map.Entry<String, String> entry : resolutions.entrySet()) {
            if (entry.getValue().equals(resolution)) {
                fj.resolution = entry.getKey();
                break;
            }
        }

        if (!originalReadSize.equals(readSize)) {
            changed = true;
        }

        // Both two-sided types set twoSideOriginal TRUE; OneSide maps back to NONE and FALSE.
        for (Map.Entry<String, String> entry : readSizes.entrySet()) {
            if (entry.getValue().equals(readSize)) {
                fj.twoSideOriginalType = entry.getKey();
                if (fj.twoSideOriginalType.equals("NONE")) {
                    fj.twoSideOriginal = "FALSE";
                } else {
                    fj.twoSideOriginal = "TRUE";
                }
                break;
            }
        }

        if (!originalShadeValue.equals(shadeValue)) {
            changed = true;
        }

        // Shade -1, for example, maps back to density 6.
        for (Map.Entry<String, String> entry : shadeValues.entrySet()) {
            if (entry.getValue().equals(shadeValue)) {
                fj.densityValue = entry.getKey();
                break;
            }
        }

        fj.settingsChanged = changed;
    }

    /**
     * Writes the job, the flag as a byte, the seven current and seven original values, then
     * plainSizes and a6Sizes; autoOnlySizes is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(faxJob, flags);
        dest.writeByte((byte) (changed ? 1 : 0));
        dest.writeString(jobButtonName);
        dest.writeString(faxNumber);
        dest.writeString(destinationName);
        dest.writeString(documentSize);
        dest.writeString(resolution);
        dest.writeString(readSize);
        dest.writeString(shadeValue);
        dest.writeString(originalJobButtonName);
        dest.writeString(originalFaxNumber);
        dest.writeString(originalDestinationName);
        dest.writeString(originalDocumentSize);
        dest.writeString(originalResolution);
        dest.writeString(originalReadSize);
        dest.writeString(originalShadeValue);
        dest.writeStringArray(plainSizes);
        dest.writeStringArray(a6Sizes);
    }
}
