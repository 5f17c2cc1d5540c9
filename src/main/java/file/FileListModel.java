package file;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.media.AppStorage;
import app.media.ImageFileScanner;
import app.media.MediaFiles;
import app.media.MimeTypes;
import app.media.SortComparator;

/**
 * The documents of the document list: every file of a supported type under the chosen folder (and
 * its second folder, if any), sorted by name. Setting cancelled, or interrupting the loading thread,
 * stops a load, which then returns -3 and clears the flag.
 */
public final class FileListModel {
    public final ArrayList<ImageFileScanner.ImageEntry> items = new ArrayList<>();
    public volatile boolean cancelled;

    public synchronized int getCount() {
        return items.size();
    }

    /** The file's path, or "" for a position outside the list. */
    public synchronized String getPath(int position) {
        try {
            return items.get(position).filePath;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns 0, -1 for a null or empty path and -3 after a cancel.
     */
    public synchronized int load(String path, String secondaryPath) {
        items.clear();
        if (path == null || path.equals("")) {
            return -1;
        }
        scanDirectory(path);
        if (secondaryPath != null && !secondaryPath.equals("")) {
            scanDirectory(secondaryPath);
        }
        if (cancelled || Thread.currentThread().isInterrupted()) {
            cancelled = false;
            items.clear();
            return -3;
        }
        Collections.sort(items, new SortComparator(1));
        return 0;
    }

    /** Walks a folder as the image scanner does (skipping excluded, hidden and .nomedia folders). */
    public void scanDirectory(String path) {
        try {
            if (AppStorage.EXCLUDED_PATHS.contains(path) || new File(path, ".nomedia").exists()) {
                return;
            }
            File[] files = new File(path).listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (cancelled || Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (!file.canRead() || file.getPath().indexOf("/.") > 0) {
                    continue;
                }
                if (file.isDirectory()) {
                    scanDirectory(file.getPath());
                } else if (file.isFile()) {
                    try {
                        String filePath = file.getCanonicalPath();
                        if (MimeTypes.isSupportedType(MediaFiles.getFileExtension(filePath), false) == 1) {
                            ImageFileScanner.ImageEntry entry = ImageFileScanner.createEntry(
                                    Uri.fromFile(new File(filePath)), ImageFileScanner.getFileName(filePath),
                                    file.lastModified());
                            entry.filePath = filePath;
                            items.add(entry);
                        }
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
