/*
 * Copies files named by local paths into a destination DocumentFile directory through
 * FileUtil.copyFile, skipping empty paths, missing files and failed copies. selectFiles wraps each
 * copied source in a PrintableFile and adds it to StorageRoot's group, while
 * selectFilesSynchronized returns DocumentFile wrappers instead. Both return null rather than an
 * empty list when nothing was copied, and both empty the caller's path list. All three methods are
 * static synchronized, so they exclude one another.
 */
package app.files;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.document.PrintableFile;
import app.document.StorageRoot;
import app.network.FileUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;

public final class FileSelector {

    public static synchronized @Nullable ArrayList<PrintableFile> selectFiles(@NonNull ArrayList<String> paths,
                                                                              @Nullable DocumentFile destinationDir, @Nullable String scanBaseName) throws IOException {
        ArrayList<PrintableFile> copiedFiles = null;

        try {
            if (CNMLJCmnUtil.isEmpty(paths)) {
                return null;
            }

            final int total = paths.size();

            for (int i = 0; i < total; i += 1) {
                final String filePath = paths.get(i);

                final File sourceFile = CNMLJCmnUtil.isEmpty(filePath) ? null : new File(filePath);

                if (sourceFile == null) {
                    continue;
                }
                if (!sourceFile.exists()) {
                    continue;
                }

                if (!FileUtil.copyFile(sourceFile, destinationDir, scanBaseName, sourceFile.getName())) {
                    continue;
                }

                // The list is created on the first successful copy, so null means nothing was
                // copied.
                if (copiedFiles == null) {
                    copiedFiles = new ArrayList<>();
                }

                // The PrintableFile wraps the source file rather than the copy.
                final PrintableFile printableFile = new PrintableFile(sourceFile);
                copiedFiles.add(printableFile);
                StorageRoot.getInstance().addToGroup(printableFile);
            }

        } finally {
            // The given path list is always emptied.
            if (!CNMLJCmnUtil.isEmpty(paths)) {
                paths.clear();
            }
        }

        return copiedFiles;
    }

    /**
     * Passes straight through to selectFiles; only the non-null marking of destinationDir differs.
     */
    public static synchronized @Nullable ArrayList<PrintableFile> selectFilesToDirectory(ArrayList<String> paths,
                                                                                         @NonNull DocumentFile destinationDir, @Nullable String scanBaseName) throws IOException {
        return selectFiles(paths, destinationDir, scanBaseName);
    }

    /**
     * Copies each listed file into destinationDir and returns the received files as DocumentFiles.
     * Returns null when no copy succeeds. The caller's list is cleared either way.
     */
    public static synchronized @Nullable ArrayList<DocumentFile> selectFilesSynchronized(
            @NonNull ArrayList<String> paths, @NonNull DocumentFile destinationDir, @Nullable String mimeType) {
        ArrayList<DocumentFile> documents = null;
        for (String filePath : paths) {
            File sourceFile = CNMLJCmnUtil.isEmpty(filePath) ? null : new File(filePath);
            if (sourceFile != null && sourceFile.exists()
                    && FileUtil.copyFile(sourceFile, destinationDir, mimeType, sourceFile.getName())) {
                if (documents == null) {
                    documents = new ArrayList<>();
                }
                // Wraps the source file, not the copy made in destinationDir.
                documents.add(DocumentFile.fromFile(sourceFile));
            }
        }
        // The list is cleared only after the loop completes.
        paths.clear();
        return documents;
    }
}
