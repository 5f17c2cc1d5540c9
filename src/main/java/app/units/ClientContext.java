package app.units;

import android.media.ExifInterface;

import app.lantedor.CanonDevice;
import app.measurement.data.ScanSettings2;

import cpb.jp.co.canon.android.cnml.util.pdf.CNMLPDFCreator;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import model.JobParams;
import scan.ScanPdfReceiver;

/**
 * The client side of one WSD scan: the job settings, the phase it is in, the device the results
 * go to, and the PDF that the pages are added to. Sizes are in thousandths of an inch, as the
 * scanner configuration gives them.
 */
public final class ClientContext extends ScanPdfReceiver {

    public enum JobPhase { NONE, STARTING_JOB, START_JOB, SCANNING }

    public enum FileFormat { JPEG, PDF }

    public enum Rotation { ROTATE_NONE, ROTATE_90, ROTATE_180, ROTATE_270 }

    public enum PageOrientation { LEFT_RIGHT, TOP_BOTTOM }

    /** Size names with their width and height. */
    private static final String[] SIZE_NAMES = {"SIZE_A3_PORTRAIT", "SIZE_A4_PORTRAIT", "SIZE_A4R_PORTRAIT",
            "SIZE_A5_PORTRAIT", "SIZE_A5R_PORTRAIT", "SIZE_B4_PORTRAIT", "SIZE_B5_PORTRAIT", "SIZE_B5R_PORTRAIT",
            "SIZE_LETTER_PORTRAIT", "SIZE_LTRR_PORTRAIT", "SIZE_LEGAL_PORTRAIT", "SIZE_STMT_PORTRAIT",
            "SIZE_STMTR_PORTRAIT", "SIZE_11X17_PORTRAIT"};
    private static final int[][] SIZES = {{11693, 16535}, {8268, 11693}, {11693, 8268}, {5827, 8268}, {8268, 5827},
            {10118, 14331}, {7165, 10118}, {10118, 7165}, {8500, 11000}, {11000, 8500}, {8500, 14000}, {5500, 8500},
            {8500, 5500}, {11000, 17000}};

    public JobPhase phase = JobPhase.NONE;
    /** An error already found for the job; nonzero, it is reported instead of a request's result. */
    public int errorResult = 0;
    public boolean sizeAccepted = false;
    public FileFormat fileFormat = FileFormat.JPEG;
    public ScanSettings2 settings;
    public CanonDevice device;
    public boolean hasPageOverride = false;
    public int pageOverride = 0;
    public boolean considerRotation = false;
    public boolean rotateEvenPages = false;
    public boolean isDuplex = false;
    public PageOrientation pageOrientation = PageOrientation.LEFT_RIGHT;
    public CNMLPDFCreator pdfDocument;
    public int pageCount = 0;
    public final ArrayList<String> savedPaths = new ArrayList<>();
    /** Progress of the page being retrieved, 0 to 100. */
    public int progress = 0;

    /**
     * The job result of a WSD result: the scan screen reads the WSD codes as they are (33817344 a
     * cancel, 33829122 a scanner error), so each passes unchanged.
     */
    public static int convertResult(int result) {
        return result;
    }

    /** The width of the named size, or its height when height is true; 0 for an unknown name. */
    public static int sizeConstant(String name, boolean height) {
        for (int i = 0; i < SIZE_NAMES.length; i++) {
            if (SIZE_NAMES[i].equals(name)) {
                return SIZES[i][height ? 1 : 0];
            }
        }
        return 0;
    }

    /** The size names that fit between the minimum and maximum width and height. */
    public static ArrayList<String> sizeRange(int minWidth, int minHeight, int maxWidth, int maxHeight) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < SIZE_NAMES.length; i++) {
            int width = SIZES[i][0];
            int height = SIZES[i][1];
            if (width >= minWidth && width <= maxWidth && height >= minHeight && height <= maxHeight) {
                names.add(SIZE_NAMES[i]);
            }
        }
        return names;
    }

    /** The colour modes of the setting list for the scanner's colour entries (RGB24, Grayscale8 ...). */
    public static ArrayList<String> colorModes(ArrayList<String> entries) {
        ArrayList<String> modes = new ArrayList<>();
        if (entries == null) {
            return modes;
        }
        for (String entry : entries) {
            String mode = entry.startsWith("RGB") ? "Color"
                    : entry.startsWith("Grayscale") ? "GrayScale"
                    : entry.startsWith("BlackAndWhite") ? "Binary" : null;
            if (mode != null && !modes.contains(mode)) {
                modes.add(mode);
            }
        }
        return modes;
    }

    /** The bit depths of the colour entries (RGB24 gives 24) or, with color false, of the grey ones. */
    public static ArrayList<Integer> gradationColor(ArrayList<String> entries, boolean color) {
        ArrayList<Integer> depths = new ArrayList<>();
        if (entries == null) {
            return depths;
        }
        String prefix = color ? "RGB" : "Grayscale";
        for (String entry : entries) {
            if (entry.startsWith(prefix)) {
                String digits = entry.replaceAll("\\D", "");
                if (!digits.isEmpty() && !depths.contains(Integer.valueOf(digits))) {
                    depths.add(Integer.valueOf(digits));
                }
            }
        }
        return depths;
    }

    /** The scanner's input sources and document types as setting values (Text gives String ...). */
    public static ArrayList<String> toSettingValue(ArrayList<String> values) {
        ArrayList<String> settingValues = new ArrayList<>();
        if (values == null) {
            return settingValues;
        }
        for (String value : values) {
            switch (value) {
                case "Text":
                    settingValues.add("String");
                    break;
                case "Photo":
                    settingValues.add("Picture");
                    break;
                case "Mixed":
                    settingValues.add("StrAndPict");
                    break;
                default:
                    settingValues.add(value);
                    break;
            }
        }
        return settingValues;
    }

    /** The rotation in degrees that the image's EXIF orientation asks for. */
    public static int getImageRotation(String path) {
        return CNMLACmnUtil.parseOrientation(CNMLACmnUtil.getExifOrientation(path));
    }

    /** Writes the EXIF orientation value into the image; false when the file cannot be rewritten. */
    public static boolean writeExifOrientation(int orientation, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            CNMLACmnLog.out(e);
            return false;
        }
    }

    public boolean needsRotation(String path) {
        return getImageRotation(path) != 0;
    }

    /** The page result of adding a page to the PDF: 0 when it was added, else the creator's code. */
    public int checkAddPage(int result, JobParams page) {
        if (result != 0) {
            CNMLACmnLog.outObjectInfo(2, this, "checkAddPage", "result = " + result + ", page = " + page.title);
        }
        return result;
    }

    public void notifyProgress(int progress) {
        this.progress = progress;
    }
}
