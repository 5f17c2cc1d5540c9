/*
 * Holds the editable state of one copy job: a CopyJob plus readable codes for color, duplex
 * (plex), staple, magnification and paper source, each paired with a snapshot of its starting
 * value. The CopyJob constructor decodes the job's raw fields through the static converters, and
 * applyToJob encodes the codes back, marking the job dirty when any code differs from its
 * snapshot. In between, getOptions lists the choices, setOptionByIndex picks one by the same
 * index, and getSettingValue reads it. hasUnsupportedSetting and getAvailableSettings apply one
 * shared rule set against the default device, returning a flag and the offending categories
 * respectively.
 */
package app.print2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.lantedor.CanonDevice;
import app.print.model2.CopyJob;
import app.version.AppVersionUtil;
import device.session.RemotePrinter;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;

public final class PrintSettings implements Parcelable {
    // The parcel contents are not read back; a fresh instance with default values is created.
    public static final Parcelable.Creator<PrintSettings> CREATOR =
            new Parcelable.Creator<PrintSettings>() {
                @Override public final PrintSettings createFromParcel(Parcel source) {
                    return new PrintSettings();
                }
                // Arrays for Parcelable are created empty, so each slot starts null.
                @Override public final PrintSettings[] newArray(int size) {
                    return new PrintSettings[size];
                }
            };
    /**
     * The job that applyToJob writes back into; it is null only after the no-argument constructor,
     * and then applyToJob does nothing.
     */
    @Nullable public CopyJob jobSettings = null;
    /**
     * Set to true by applyToJob when any working code differs from its snapshot and never cleared
     * in this class, so it stays true across later calls; it is copied into jobSettings.dirty.
     */
    public boolean modified = false;

    /**
     * Its insertion order (ACS_GRAY_SCALE, FULL_COLOR, BLACK_AND_WHITE) fixes the color option
     * indexes shared by getOptions and setOptionByIndex, so reordering it changes which color an
     * index selects.
     */
    public final ColorModeMap colorModeMap = new ColorModeMap();

    /**
     * This list and the three below give the order of choices returned by getOptions and the
     * meaning of each index in setOptionByIndex; for example, plex index 3 is
     * PLEX_LEFTANDRIGHT_OPEN_TO_SIMPLEX. Arrays.asList gives fixed-size lists, which getOptions
     * copies before returning.
     */
    public final List<String> plexModes = Arrays.asList(
            "SIMPLEX_TO_SIMPLEX",
            "SIMPLEX_TO_PLEX_LEFTANDRIGHT_OPEN",
            "SIMPLEX_TO_PLEX_UPANDDOWN_OPEN",
            "PLEX_LEFTANDRIGHT_OPEN_TO_SIMPLEX",
            "PLEX_UPANDDOWN_OPEN_TO_SIMPLEX",
            "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN",
            "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_UPANDDOWN_OPEN",
            "PLEX_UPANDDOWN_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN",
            "PLEX_UPANDDOWN_OPEN_TO_PLEX_UPANDDOWN_OPEN");
    public final List<String> stapleModes = Arrays.asList(
            "STAPLE_TOP_LEFT",
            "STAPLE_BOTTOM_LEFT",
            "STAPLE_NONE");
    public final List<String> magnificationModes = Arrays.asList(
            "MAGNIFICATION_NONE",
            "MAGNIFICATION_200_AB",
            "MAGNIFICATION_141_AB",
            "MAGNIFICATION_70_AB",
            "MAGNIFICATION_50_AB",
            "MAGNIFICATION_200_INCH",
            "MAGNIFICATION_129_INCH",
            "MAGNIFICATION_121_INCH",
            "MAGNIFICATION_78_INCH",
            "MAGNIFICATION_73_INCH",
            "MAGNIFICATION_64_INCH",
            "MAGNIFICATION_50_INCH");
    public final List<String> paperSelectModes = Arrays.asList(
            "PAPER_SELECT_AUTO",
            "PAPER_SELECT_BYPASS",
            "PAPER_SELECT_DRAWER_1",
            "PAPER_SELECT_DRAWER_2",
            "PAPER_SELECT_DRAWER_3",
            "PAPER_SELECT_DRAWER_4");

    /**
     * Working codes, edited through setOptionByIndex or by direct assignment. The defaults are the
     * codes the converters produce for a blank job from the position constructor, so a default
     * object and a new job agree. plex, staple, magnification and paperSelect must stay non-null,
     * because applyToJob switches on them and switching on a null String throws
     * NullPointerException.
     */
    @NonNull public String jobButtonName = "";
    @NonNull public String copies = "1";
    @NonNull public String colorMode = "ACS_GRAY_SCALE";
    @NonNull public String plex = "SIMPLEX_TO_SIMPLEX";
    @NonNull public String staple = "STAPLE_NONE";
    @NonNull public String magnification = "MAGNIFICATION_NONE";
    @NonNull public String paperSelect = "PAPER_SELECT_AUTO";

    /**
     * Snapshots taken when the object is built from a CopyJob; applyToJob compares each working
     * code with its snapshot to decide whether the job was modified. Nothing here updates them
     * afterwards, so a change stays reported for the life of the instance.
     */
    @NonNull public String originalJobButtonName = "";
    @NonNull public String originalCopies = "1";
    @NonNull public String originalColorMode = "ACS_GRAY_SCALE";
    @NonNull public String originalPlex = "SIMPLEX_TO_SIMPLEX";
    @NonNull public String originalStaple = "STAPLE_NONE";
    @NonNull public String originalMagnification = "MAGNIFICATION_NONE";
    @NonNull public String originalPaperSelect = "PAPER_SELECT_AUTO";

