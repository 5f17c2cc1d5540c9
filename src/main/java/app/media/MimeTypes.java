/*
 * Maps file extensions and MIME types through the parallel AppStorage tables of extensions, MIME
 * types and file-type codes, searched by one shared index over their first 35 slots. It then
 * groups those codes into the 1/0/-1 answers used by the media scanner. It also prepares the app's
 * working directories: initPaths derives their paths from the context's external files directory,
 * and checkDirectories creates and verifies them. ensureDirectories retries after initPaths when
 * the first check fails.
 */
package app.media;

import app.settings.SettingsIntents;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

public final class MimeTypes {
    /**
     * Returns 1 for file types 1 to 4, and 0 when the input is null or blank, since the lookup
     * gives -1 for those. Everything else returns -1, including values missing from the table:
     * extension "xyz" looks up as -2 and so returns -1.
     */
    public static int isSupportedType(@Nullable String typeValue, boolean isMime) {
        int fileType;
        if (isMime) {
            fileType = getFileTypeForMime(typeValue);
        } else {
            fileType = getFileTypeForExtension(typeValue);
        }

        int result;
        if (fileType != -1) {
            if (fileType == 1 || fileType == 2 || fileType == 3 || fileType == 4) {
                result = 1;
            } else {
                result = -1;
            }
        } else {
            result = 0;
        }
        return result;
    }

    @Nullable
    public static String getMimeTypeForExtension(@NonNull String extensionValue) {
        String result;
        if (extensionValue == null) {
            result = null;
        } else {
            // Matches ignoring case but takes the value as given. Unlike getFileTypeForExtension,
            // no leading dot is added here. A miss returns null.
            for (int i = 0; i < 35; i++) {
                if (AppStorage.EXTENSIONS[i].equalsIgnoreCase(extensionValue)) {
                    result = AppStorage.MIME_TYPES[i];
                    return result;
                }
            }
            result = null;
        }
        return result;
    }

    public static String getExtensionForMimeType(String mimeValue) {
        String result;
        if (mimeValue == null) {
            result = null;
        } else if ("image/*".equalsIgnoreCase(mimeValue)) {
            result = ".jpg";
        } else {
            for (int i = 0; i < 35; i++) {
                if (AppStorage.MIME_TYPES[i].equalsIgnoreCase(mimeValue)) {
                    result = AppStorage.EXTENSIONS[i];
                    return result;
                }
            }
            result = null;
        }
        return result;
    }

    public static int getFileTypeForExtension(@Nullable String extensionValue) {
        int result;
        // -1 marks missing input and -2 a value not found in the table. Callers treat the two
        // differently.
        if (extensionValue == null || extensionValue.equals("") || extensionValue.equals(".")) {
            result = -1;
        } else {
            // Example: "JPG" becomes ".jpg" before the case-insensitive search.
            String updatedExtension = extensionValue.toLowerCase();
            if (!updatedExtension.startsWith(".")) {
                updatedExtension = ".".concat(updatedExtension);
            }
            for (int i = 0; i < 35; i++) {
                if (AppStorage.EXTENSIONS[i].equalsIgnoreCase(updatedExtension)) {
                    result = AppStorage.FILE_TYPES[i];
                    return result;
                }
            }
            result = -2;
        }
        return result;
    }

    public static int getFileTypeForMime(@Nullable String mimeValue) {
        int result;
        // Uses the same -1/-2 convention as the extension lookup, but compares the MIME string as
        // given, apart from case.
        if (mimeValue == null || mimeValue.equals("")) {
            result = -1;
        } else {
            for (int i = 0; i < 35; i++) {
                if (AppStorage.MIME_TYPES[i].equalsIgnoreCase(mimeValue)) {
                    result = AppStorage.FILE_TYPES[i];
                    return result;
                }
            }
            result = -2;
        }
        return result;
    }

    public static int isMediaFile(@Nullable String typeValue, boolean isMime, boolean combinedMode) {
        int fileType;
        if (isMime) {
            fileType = getFileTypeForMime(typeValue);
        } else {
            fileType = getFileTypeForExtension(typeValue);
        }

        int result;
        // With combinedMode set, type 8 no longer counts as media. Types 0, 5, 6 and 7 give 1 in
        // both modes, missing input gives 0, and anything else gives -1.
        if (combinedMode) {
            if (fileType != -1) {
                if (fileType == 0 || fileType == 5 || fileType == 6 || fileType == 7) {
                    result = 1;
                } else {
                    result = -1;
                }
            } else {
                result = 0;
            }
            return result;
        } else {
            if (fileType != -1) {
                if (fileType == 0 || fileType == 5 || fileType == 6 || fileType == 7 || fileType == 8) {
                    result = 1;
                } else {
                    result = -1;
                }
            } else {
                result = 0;
            }
        }
        return result;
    }

