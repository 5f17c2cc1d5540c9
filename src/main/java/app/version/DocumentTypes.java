package app.version;

import java.io.File;
import java.util.ArrayList;

import app.pdf.ConversionSession;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import print.job.PrintJobQueue;
import print.service.CloudAccessHelper;

/**
 * The document kinds that cloud conversion takes, and the size it accepts.
 */
public final class DocumentTypes {
    /** Cloud conversion takes up to 20 MB (20 × 1024 × 1024 bytes). */
    public static final long MAX_CLOUD_SIZE = 20971520L;

    private DocumentTypes() {
    }

    /** PDF and office files can be converted; a null path cannot. */
    public static boolean isSupported(String path) {
        if (path == null) {
            return false;
        }
        int fileType = CNMLFileUtil.pathToFileType(path);
        return CNMLFileUtil.isPdf(fileType) || CNMLFileUtil.isOffice(fileType);
    }

    /** The path of the document to render (the first in the temp store), or null. */
    public static String getCurrent() {
        ArrayList files = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
        PrintJobQueue document = files.isEmpty() ? null : (PrintJobQueue) files.get(0);
        return document != null ? document.currentPath : null;
    }

    /** The bytes of all documents to print. */
    public static long getTotalSize() {
        long total = 0L;
        for (Object item : (ArrayList) CloudAccessHelper.getTempDocumentStore().entries) {
            if (item instanceof PrintJobQueue && ((PrintJobQueue) item).currentPath != null) {
                total += new File(((PrintJobQueue) item).currentPath).length();
            }
        }
        return total;
    }

    public static boolean isSizeAllowed(long size) {
        return size <= MAX_CLOUD_SIZE;
    }

    public static String getUserAgent() {
        return ConversionSession.buildUserAgent();
    }
}