    @NonNull public HashMap extraSettings = new HashMap();

    /**
     * Magnification codes that count as unsupported when isShortEdgeFeedDefault is false; codes
     * not listed, such as MAGNIFICATION_141_AB, pass that check.
     */
    public final String[] magnificationChoices = new String[]{
            "MAGNIFICATION_200_AB",
            "MAGNIFICATION_50_AB",
            "MAGNIFICATION_200_INCH",
            "MAGNIFICATION_121_INCH",
            "MAGNIFICATION_73_INCH",
            "MAGNIFICATION_50_INCH",
    };
    /**
     * Color codes that count as unsupported in either feed branch whenever the default device is
     * not a color device.
     */
    public final String[] fullColorModes = new String[]{
            "FULL_COLOR",
    };
    /**
     * Paper codes that are flagged when short-edge feed is not the default. In the short-edge
     * branch, paperSelectDeviceModes below is used instead, and only for devices where
     * supportsProvideAddress is true.
     */
    public final String[] paperSelectFallbacks = new String[]{
            "PAPER_SELECT_AUTO",
    };
    public final String[] paperSelectDeviceModes = new String[]{
            "PAPER_SELECT_AUTO",
    };

    /**
     * Staple codes that need device support. They are flagged outright when the device
     * supportsProvideAddress, and otherwise only when the device's print settings have no Staple
     * entry. STAPLE_NONE is not listed, so it is never flagged.
     */
    public final String[] stapleModesSupported = new String[]{
            "STAPLE_TOP_LEFT",
            "STAPLE_BOTTOM_LEFT",
    };
    /**
     * Plex codes with a two-sided original, flagged when the default device is missing or reports
     * no document feeder support.
     */
    public final String[] plexModesNeedingFeeder = new String[]{
            "PLEX_LEFTANDRIGHT_OPEN_TO_SIMPLEX",
            "PLEX_UPANDDOWN_OPEN_TO_SIMPLEX",
            "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN",
            "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_UPANDDOWN_OPEN",
            "PLEX_UPANDDOWN_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN",
            "PLEX_UPANDDOWN_OPEN_TO_PLEX_UPANDDOWN_OPEN",
    };
    /**
     * Plex codes that print on both sides, flagged when the default device is missing or its print
     * settings have no Duplex entry. The two ..._TO_SIMPLEX codes appear only in the feeder list
     * above, so they pass this check.
     */
    public final String[] plexModesWithoutDuplex = new String[]{
            "SIMPLEX_TO_PLEX_LEFTANDRIGHT_OPEN",
            "SIMPLEX_TO_PLEX_UPANDDOWN_OPEN",
            "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN",
            "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_UPANDDOWN_OPEN",
            "PLEX_UPANDDOWN_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN",
            "PLEX_UPANDDOWN_OPEN_TO_PLEX_UPANDDOWN_OPEN",
    };
    /**
     * Color codes checked in the short-edge branch, and only for a non-color device that
     * supportsProvideAddress.
     */
    public final String[] colorModesForPrinter = new String[]{
            "ACS_GRAY_SCALE",
    };
    /**
     * Color codes checked outside the short-edge branch, for any device that
     * supportsProvideAddress, whatever its color support.
     */
    public final String[] colorModesForNonDevice = new String[]{
            "ACS_GRAY_SCALE",
    };

    /**
     * Builds a blank job at the given order position, with every raw field set to a value the
     * converters map back to this object's default codes; for example, collate DO_NOT_COLLATE with
     * stapleType NONE gives STAPLE_NONE. The working and snapshot codes are not set here and keep
     * their field defaults.
     */
    public PrintSettings(int position) {
        long now = System.currentTimeMillis();
        // The id comes from the identity hash of a freshly created Date object, not from its time
        // value, written as a decimal string.
        String id = String.valueOf(System.identityHashCode(new Date(now)));
        // Records the running app's version code on the job as a string.
        String version = String.valueOf(AppVersionUtil.getVersionCode());
        CopyJob newJob = new CopyJob();
        newJob.jobId = id;
        newJob.order = position;
        newJob.version = version;
        newJob.name = "";
        newJob.preset = 0;
        newJob.presetName = null;
        newJob.copies = "1";
        newJob.color = "ACS_GRAY_SCALE";
        // Both flags FALSE with types NONE is what toPlex reads as SIMPLEX_TO_SIMPLEX, which
        // matches the plex default.
        newJob.originalSide = "FALSE";
        newJob.printSide = "FALSE";
        newJob.printSideType = "NONE";
        newJob.originalSideType = "NONE";
        newJob.collate = "DO_NOT_COLLATE";
        newJob.stapleType = "NONE";
        newJob.stapleCornerType = "NONE";
        // NONE with NONE decodes to MAGNIFICATION_NONE.
        newJob.copyRatio = "NONE";
        newJob.stereotypedZoom = "NONE";
        newJob.zoomValue = "1000";
        newJob.zoomUnit = "1000";
        // AUTO with drawer NONE decodes to PAPER_SELECT_AUTO.
        newJob.drawerType = "AUTO";
        newJob.selectDrawer = "NONE";
        jobSettings = newJob;
    }

