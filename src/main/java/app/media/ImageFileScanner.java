/*
 * Builds a list of image entries and then sorts it, either by walking directories on disk or by
 * querying the MediaStore images table, depending on the platform level. Callers then read and
 * toggle selection by position. scan picks the source and returns 0 on success, -1 on bad setup or
 * a failed query, and -3 when the cancelled flag stopped the work. Configuration lives in public
 * fields set before scan. scan and the accessors share one lock, so readers wait while a scan
 * fills entries.
 */
package app.media;

import app.bitmap.ImageOrientation;
import app.settings.SettingsIntents;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class ImageFileScanner {
    public String path;
    public String secondaryPath;
    /**
     * Chooses the filter in scanDirectory: 0 for the media-file check, 1 for the supported-type
     * check. Any other value throws there, and on Android Q or later scan accepts only 0.
     */
    public int mode;
    public ContentResolver resolver;
    /**
     * Polled between files and between cursor rows. A scan that stops because of it returns -3 and
     * resets it to false.
     */
    public boolean cancelled;
    /**
     * Inclusive bounds in milliseconds, applied both to file lastModified values and to MediaStore
     * dates after conversion from seconds.
     */
    public long minTime;
    public long maxTime;

    /**
     * Shared result list. Each scan clears and refills it in place, so it must be non-null before
     * scanning.
     */
    public ArrayList<ImageEntry> entries;

    @Nullable
    public static String getFileExtension(@NonNull String filePath) {
        try {
            int index = filePath.lastIndexOf(".");
            if (index < 0) {
                return filePath;
            } else {
                return "." + filePath.substring(index + 1);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any failure, such as a null list or an out-of-range position, reads as not selected. size
     * and getUri follow the same pattern, returning 0 and Uri.EMPTY.
     */
    public final synchronized boolean isSelected(int position) {
        try {
            return entries.get(position).selected;
        } catch (Exception e) {
            return false;
        }
    }

    public final synchronized int size() {
        try {
            return entries.size();
        } catch (Exception e) {
            return 0;
        }
    }

    public final synchronized Uri getUri(int position) {
        try {
            return entries.get(position).uri;
        } catch (Exception e) {
            return Uri.EMPTY;
        }
    }

    @Nullable
    public static String getFileName(@NonNull String filePath) {
        String fileName = null;
        try {
            if (filePath == null || "".equals(filePath)) {
                return null;
            } else {
                // Example: "/a/b/c.jpg" gives "c.jpg", and a path with no slash is returned whole.
                int index = filePath.lastIndexOf("/");
                if (index < 0) {
                    fileName = filePath;
                } else {
                    fileName = filePath.substring(index + 1);
                }
            }
        } catch (Exception e) {
            e.toString();
            return null;
        }
        return fileName;
    }

    public static ImageEntry createEntry(Uri uri, String displayName, long dateModified) {
        ImageEntry entry = new ImageEntry();
        entry.name = displayName;
        entry.selected = false;
        entry.uri = uri;
        entry.dateModified = dateModified;
        // Left null here. scanDirectory fills it with the canonical path, which scanPaths needs
        // for its prefix and duplicate checks. MediaStore entries keep null.
        entry.filePath = null;
        return entry;
    }

    /**
     * Walks the primary tree and then the optional secondary tree into entries, sorts them, and
     * removes repeated paths and paths on the legacy mount. Only entries made by scanDirectory
     * reach the filtering loop, so every filePath there is non-null.
     */
    public final int scanPaths(int mode, @NonNull String primaryPath, String secondaryPath, boolean extraSupport) {
        ArrayList<ImageEntry> results = this.entries;
        results.clear();
        scanDirectory(results, primaryPath, mode, extraSupport);
        if (secondaryPath != null && !secondaryPath.equals("")) {
            ArrayList<ImageEntry> secondaryResults = new ArrayList<>();
            secondaryResults.clear();
            scanDirectory(secondaryResults, secondaryPath, mode, extraSupport);
            results.addAll(secondaryResults);
        }
        if (this.cancelled) {
            this.cancelled = false;
            return -3;
        }
        // Two entries for the same file share both date and name, so the sort places them in one
        // block of equal keys.
        Collections.sort(results, new SortComparator(mode));
        boolean hasExternalPath = false;
        String externalDir = Environment.getExternalStorageDirectory().toString();
        String legacyDir = null;

        // Example: the external dir "/storage/emulated/0" gives the legacy dir
        // "/storage/emulated/legacy". If the external dir has no slash, substring throws and
        // legacyDir stays null, which turns legacy filtering off.
        try {
            int index = externalDir.lastIndexOf("/");
            String baseDir = externalDir.substring(0, index);
            legacyDir = baseDir.concat("/legacy");
            if (externalDir.equals(legacyDir)) {
                legacyDir = null;
            }
        } catch (Exception e) {
            e.toString();
        }

        // Legacy entries are dropped only when at least one entry lies under the current external
        // directory.
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).filePath.startsWith(externalDir)) {
                hasExternalPath = true;
                break;
            }
        }

        // Drop entries under the legacy mount and consecutive duplicates
        String lastPath = null;
        int i = 0;
        while (i < results.size()) {
            String currentPath = results.get(i).filePath;
            if (hasExternalPath && legacyDir != null && currentPath.startsWith(legacyDir)) {
                // Removing at i without advancing lets the next entry slide into i. lastPath keeps
                // the last path that was kept.
                results.remove(i);
            } else if (currentPath.equals(lastPath)) {
                results.remove(i);
            } else {
                i++;
                lastPath = currentPath;
            }
        }
        return 0;
    }

    @WorkerThread
    public final synchronized int scan(boolean extraSupport) {
        if (this.resolver == null) {
            return -1;
        }

        if (SettingsIntents.isAndroidQOrLater()) {
            if (this.mode != 0) {
                return -1;
            } else {
                return scanMediaStore(this.resolver, extraSupport);
            }
        } else {
            if (this.path == null) {
                return -1;
            } else if (this.path.equals("")) {
                return -1;
            } else {
                return scanPaths(this.mode, this.path, this.secondaryPath, extraSupport);
            }
        }
    }

    /**
     * Recursively adds matching files under path to list. A directory is skipped whole,
     * subdirectories included, when it is in the excluded set, cannot be listed, or holds a
     * .nomedia file. Any exception, including the one thrown for an unknown mode or by
     * getCanonicalPath, ends this directory's loop quietly, and the entries already added stay.
     */
    public final void scanDirectory(@NonNull ArrayList<ImageEntry> list, @NonNull String path, int mode, boolean extraSupport) {
        try {
            if (AppStorage.EXCLUDED_PATHS.contains(path)) {
                return;
            }

            File dir = new File(path);
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }

            String nomediaPath = path + "/.nomedia";
            File nomedia = new File(nomediaPath);
            if (nomedia.exists()) {
                return;
            }

            for (File file : files) {
                if (this.cancelled) {
                    return;
                }

                if (!file.exists()) {
                    continue;
                }

                if (!file.canRead()) {
                    continue;
                }

                String filePath = file.getPath();
                // Skips any path with a dot-prefixed component, such as "/sdcard/.cache/a.jpg".
                // Hidden directories are therefore never entered either.
                if (filePath.indexOf("/.") > 0) {
                    continue;
                }

                if (file.isDirectory()) {
                    scanDirectory(list, file.getPath(), mode, extraSupport);
                } else if (file.isFile()) {
                    long lastModified = file.lastModified();
                    if (lastModified < this.minTime || this.maxTime < lastModified) {
                        continue;
                    }

                    // The canonical path resolves links and relative parts, so one file reached
                    // twice gives equal paths for the duplicate check in scanPaths.
                    String filePathValue = file.getCanonicalPath();
                    Uri localUri = Uri.fromFile(new File(filePathValue));
                    int fileType;
                    switch (mode) {
                        case 0:
                            // Only a result of 1 adds an entry. A missing extension gives 0 and
                            // other types give -1, and both are skipped. Mode 1 below uses
                            // isSupportedType in the same way.
                            fileType = filePathValue == null ? 0
                                    : MimeTypes.isMediaFile(MediaFiles.getFileExtension(filePathValue), false, extraSupport);
                            if (fileType == 1) {
                                String fileName = getFileName(filePathValue);
                                ImageOrientation.getOrientation(this.resolver, localUri);
                                long fileModified4 = file.lastModified();
                                MimeTypes.getMimeTypeForExtension(getFileExtension(filePathValue));
                                ImageEntry entry = createEntry(localUri, fileName, fileModified4);
                                entry.filePath = filePathValue;
                                list.add(entry);
                            }
                            break;
                        case 1:
                            fileType = filePathValue == null ? 0
                                    : MimeTypes.isSupportedType(MediaFiles.getFileExtension(filePathValue), false);
                            if (fileType == 1) {
                                String fileName = getFileName(filePathValue);
                                ImageOrientation.getOrientation(this.resolver, localUri);
                                long fileModified3 = file.lastModified();
                                MimeTypes.getMimeTypeForExtension(getFileExtension(filePathValue));
                                ImageEntry entry = createEntry(localUri, fileName, fileModified3);
                                entry.filePath = filePathValue;
                                list.add(entry);
                            }
                            break;
                        default:
                            throw new IllegalArgumentException("");
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    public final synchronized void setSelected(int position, boolean selected) {
        try {
            entries.get(position).selected = selected;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Queries every row of the external images table and keeps the rows inside the time window
     * whose MIME type passes isMediaFile. A null or empty cursor returns 0 with an empty list. Any
     * exception returns -1, and a cursor that was opened is always closed.
     */
    public final int scanMediaStore(@NonNull ContentResolver contentResolver, boolean extraSupport) {
        ArrayList<ImageEntry> entryList = this.entries;
        entryList.clear();
        Cursor cursor = null;

        try {
            Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            cursor = contentResolver.query(localUri, null, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return 0;
            }

            cursor.moveToFirst();
            do {
                // MediaStore date_modified is in seconds. Multiplying by 1000 gives milliseconds
                // to match minTime and maxTime, so 1500 becomes 1500000.
                long dateModified = cursor.getLong(cursor.getColumnIndex("date_modified")) * 1000L;
                try {
                    if (dateModified < this.minTime) {
                        // In a do-while, continue jumps to the loop condition, so a skipped row
                        // still advances the cursor and checks cancellation.
                        continue;
                    }
                    if (this.maxTime < dateModified) {
                        continue;
                    }
                } catch (Exception e) {
                }

                int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
                String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                // Falls back to the last segment of the _data path and finally to an empty name,
                // so the comparator's name comparison never meets null.
                if (displayName == null || "".equals(displayName)) {
                    String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                    displayName = getFileName(filePath);
                    if (displayName == null || "".equals(displayName)) {
                        displayName = "";
                    }
                }
                String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                if (MimeTypes.isMediaFile(mimeType, true, extraSupport) == 1) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                    entryList.add(createEntry(uri, displayName, dateModified));
                }
            } while (cursor.moveToNext() && !this.cancelled);
        } catch (Exception e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (this.cancelled) {
            this.cancelled = false;
            return -3;
        }
        Collections.sort(entryList, new ModifiedDateComparator());
        return 0;
    }

    public static final class ImageEntry {
        public Uri uri;
        public String name;
        public boolean selected;
        public long dateModified;
        public String filePath;
    }
}
