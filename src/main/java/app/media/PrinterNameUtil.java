package app.media;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import printer.Printer;

import java.io.File;
import java.io.IOException;

/**
 * Folder helpers for the app's storage.
 */
public final class PrinterNameUtil {

    private PrinterNameUtil() {
    }

    /** Creates the folder and its parents; throws when it cannot be made. */
    public static void makeDirs(String path) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
    }

    /** Puts an empty .nomedia file in the folder so media scans pass it over. */
    public static void createNoMediaFile(String dirPath) {
        try {
            File noMedia = new File(dirPath, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (IOException | SecurityException e) {
        }
    }

    /** Deletes the folder at path with everything in it. */
    public static void deleteTempDir(@Nullable String path) {
        if (path != null) {
            deleteTree(new File(path));
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Returns the folder, created if missing, or null when the path is empty or the folder cannot
     * be made. With noMedia the folder is also kept out of media scans.
     */
    @Nullable
    public static File ensureDirectory(@Nullable String path, boolean noMedia) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        if (noMedia) {
            createNoMediaFile(path);
        }
        return dir;
    }

    /** The printer's model name as the support URLs take it (URL-encoded, "" when unknown). */
    public static String getModelName(Printer printer) {
        String modelName = printer.getModelName();
        if (modelName == null) {
            return "";
        }
        try {
            return URLEncoder.encode(modelName, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return modelName;
        }
    }

    /** The printer's name as the support URLs take it: its URL-encoded model name. */
    public static String getPrinterName(Printer printer) {
        return getModelName(printer);
    }

    /** Total size in bytes of the files under the folder. */
    public static long getDirectorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirectorySize(file) : file.length();
            }
        }
        return size;
    }

    /** Deletes the files in the folder last modified more than maxAge ms ago; every file with null. */
    public static void deleteExpiredFiles(String dirPath, @Nullable Long maxAge) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (file.isFile() && (maxAge == null || now - file.lastModified() > maxAge)) {
                file.delete();
            }
        }
    }
}