    /**
     * Decodes a stored job into codes. Each group of raw fields is converted only when every field
     * it needs is non-null; otherwise that code and its snapshot keep their defaults. The working
     * code and the snapshot get the same value, so applyToJob reports no change until something is
     * edited.
     */
    public PrintSettings(@NonNull CopyJob newJobSettings) {
        jobSettings = newJobSettings;
        if (newJobSettings.name != null) {
            jobButtonName = newJobSettings.name;
            originalJobButtonName = newJobSettings.name;
        }
        if (newJobSettings.copies != null) {
            copies = newJobSettings.copies;
            originalCopies = newJobSettings.copies;
        }
        if (newJobSettings.color != null) {
            // A color missing from colorModeMap makes get return null and requireNonNull throw
            // NullPointerException, so an unknown color fails construction instead of falling back
            // to a default.
            colorMode = Objects.requireNonNull(colorModeMap.get(newJobSettings.color));
            originalColorMode = Objects.requireNonNull(colorModeMap.get(newJobSettings.color));
        }
        // The job's side flags are passed as toPlex's duplex arguments and its side types as the
        // side arguments.
        if (newJobSettings.originalSide != null && newJobSettings.originalSideType != null
                && newJobSettings.printSide != null && newJobSettings.printSideType != null) {
            plex = toPlex(
                    newJobSettings.originalSide,
                    newJobSettings.originalSideType,
                    newJobSettings.printSide,
                    newJobSettings.printSideType);
            originalPlex = toPlex(
                    newJobSettings.originalSide,
                    newJobSettings.originalSideType,
                    newJobSettings.printSide,
                    newJobSettings.printSideType);
        }
        if (newJobSettings.collate != null && newJobSettings.stapleCornerType != null
                && newJobSettings.stapleType != null) {
            staple = toStaple(
                    newJobSettings.collate,
                    newJobSettings.stapleType,
                    newJobSettings.stapleCornerType);
            originalStaple = toStaple(
                    newJobSettings.collate,
                    newJobSettings.stapleType,
                    newJobSettings.stapleCornerType);
        }
        if (newJobSettings.copyRatio != null && newJobSettings.stereotypedZoom != null) {
            magnification = zoomToMagnification(
                    newJobSettings.copyRatio,
                    newJobSettings.stereotypedZoom);
            originalMagnification = zoomToMagnification(
                    newJobSettings.copyRatio,
                    newJobSettings.stereotypedZoom);
        }
        if (newJobSettings.drawerType != null && newJobSettings.selectDrawer != null) {
            paperSelect = toPaperSelect(
                    newJobSettings.drawerType,
                    newJobSettings.selectDrawer);
            originalPaperSelect = toPaperSelect(
                    newJobSettings.drawerType,
                    newJobSettings.selectDrawer);
        }
    }

    /**
     * Leaves jobSettings null and every code at its default; the parcel CREATOR builds instances
     * this way.
     */
    public PrintSettings() {
    }

    /**
     * Decodes ratio and zoom into a magnification code. NONE with NONE gives MAGNIFICATION_NONE,
     * and STEREOTYPED_ZOOM with ZOOM_x gives MAGNIFICATION_x. Every other pair, null arguments
     * included, falls back to MAGNIFICATION_NONE. For example, STEREOTYPED_ZOOM with ZOOM_78_INCH
     * gives MAGNIFICATION_78_INCH, while NONE with ZOOM_78_INCH gives MAGNIFICATION_NONE.
     */
    public static String zoomToMagnification(String ratio, String zoom) {
        String magnification = "MAGNIFICATION_NONE";
        if ("NONE".equals(ratio)
                && "NONE".equals(zoom))
            magnification = "MAGNIFICATION_NONE";
        else if ("STEREOTYPED_ZOOM".equals(ratio)
                && "ZOOM_200_AB".equals(zoom))
            magnification = "MAGNIFICATION_200_AB";
        else if ("STEREOTYPED_ZOOM".equals(ratio)
                && "ZOOM_141_AB".equals(zoom))
            magnification = "MAGNIFICATION_141_AB";
        else if ("STEREOTYPED_ZOOM".equals(ratio)
                && "ZOOM_70_AB".equals(zoom))
            magnification = "MAGNIFICATION_70_AB";
        else if ("STEREOTYPED_ZOOM".equals(ratio)
                && "ZOOM_50_AB".equals(zoom))
            magnification = "MAGNIFICATION_50_AB";
        else if ("STEREOTYPED_ZOOM".equals(ratio)
                && "ZOOM_200_INCH".equals(zoom))
            magnification = "MAGNIFICATION_200_INCH";
        else if ("STEREOTYPED_ZOOM".equals(ratio)
                && "ZOOM_129_INCH".equals(zoom))
            magnification = "MAGNIFICATION_129_INCH";
        else if ("STEREOTYPED_ZOOM".equals(ratio)
                && "ZOOM_121_INCH".equals(zoom))
            magnification = "MAGNIFICATION_121_INCH";
        else if ("STEREOTYPED_ZOOM".equals(ratio)
                && "ZOOM_78_INCH".equals(zoom))
            magnification = "MAGNIFICATION_78_INCH";
        else if ("STEREOTYPED_ZOOM".equals(ratio)
                && "ZOOM_73_INCH".equals(zoom))
            magnification = "MAGNIFICATION_73_INCH";
        else if ("STEREOTYPED_ZOOM".equals(ratio)
                && "ZOOM_64_INCH".equals(zoom))
            magnification = "MAGNIFICATION_64_INCH";
        else if ("STEREOTYPED_ZOOM".equals(ratio)
                && "ZOOM_50_INCH".equals(zoom))
            magnification = "MAGNIFICATION_50_INCH";
        return magnification;
    }

