package app.media;

import android.os.Environment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's storage folders (set by MimeTypes.initPaths) and the file tables MimeTypes reads by one
 * shared index: EXTENSIONS, MIME_TYPES and FILE_TYPES. File types 1 to 4 are documents (PDF, Word,
 * Excel, PowerPoint), 0 and 5 to 8 images (JPEG, PNG, BMP, GIF, HEIF), 9 anything else.
 */
public final class AppStorage {

    public static final String[] EXTENSIONS = {
            ".jpg", ".jpeg", ".jpe", ".png", ".bmp", ".bmp", ".gif", ".heic", ".heif",
            ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
            ".txt", ".csv", ".htm", ".html", ".xml", ".rtf", ".xps", ".tif", ".tiff", ".webp", ".svg",
            ".zip", ".odt", ".ods", ".odp", ".mp3", ".mp4", ".3gp", ".mov"};

    public static final String[] MIME_TYPES = {
            "image/jpeg", "image/jpeg", "image/jpeg", "image/png", "image/bmp", "image/x-ms-bmp",
            "image/gif", "image/heic", "image/heif",
            "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain", "text/csv", "text/html", "text/html", "text/xml", "application/rtf",
            "application/vnd.ms-xpsdocument", "image/tiff", "image/tiff", "image/webp", "image/svg+xml",
            "application/zip", "application/vnd.oasis.opendocument.text",
            "application/vnd.oasis.opendocument.spreadsheet",
            "application/vnd.oasis.opendocument.presentation", "audio/mpeg", "video/mp4", "video/3gpp",
            "video/quicktime"};

    public static final int[] FILE_TYPES = {
            0, 0, 0, 5, 6, 6, 7, 8, 8,
            1, 2, 2, 3, 3, 4, 4,
            9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
            9, 9, 9, 9, 9, 9, 9, 9};

    /** Path part that marks the app's own folders (base/ij/...). */
    public static final String appFolder = "/ij/";

    /** Folders the image scanner never walks: the apps' private data on shared storage. */
    public static final List<String> EXCLUDED_PATHS = new ArrayList<>(Arrays.asList(
            Environment.getExternalStorageDirectory().getPath() + "/Android"));

    public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory().getPath();
    public static String baseDir = "";
    public static String thumbDir = "";
    public static String workDir = "";
    public static String tempDir = "";
    public static String contentsThumbDir = "";
    public static String workShareDir = "";

    public static final String dcimDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    public static final String picturesDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
    public static final String downloadsDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /** Where scans received on Android 9 and older are saved: PDF, images (JPEG, TIFF), others. */
    public static final String pdfDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath();
    public static final String imageDir = picturesDir;
    public static final String otherDir = downloadsDir;

    /** The camera's folder and the second folder some cameras write to. */
    public static final String CAMERA_PATH = dcimDir + "/Camera";
    public static final String CAMERA_EXTRA = dcimDir + "/100MEDIA";
    /** The mail apps' attachment caches on shared storage. */
    public static final String CACHE_PATH = DEFAULT_PATH + "/Android/data/com.android.email/cache";
    public static final String CACHE_EXTRA = DEFAULT_PATH + "/Android/data/com.google.android.gm/cache";

    private AppStorage() {
    }
}
