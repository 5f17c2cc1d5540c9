/*
 * Extracts a zip stream into the model directory from PrinterPaths, creating the directory first
 * if it is missing, and returns a completed Completable. For each file entry, the intermediate
 * directories are created one level at a time. Both those directories and the target file are
 * checked by canonical path to stay inside the model directory. On an I/O error the cache is
 * cleared and awaited, the streams are closed, and the error is rethrown. Checked exceptions pass
 * through unwrapped via rethrow.
 */
package app.presenter;

import app.cache.CacheManager;
import app.media.PrinterNameUtil;
import app.print.model.StreamHolder;
import app.printer.resource.PrinterPaths;

import functional.Function2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Completable;

public final class ZipExtractor
implements Function2 {
    public final StatusManager loader;

    public ZipExtractor(StatusManager loader) {
        this.loader = loader;
    }

    @Override
    public final Object apply(Object object) {
        try {
            StreamHolder streamHolder = (StreamHolder) object;
            CacheManager cacheManager = this.loader.cacheManager;
            String modelDirectory = PrinterPaths.getModelDirectory(cacheManager.appContext);
            File file = new File(modelDirectory);
            if (!file.exists()) {
                PrinterNameUtil.ensureDirectory(modelDirectory, true);
            }
            ZipInputStream zipInputStream = null;
            OutputStream outputStream = null;
            try {
                try {
                    zipInputStream = new ZipInputStream(streamHolder.stream);
                    ZipEntry zipEntry;
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        // Directory entries are skipped, because their directories are created
                        // from the paths of the file entries inside them.
                        if (zipEntry.isDirectory()) continue;
                        String string = file.getCanonicalPath();
                        String string2 = file.getPath();
                        String[] stringArray = zipEntry.getName().split("/");
                        // 展開先ディレクトリの外を指すエントリは拒否する
                        for (int i = 0; i < stringArray.length - 1; ++i) {
                            // Example: with model directory D and entry "a/b/c.bin", the loop
                            // checks and creates D/a and then D/a/b. The last part is the file
                            // name, which is left for the check below.
                            string2 = string2 + "/" + stringArray[i];
                            File file2 = new File(string2);
                            String dirPath = file2.getCanonicalPath();
                            // Example: entry "../x.bin" builds D/.., whose canonical path is D's
                            // parent, so a SecurityException stops extraction. Appending the
                            // separator keeps a sibling such as D2 from passing as a child of D.
                            if (!dirPath.equals(string) && !dirPath.startsWith(string + File.separator)) throw new SecurityException("Unzip Error for SecutiryExcepiton");
                            file2.mkdir();
                        }
                        String string3 = zipEntry.getName();
                        File file3 = new File(string3);
                        String string4 = file.getPath() + "/" + file3;
                        File file4 = new File(string4);
                        String filePath = file4.getCanonicalPath();
                        // The full target path gets the same check. This is the only check for an
                        // entry name without "/", because the loop above then runs zero times.
                        if (!filePath.equals(string) && !filePath.startsWith(string + File.separator)) throw new SecurityException("Unzip Error for SecutiryExcepiton");
                        FileOutputStream fileOutputStream = new FileOutputStream(string4);
                        outputStream = new BufferedOutputStream(fileOutputStream);
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // current entry.
                        byte[] byArray = new byte[1024];
                        int read;
                        while ((read = zipInputStream.read(byArray)) != -1) {
                            outputStream.write(byArray, 0, read);
                        }
                        zipInputStream.closeEntry();
                        // Closing each entry's stream here flushes its buffer before the next
                        // entry opens a new file.
                        outputStream.close();
                    }
                } catch (IOException iOException) {
                    // 展開に失敗した場合はキャッシュの消去を待ってから例外を投げ直す
                    Completable clearTask = cacheManager.clearCache();
                    // blockingAwait blocks the current thread until clearing completes, and throws
                    // if clearing fails.
                    clearTask.blockingAwait();
                    throw iOException;
                }
            } catch (Throwable throwable) {
                // Both the SecurityException and the rethrown IOException pass through here, so
                // the streams are closed before the original throwable propagates.
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                throw throwable;
            }
            // zipInputStream is non-null here, because the try block can only finish after the
            // stream was constructed.
            zipInputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
            return Completable.complete();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // 検査例外をラップせずにそのまま投げ直す
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