    /**
     * Decodes drawer type and drawer: AUTO needs drawer NONE, and MANUAL pairs with BYPASS or
     * DRAWER_1 to DRAWER_4. Any other pair, such as AUTO with DRAWER_2, yields PAPER_SELECT_AUTO.
     * The paper switch in applyToJob writes exactly these pairs back.
     */
    public static String toPaperSelect(String type, String drawer) {
        String paperSelect = "PAPER_SELECT_AUTO";
        if ("AUTO".equals(type) && "NONE".equals(drawer))
            paperSelect = "PAPER_SELECT_AUTO";
        else if ("MANUAL".equals(type) && "BYPASS".equals(drawer))
            paperSelect = "PAPER_SELECT_BYPASS";
        else if ("MANUAL".equals(type) && "DRAWER_1".equals(drawer))
            paperSelect = "PAPER_SELECT_DRAWER_1";
        else if ("MANUAL".equals(type) && "DRAWER_2".equals(drawer))
            paperSelect = "PAPER_SELECT_DRAWER_2";
        else if ("MANUAL".equals(type) && "DRAWER_3".equals(drawer))
            paperSelect = "PAPER_SELECT_DRAWER_3";
        else if ("MANUAL".equals(type) && "DRAWER_4".equals(drawer))
            paperSelect = "PAPER_SELECT_DRAWER_4";
        return paperSelect;
    }

    /**
     * Decodes the original and print duplex flags (TRUE or FALSE) and the side types into a plex
     * code. BOOK types map to LEFTANDRIGHT_OPEN and CALENDAR types to UPANDDOWN_OPEN; for example,
     * TRUE, ORIGINAL_CALENDAR_TYPE, TRUE, PRINT_BOOK_TYPE gives
     * PLEX_UPANDDOWN_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN. Any unmatched combination, such as print flag
     * TRUE with type NONE, yields SIMPLEX_TO_SIMPLEX.
     */
    public static String toPlex(String originalDuplex, String originalSide, String printDuplex, String printSide) {
        String plex = "SIMPLEX_TO_SIMPLEX";
        // When both flags are FALSE this case wins first, whatever the side types say; any side
        // whose flag is FALSE has its type ignored.
        if ("FALSE".equals(originalDuplex)
                && "FALSE".equals(printDuplex))
            plex = "SIMPLEX_TO_SIMPLEX";
        else if ("FALSE".equals(originalDuplex)
                && "TRUE".equals(printDuplex)
                && "PRINT_BOOK_TYPE".equals(printSide))
            plex = "SIMPLEX_TO_PLEX_LEFTANDRIGHT_OPEN";
        else if ("FALSE".equals(originalDuplex)
                && "TRUE".equals(printDuplex)
                && "PRINT_CALENDAR_TYPE".equals(printSide))
            plex = "SIMPLEX_TO_PLEX_UPANDDOWN_OPEN";
        else if ("TRUE".equals(originalDuplex)
                && "ORIGINAL_BOOK_TYPE".equals(originalSide)
                && "FALSE".equals(printDuplex))
            plex = "PLEX_LEFTANDRIGHT_OPEN_TO_SIMPLEX";
        else if ("TRUE".equals(originalDuplex)
                && "ORIGINAL_CALENDAR_TYPE".equals(originalSide)
                && "FALSE".equals(printDuplex))
            plex = "PLEX_UPANDDOWN_OPEN_TO_SIMPLEX";
        else if ("TRUE".equals(originalDuplex)
                && "ORIGINAL_BOOK_TYPE".equals(originalSide)
                && "TRUE".equals(printDuplex)
                && "PRINT_BOOK_TYPE".equals(printSide))
            plex = "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN";
        else if ("TRUE".equals(originalDuplex)
                && "ORIGINAL_CALENDAR_TYPE".equals(originalSide)
                && "TRUE".equals(printDuplex)
                && "PRINT_CALENDAR_TYPE".equals(printSide))
            plex = "PLEX_UPANDDOWN_OPEN_TO_PLEX_UPANDDOWN_OPEN";
        else if ("TRUE".equals(originalDuplex)
                && "ORIGINAL_BOOK_TYPE".equals(originalSide)
                && "TRUE".equals(printDuplex)
                && "PRINT_CALENDAR_TYPE".equals(printSide))
            plex = "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_UPANDDOWN_OPEN";
        else if ("TRUE".equals(originalDuplex)
                && "ORIGINAL_CALENDAR_TYPE".equals(originalSide)
                && "TRUE".equals(printDuplex)
                && "PRINT_BOOK_TYPE".equals(printSide))
            plex = "PLEX_UPANDDOWN_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN";
        return plex;
    }