    @Nullable
    public static ArrayList<String> getImageExtensions() {
        ArrayList<String> extensionList = new ArrayList<>();
        // Selects slots by the media types 0 and 5 to 8, but collects the MIME strings of those
        // slots. An empty result comes back as null.
        for (int i = 0; i < 35; i++) {
            int fileTypeValue = AppStorage.FILE_TYPES[i];
            if (fileTypeValue == 0 || fileTypeValue == 5 || fileTypeValue == 6 || fileTypeValue == 7 || fileTypeValue == 8) {
                extensionList.add(AppStorage.MIME_TYPES[i]);
            }
        }
        if (extensionList.size() == 0) {
            return null;
        }
        return extensionList;
    }

    public static String newTempName() {
        // The name is "temp_" plus the current time in milliseconds, so two calls in the same
        // millisecond return the same name.
        long uniqueId = System.currentTimeMillis();
        long key = uniqueId;
        return "temp_" + key;
    }

    public static boolean ensureDirectories(@NonNull Context context) {
        // Checks first. Only on failure does it recompute paths from context and check once more,
        // returning false if that second check also fails.
        if (checkDirectories()) {
            return true;
        }
        initPaths(context);
        if (checkDirectories()) {
            return true;
        }
        return false;
    }

    public static boolean checkDirectories() {
        // Creates thumb, work and temp directly under baseDir, ignoring any failure, then places a
        // .nomedia file in baseDir.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(AppStorage.baseDir);
            builder.append("/");
            builder.append("thumb");
            PrinterNameUtil.makeDirs(builder.toString());
        } catch (Exception e2) {
        }

        try {
            StringBuilder builder = new StringBuilder();
            builder.append(AppStorage.baseDir);
            builder.append("/");
            builder.append("work");
            PrinterNameUtil.makeDirs(builder.toString());
        } catch (Exception e2) {
        }

        try {
            StringBuilder builder = new StringBuilder();
            builder.append(AppStorage.baseDir);
            builder.append("/");
            builder.append("temp");
            PrinterNameUtil.makeDirs(builder.toString());
        } catch (Exception e2) {
        }

        PrinterNameUtil.createNoMediaFile(AppStorage.baseDir);

        // Each required directory goes through ensureDirectory. A null result stops the check with
        // false, so later directories are not attempted.
        if (PrinterNameUtil.ensureDirectory(AppStorage.thumbDir, true) == null) {
            return false;
        }

        if (PrinterNameUtil.ensureDirectory(AppStorage.workDir, true) == null) {
            return false;
        }

        if (PrinterNameUtil.ensureDirectory(AppStorage.tempDir, true) == null) {
            return false;
        }

        if (PrinterNameUtil.ensureDirectory(AppStorage.contentsThumbDir, true) == null) {
            return false;
        }

        if (PrinterNameUtil.ensureDirectory(AppStorage.workShareDir, true) == null) {
            return false;
        }

        // On Android Q or later the shared public directories are not checked at all.
        if (SettingsIntents.isAndroidQOrLater()) {
            return true;
        }

        if (PrinterNameUtil.ensureDirectory(AppStorage.dcimDir, false) == null) {
            return false;
        }

        if (PrinterNameUtil.ensureDirectory(AppStorage.picturesDir, false) == null) {
            return false;
        }

        if (PrinterNameUtil.ensureDirectory(AppStorage.downloadsDir, false) == null) {
            return false;
        }

        return true;
    }

    public static void initPaths(@NonNull Context context) {
        // A null context throws rather than leaving the paths unset.
        if (context == null) {
            throw new RuntimeException("");
        } else {
            // The three work paths are reset first. If no external files directory is available
            // they stay empty, while baseDir, contentsThumbDir and workShareDir keep their earlier
            // values.
            AppStorage.tempDir = "";
            AppStorage.workDir = "";
            AppStorage.thumbDir = "";
            File baseFile = context.getExternalFilesDir(null);
            if (baseFile != null) {
                String basePath = baseFile.getPath();
                AppStorage.baseDir = basePath;
                // Example: base "/x/files" gives thumb "/x/files/ij/thumb". contents_thumb sits
                // directly under the base instead of under ij.
                StringBuilder thumbBuilder = new StringBuilder();
                thumbBuilder.append(basePath);
                thumbBuilder.append("/ij");
                thumbBuilder.append("/thumb");
                AppStorage.thumbDir = thumbBuilder.toString();

                StringBuilder workBuilder = new StringBuilder();
                workBuilder.append(basePath);
                workBuilder.append("/ij");
                workBuilder.append("/work");
                AppStorage.workDir = workBuilder.toString();

                StringBuilder tempBuilder = new StringBuilder();
                tempBuilder.append(basePath);
                tempBuilder.append("/ij");
                tempBuilder.append("/temp");
                AppStorage.tempDir = tempBuilder.toString();

                StringBuilder contentsThumbBuilder = new StringBuilder();
                contentsThumbBuilder.append(basePath);
                contentsThumbBuilder.append("/contents_thumb");
                AppStorage.contentsThumbDir = contentsThumbBuilder.toString();

                StringBuilder workShareBuilder = new StringBuilder();
                workShareBuilder.append(basePath);
                workShareBuilder.append("/ij");
                workShareBuilder.append("/work_share");
                AppStorage.workShareDir = workShareBuilder.toString();
            }

            // getDir creates this private directory if it does not exist yet.
            File almDir = context.getDir("alm", 0);
            almDir.getAbsolutePath();
        }
    }
}