    /**
     * Decodes collate, staple type and corner into a staple code. DO_NOT_COLLATE gives STAPLE_NONE
     * without looking at the other two arguments. STAPLE with STAPLE_CORNER gives TOP_LEFT or
     * BOTTOM_LEFT according to the corner, and every other combination also gives STAPLE_NONE.
     */
    public static String toStaple(String collate, String type, String cornerType) {
        String staple = "STAPLE_NONE";
        if ("DO_NOT_COLLATE".equals(collate))
            staple = "STAPLE_NONE";
        else if ("STAPLE".equals(collate)
                && "STAPLE_CORNER".equals(type)
                && "TOP_LEFT".equals(cornerType))
            staple = "STAPLE_TOP_LEFT";
        else if ("STAPLE".equals(collate)
                && "STAPLE_CORNER".equals(type)
                && "BOTTOM_LEFT".equals(cornerType))
            staple = "STAPLE_BOTTOM_LEFT";
        return staple;
    }

    /**
     * Returns the working code for a category name. copies is not among the handled names, so it
     * returns null, as do null and unknown categories.
     */
    public final String getSettingValue(String category) {
        if ("jobButtonName".equals(category)) return jobButtonName;
        if ("colorMode".equals(category)) return colorMode;
        if ("plex".equals(category)) return plex;
        if ("staple".equals(category)) return staple;
        if ("magnification".equals(category)) return magnification;
        if ("paperSelect".equals(category)) return paperSelect;
        return null;
    }

    /**
     * Builds a new, modifiable list of the choices for a category, in the order setOptionByIndex
     * uses, so a screen can pass the index of a picked row straight back. A null or unknown
     * category, and also jobButtonName or copies, returns an empty list. Copying the lists keeps
     * callers from altering the shared lists.
     */
    public final ArrayList getOptions(String category) {
        ArrayList options = new ArrayList();
        if (category != null) {
            if ("colorMode".equals(category)) {
                options = new ArrayList<>();
                // Values are collected rather than keys; they are identical in colorModeMap, so
                // the result is ACS_GRAY_SCALE, FULL_COLOR, BLACK_AND_WHITE in that order.
                for (Map.Entry<String, String> color : colorModeMap.entrySet()) {
                    options.add(color.getValue());
                }
            } else if ("plex".equals(category)) {
                options = new ArrayList<>(plexModes);
            } else if ("staple".equals(category)) {
                options = new ArrayList<>(stapleModes);
            } else if ("magnification".equals(category)) {
                options = new ArrayList<>(magnificationModes);
            } else if ("paperSelect".equals(category)) {
                options = new ArrayList<>(paperSelectModes);
            }
        }
        return options;
    }

    /**
     * Sets a category's working code to the choice at the given index of getOptions' list. It does
     * not touch modified, which applyToJob works out by comparison. For colorMode an out-of-range
     * index leaves the code unchanged, while for the list categories List.get throws
     * IndexOutOfBoundsException; unknown categories are ignored.
     */
    public final void setOptionByIndex(int position, String category) {
        if ("colorMode".equals(category)) {
            int index = 0;
            // Walks the whole map and counts entries, because a LinkedHashMap has no index access;
            // position 1 selects FULL_COLOR.
            for (Map.Entry<String, String> color : colorModeMap.entrySet()) {
                if (index == position) colorMode = color.getValue();
                index++;
            }
        } else if ("plex".equals(category)) {
            // For example, position 5 sets PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN.
            plex = plexModes.get(position);
        } else if ("staple".equals(category)) {
            staple = stapleModes.get(position);
        } else if ("magnification".equals(category)) {
            magnification = magnificationModes.get(position);
        } else if ("paperSelect".equals(category)) {
            paperSelect = paperSelectModes.get(position);
        }
    }

    /**
     * Returns true if any working code fails a device rule. The flag only ever turns on, so the
     * checks are independent and their order does not change the answer. The default device is
     * looked up again for each group of checks, and a missing device counts as lacking feeder,
     * staple and duplex support. getAvailableSettings repeats these exact conditions, so for the
     * same device state it returns a non-empty map exactly when this method returns true.
     */
    public final boolean hasUnsupportedSetting() {
        boolean unsupportedSetting = false;
        // The cast throws ClassCastException if the default device is not of the cast type; a null
        // device passes the cast and is checked below.
        RemotePrinter selectedDevice = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        // The short-edge-feed default chooses the rule set. In that branch, only devices that
        // supportsProvideAddress get the color and paper checks; in the other branch,
        // magnification and paper are always checked.
        if (PrintHelper.isShortEdgeFeedDefault()) {
            if (selectedDevice != null && selectedDevice.supportsProvideAddress()) {
                if (!PrintHelper.isDefaultDeviceColor()
                        && Arrays.asList(colorModesForPrinter).contains(colorMode))
                    unsupportedSetting = true;
                if (Arrays.asList(paperSelectDeviceModes).contains(paperSelect))
                    unsupportedSetting = true;
            }
        } else {
            if (Arrays.asList(magnificationChoices).contains(magnification))
                unsupportedSetting = true;
            // paperSelect defaults to PAPER_SELECT_AUTO, the only entry in paperSelectFallbacks,
            // so unedited default settings are flagged on this branch.
            if (Arrays.asList(paperSelectFallbacks).contains(paperSelect))
                unsupportedSetting = true;
            if (selectedDevice != null && selectedDevice.supportsProvideAddress()
                    && Arrays.asList(colorModesForNonDevice).contains(colorMode))
                unsupportedSetting = true;
        }
        // This check applies in both branches: FULL_COLOR on a non-color device is flagged.
        if (!PrintHelper.isDefaultDeviceColor()
                && Arrays.asList(fullColorModes).contains(colorMode))
            unsupportedSetting = true;
        CNMLDevice printerDevice = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        // Without a default device supportsFeeder is false, so a plex code such as
        // PLEX_UPANDDOWN_OPEN_TO_SIMPLEX is flagged.
        boolean supportsFeeder = printerDevice != null && printerDevice.isDocumentFeederSupport();
        if (!supportsFeeder && Arrays.asList(plexModesNeedingFeeder).contains(plex)) {
            unsupportedSetting = true;
        }
        String[] staples = stapleModesSupported;
        // For devices that supportsProvideAddress, both corner staples are flagged without
        // probing; other devices are probed for a Staple entry.
        if (selectedDevice != null && selectedDevice.supportsProvideAddress()) {
            if (Arrays.asList(staples).contains(staple)) unsupportedSetting = true;
        } else {
            CanonDevice stapleDevice = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
            boolean stapleSupported = false;
            if (stapleDevice != null) {
                // Probes a print-setting object built for the device, where a non-null Staple
                // entry counts as support. terminate is called right after the single lookup,
                // before the result is used.
                CNMLPrintSetting printSetting = new CNMLPrintSetting(stapleDevice, 0);
                boolean hasStapleSupport = printSetting.getContents("Staple") != null;
                printSetting.terminate();
                stapleSupported = hasStapleSupport;
            }
            if (!stapleSupported && Arrays.asList(staples).contains(staple)) {
                unsupportedSetting = true;
            }
        }
        CanonDevice duplexDevice = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        boolean duplexSupported = false;
        // The same probe is used for duplex. A missing device or a null Duplex entry leaves
        // duplexSupported false, so any code in plexModesWithoutDuplex, such as
        // SIMPLEX_TO_PLEX_UPANDDOWN_OPEN, is flagged.
        if (duplexDevice != null) {
            CNMLPrintSetting printSetting = new CNMLPrintSetting(duplexDevice, 0);
            boolean hasDuplexSupport = printSetting.getContents("Duplex") != null;
            printSetting.terminate();
            duplexSupported = hasDuplexSupport;
        }
        if (!duplexSupported && Arrays.asList(plexModesWithoutDuplex).contains(plex))
            unsupportedSetting = true;
        return unsupportedSetting;
    }

    /**
     * Mirrors hasUnsupportedSetting condition for condition, but instead of raising a flag it
     * records each failing category under its name (colorMode, paperSelect, magnification, plex or
     * staple) with the current code. A category that fails several rules is put again with the
     * same value, so each appears at most once; an empty map means nothing was flagged. The device
     * is queried again here, so the result can disagree with an earlier hasUnsupportedSetting call
     * if the default device changed.
     */
    public final HashMap getAvailableSettings() {
        HashMap availableSettings = new HashMap();
        RemotePrinter selectedDevice = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        if (PrintHelper.isShortEdgeFeedDefault()) {
            if (selectedDevice != null && selectedDevice.supportsProvideAddress()) {
                if (!PrintHelper.isDefaultDeviceColor()
                        && Arrays.asList(colorModesForPrinter).contains(colorMode))
                    availableSettings.put("colorMode", colorMode);
                if (Arrays.asList(paperSelectDeviceModes).contains(paperSelect))
                    availableSettings.put("paperSelect", paperSelect);
            }
        } else {
            if (Arrays.asList(magnificationChoices).contains(magnification))
                availableSettings.put("magnification", magnification);
            if (Arrays.asList(paperSelectFallbacks).contains(paperSelect))
                availableSettings.put("paperSelect", paperSelect);
            if (selectedDevice != null && selectedDevice.supportsProvideAddress()
                    && Arrays.asList(colorModesForNonDevice).contains(colorMode))
                availableSettings.put("colorMode", colorMode);
        }
        // This may overwrite a colorMode entry from the branch above; the value is the same
        // working code either way.
        if (!PrintHelper.isDefaultDeviceColor()
                && Arrays.asList(fullColorModes).contains(colorMode))
            availableSettings.put("colorMode", colorMode);
        CNMLDevice printerDevice = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        boolean supportsFeeder = printerDevice != null
                && printerDevice.isDocumentFeederSupport();
        if (!supportsFeeder && Arrays.asList(plexModesNeedingFeeder).contains(plex)) {
            availableSettings.put("plex", plex);
        }
        String[] staples = stapleModesSupported;
        if (selectedDevice != null && selectedDevice.supportsProvideAddress()) {
            if (Arrays.asList(staples).contains(staple)) availableSettings.put("staple", staple);
        } else {
            CanonDevice stapleDevice = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
            boolean stapleSupported = false;
            if (stapleDevice != null) {
                CNMLPrintSetting printSetting = new CNMLPrintSetting(stapleDevice, 0);
                boolean hasStapleSupport = printSetting.getContents("Staple") != null;
                printSetting.terminate();
                stapleSupported = hasStapleSupport;
            }
            if (!stapleSupported && Arrays.asList(staples).contains(staple)) {
                availableSettings.put("staple", staple);
            }
        }
        CanonDevice duplexDevice = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        boolean duplexSupported = false;
        if (duplexDevice != null) {
            CNMLPrintSetting printSetting = new CNMLPrintSetting(duplexDevice, 0);
            boolean hasDuplexSupport = printSetting.getContents("Duplex") != null;
            printSetting.terminate();
            duplexSupported = hasDuplexSupport;
        }
        // This can likewise replace a plex entry from the feeder check, again with the same value.
        if (!duplexSupported && Arrays.asList(plexModesWithoutDuplex).contains(plex))
            availableSettings.put("plex", plex);
        return availableSettings;
    }

    /**
     * Writes in this fixed order: the job, the modified flag as one byte, three option lists, the
     * seven working codes, the seven snapshots and two code arrays. Any code that reads this
     * parcel must read the values in the same order.
     */
    @Override public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.jobSettings, flags);
        dest.writeByte(this.modified ? (byte) 1 : (byte) 0);

        dest.writeStringList(this.plexModes);
        dest.writeStringList(this.stapleModes);
        dest.writeStringList(this.magnificationModes);

        dest.writeString(this.jobButtonName);
        dest.writeString(this.copies);
        dest.writeString(this.colorMode);
        dest.writeString(this.plex);
        dest.writeString(this.staple);
        dest.writeString(this.magnification);
        dest.writeString(this.paperSelect);

        dest.writeString(this.originalJobButtonName);
        dest.writeString(this.originalCopies);
        dest.writeString(this.originalColorMode);
        dest.writeString(this.originalPlex);
        dest.writeString(this.originalStaple);
        dest.writeString(this.originalMagnification);
        dest.writeString(this.originalPaperSelect);

        dest.writeStringArray(this.magnificationChoices);
        dest.writeStringArray(this.fullColorModes);
    }

    /**
     * Encodes the working codes back into jobSettings and marks the job dirty if any code differs
     * from its snapshot. Each switch is the inverse of the matching static converter, so decoding
     * the job again gives the same codes. Codes outside a switch's cases hit default and leave
     * those job fields unchanged. For example, changing staple from STAPLE_NONE to STAPLE_TOP_LEFT
     * sets modified, writes collate STAPLE, stapleType STAPLE_CORNER and corner TOP_LEFT, and sets
     * dirty to true.
     */
    public final void applyToJob() {
        // Without a job there is nothing to write, and modified keeps its value.
        if (jobSettings == null) return;

        // The comparison uses Objects.equals, so only a different string marks the job modified;
        // the name and copies are then written to the job as they are.
        if (!Objects.equals(originalJobButtonName, jobButtonName)) modified = true;
        jobSettings.name = jobButtonName;

        if (!Objects.equals(originalCopies, copies)) modified = true;
        jobSettings.copies = copies;

        if (!Objects.equals(originalColorMode, colorMode)) modified = true;
        // Color codes are stored on the job as they are, because colorModeMap maps every code to
        // itself.
        jobSettings.color = colorMode;

        if (!Objects.equals(originalPlex, plex)) modified = true;
        // Each case writes both flags and both side types together, leaving a combination that
        // toPlex decodes back to the same code.
        switch (plex) {
            case "SIMPLEX_TO_SIMPLEX":
                jobSettings.originalSide = "FALSE";
                jobSettings.originalSideType = "NONE";
                jobSettings.printSide = "FALSE";
                jobSettings.printSideType = "NONE";
                break;
            case "SIMPLEX_TO_PLEX_LEFTANDRIGHT_OPEN":
                jobSettings.originalSide = "FALSE";
                jobSettings.originalSideType = "NONE";
                jobSettings.printSide = "TRUE";
                jobSettings.printSideType = "PRINT_BOOK_TYPE";
                break;
            case "SIMPLEX_TO_PLEX_UPANDDOWN_OPEN":
                jobSettings.originalSide = "FALSE";
                jobSettings.originalSideType = "NONE";
                jobSettings.printSide = "TRUE";
                jobSettings.printSideType = "PRINT_CALENDAR_TYPE";
                break;
            case "PLEX_LEFTANDRIGHT_OPEN_TO_SIMPLEX":
                jobSettings.originalSide = "TRUE";
                jobSettings.originalSideType = "ORIGINAL_BOOK_TYPE";
                jobSettings.printSide = "FALSE";
                jobSettings.printSideType = "NONE";
                break;
            case "PLEX_UPANDDOWN_OPEN_TO_SIMPLEX":
                jobSettings.originalSide = "TRUE";
                jobSettings.originalSideType = "ORIGINAL_CALENDAR_TYPE";
                jobSettings.printSide = "FALSE";
                jobSettings.printSideType = "NONE";
                break;
            case "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN":
                jobSettings.originalSide = "TRUE";
                jobSettings.originalSideType = "ORIGINAL_BOOK_TYPE";
                jobSettings.printSide = "TRUE";
                jobSettings.printSideType = "PRINT_BOOK_TYPE";
                break;
            case "PLEX_UPANDDOWN_OPEN_TO_PLEX_UPANDDOWN_OPEN":
                jobSettings.originalSide = "TRUE";
                jobSettings.originalSideType = "ORIGINAL_CALENDAR_TYPE";
                jobSettings.printSide = "TRUE";
                jobSettings.printSideType = "PRINT_CALENDAR_TYPE";
                break;
            case "PLEX_LEFTANDRIGHT_OPEN_TO_PLEX_UPANDDOWN_OPEN":
                jobSettings.originalSide = "TRUE";
                jobSettings.originalSideType = "ORIGINAL_BOOK_TYPE";
                jobSettings.printSide = "TRUE";
                jobSettings.printSideType = "PRINT_CALENDAR_TYPE";
                break;
            case "PLEX_UPANDDOWN_OPEN_TO_PLEX_LEFTANDRIGHT_OPEN":
                jobSettings.originalSide = "TRUE";
                jobSettings.originalSideType = "ORIGINAL_CALENDAR_TYPE";
                jobSettings.printSide = "TRUE";
                jobSettings.printSideType = "PRINT_BOOK_TYPE";
                break;
            default: break;
        }

        if (!Objects.equals(originalStaple, staple)) modified = true;
        // Staple codes are written the same way, with each case setting all three fields that
        // toStaple reads.
        switch (staple) {
            case "STAPLE_NONE":
                jobSettings.collate = "DO_NOT_COLLATE";
                jobSettings.stapleType = "NONE";
                jobSettings.stapleCornerType = "NONE";
                break;
            case "STAPLE_TOP_LEFT":
                jobSettings.collate = "STAPLE";
                jobSettings.stapleType = "STAPLE_CORNER";
                jobSettings.stapleCornerType = "TOP_LEFT";
                break;
            case "STAPLE_BOTTOM_LEFT":
                jobSettings.collate = "STAPLE";
                jobSettings.stapleType = "STAPLE_CORNER";
                jobSettings.stapleCornerType = "BOTTOM_LEFT";
                break;
            default: break;
        }

        if (!Objects.equals(originalMagnification, magnification)) modified = true;
        // MAGNIFICATION_NONE sets both fields to NONE; every other case sets copyRatio to
        // STEREOTYPED_ZOOM and the matching ZOOM_ code.
        switch (magnification) {
            case "MAGNIFICATION_NONE":
                jobSettings.copyRatio = "NONE";
                jobSettings.stereotypedZoom = "NONE";
                break;
            case "MAGNIFICATION_200_AB":
                jobSettings.copyRatio = "STEREOTYPED_ZOOM";
                jobSettings.stereotypedZoom = "ZOOM_200_AB";
                break;
            case "MAGNIFICATION_141_AB":
                jobSettings.copyRatio ="STEREOTYPED_ZOOM";
                jobSettings.stereotypedZoom ="ZOOM_141_AB";
                break;
            case "MAGNIFICATION_70_AB":
                jobSettings.copyRatio ="STEREOTYPED_ZOOM";
                jobSettings.stereotypedZoom ="ZOOM_70_AB";
                break;
            case "MAGNIFICATION_50_AB":
                jobSettings.copyRatio ="STEREOTYPED_ZOOM";
                jobSettings.stereotypedZoom ="ZOOM_50_AB";
                break;
            case "MAGNIFICATION_200_INCH":
                jobSettings.copyRatio = "STEREOTYPED_ZOOM";
                jobSettings.stereotypedZoom = "ZOOM_200_INCH";
                break;
            case "MAGNIFICATION_129_INCH":
                jobSettings.copyRatio ="STEREOTYPED_ZOOM";
                jobSettings.stereotypedZoom ="ZOOM_129_INCH";
                break;
            case "MAGNIFICATION_121_INCH":
                jobSettings.copyRatio ="STEREOTYPED_ZOOM";
                jobSettings.stereotypedZoom ="ZOOM_121_INCH";
                break;
            case "MAGNIFICATION_78_INCH":
                jobSettings.copyRatio ="STEREOTYPED_ZOOM";
                jobSettings.stereotypedZoom ="ZOOM_78_INCH";
                break;
            case "MAGNIFICATION_73_INCH":
                jobSettings.copyRatio ="STEREOTYPED_ZOOM";
                jobSettings.stereotypedZoom ="ZOOM_73_INCH";
                break;
            case "MAGNIFICATION_64_INCH":
                jobSettings.copyRatio ="STEREOTYPED_ZOOM";
                jobSettings.stereotypedZoom ="ZOOM_64_INCH";
                break;
            case "MAGNIFICATION_50_INCH":
                jobSettings.copyRatio ="STEREOTYPED_ZOOM";
                jobSettings.stereotypedZoom ="ZOOM_50_INCH";
                break;
            default: break;
        }

        if (!Objects.equals(originalPaperSelect, paperSelect)) modified = true;
        // AUTO pairs with drawer NONE, and every other choice sets drawerType to MANUAL with its
        // drawer name.
        switch (paperSelect) {
            case "PAPER_SELECT_AUTO":
                jobSettings.drawerType ="AUTO";
                jobSettings.selectDrawer ="NONE";
                break;
            case "PAPER_SELECT_BYPASS":
                jobSettings.drawerType ="MANUAL";
                jobSettings.selectDrawer ="BYPASS";
                break;
            case "PAPER_SELECT_DRAWER_1":
                jobSettings.drawerType ="MANUAL";
                jobSettings.selectDrawer ="DRAWER_1";
                break;
            case "PAPER_SELECT_DRAWER_2":
                jobSettings.drawerType ="MANUAL";
                jobSettings.selectDrawer ="DRAWER_2";
                break;
            case "PAPER_SELECT_DRAWER_3":
                jobSettings.drawerType ="MANUAL";
                jobSettings.selectDrawer ="DRAWER_3";
                break;
            case "PAPER_SELECT_DRAWER_4":
                jobSettings.drawerType ="MANUAL";
                jobSettings.selectDrawer ="DRAWER_4";
                break;
            default: break;
        }

        // The job's dirty flag is overwritten with the cumulative modified value, so a true from
        // an earlier call persists even if the codes were later set back to their snapshots.
        jobSettings.dirty = modified;
    }

    /**
     * Zero reports that the parcel holds no special objects such as file descriptors.
     */
    @Override public final int describeContents() { return 0; }
}
