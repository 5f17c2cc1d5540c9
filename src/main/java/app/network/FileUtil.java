/*
 * Copies a local file into a Scoped Storage folder under a free name, finds a named file in a
 * folder on both old and new API levels, and swaps the extension for one file type. copyFile works
 * out a MIME type and probes the folder for name clashes, adding numbered suffixes as needed. It
 * then creates the document and streams the bytes into it, deleting the partial document on any
 * failure. Both copyFile and findFileUri use the application context from MyApplication.
 */
package app.network;

import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import app.document.FileEntry;
import filetype.FileTypeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * ファイル操作に関わるUtilityクラス.
 */
public final class FileUtil {

    static {
        // パス取得のみ行う(戻り値は使用しない)
        CNMLPathUtil.getPath(8);
    }

     /**
     * Copy File base control with using Scoped Storage Mechanism
     * @param srcFile  Source file which want to copy
     * @param destinationUri the destination  DocumentFile  in Scoped Storage
     * @param desMimeType  MIME Type of destination
     * @param desFileName  Name of destination
     * @return Boolean. If copy process succeed return true. If error occurs then returns false
     */
    public static boolean copyFile(@NonNull File srcFile, @NonNull DocumentFile destinationUri,
                                   @Nullable String desMimeType, @NonNull String desFileName) {
        String baseName = null;
        String ext = "";
        String[] fileNameArray = CNMLFileUtil.convertFileName(desFileName);
        String name;
        int mExistNameIndex = 0;
        DocumentFile existFile;
        DocumentFile desFile = null;
        String MIMETYPE_XPS = "application/vnd.ms-xpsdocument";
        // Only a two-part split fills baseName and ext; if neither this split nor the later one
        // yields two parts, baseName stays null and the method returns false without creating
        // anything.
        if (fileNameArray.length == 2) {
            baseName = fileNameArray[0];
            ext = fileNameArray[1];
        }
        // With no MIME type given, one is looked up from the extension, falling back to the type
        // detected from the source file's path.
        if (desMimeType == null) {
            String extLower = ext.toLowerCase(Locale.ENGLISH);
            // Only the text after the last dot is looked up, lowercased: an ext of ".PDF" becomes
            // "pdf", while a trailing dot leaves the lowercased ext unchanged.
            int posLen = extLower.lastIndexOf(".");
            if (posLen >= 0 && posLen < extLower.length() - 1) {
                extLower = extLower.substring(posLen + 1);
            }
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            desMimeType = mime.getMimeTypeFromExtension(extLower);

            if (desMimeType == null) {
                desMimeType = FileTypeUtil.getMimeType(FileTypeUtil.getFileType(srcFile.getPath()));
            }
            // A TIFF result is renamed to the .tiff extension; the re-split after the clash loop
            // picks up that extension for the created name.
            if ("image/tiff".equals(desMimeType)) {
                desFileName = baseName + ".tiff";
            }
        }
        // Probes until the name is free: with baseName "scan" and ext ".pdf", an existing
        // "scan.pdf" leads to "scan_1.pdf", then "scan_2.pdf", each probe being one findFile
        // query.
        do {
            existFile = destinationUri.findFile(desFileName);
            if (existFile != null) {
                // The counter stops at Integer.MAX_VALUE instead of wrapping to a negative number;
                // the name is then nulled and the loop ends.
                if (mExistNameIndex < Integer.MAX_VALUE) {
                    mExistNameIndex++;
                    desFileName = baseName + "_" + mExistNameIndex + ext;
                } else {
                    desFileName = null;
                    break;
                }
            }
        } while (existFile != null);
        // Re-splits the chosen name so that baseName and ext match the suffixed or .tiff name
        // actually used.
        fileNameArray = CNMLFileUtil.convertFileName(desFileName);
        if (fileNameArray.length == 2) {
            baseName = fileNameArray[0];
            ext = fileNameArray[1];
        }

        // DocumentFile.createFile takes its display name without an extension, so only the base
        // name is passed, except for XPS, which keeps its extension in the name.
        if (desMimeType != null && baseName != null) {
            if (MIMETYPE_XPS.equals(desMimeType)) {
                name = baseName + ext;
            } else {
                name = baseName;
            }
            desFile = destinationUri.createFile(desMimeType, name);
        }

        // A missing MIME type or base name, or a provider that refused to create the file, means
        // nothing was created and the copy fails.
        if (desFile == null) {
            return false;
        }

        boolean resultFlg = true;
        // Both streams are try-with-resources, so the early return below still closes the input
        // stream.
        try (InputStream is = new FileInputStream(srcFile)) {
            try (OutputStream os = MyApplication.getAppContext()
                    .getContentResolver().openOutputStream(desFile.getUri())) {
                // openOutputStream can return null; the newly created empty document is removed so
                // no stray file remains.
                if (os == null) {
                    desFile.delete();
                    return false;
                }
                try {
                    // Copies in 1 KB chunks until read returns -1; a read of 0 bytes writes
                    // nothing and the loop continues.
                    byte[] buff = new byte[1024];
                    int byteRead;
                    do {
                        byteRead = is.read(buff);
                        if (byteRead > 0) {
                            os.write(buff, 0, byteRead);
                        }
                    } while (byteRead >= 0);
                } catch (Exception e) {
                    // A read or write error is only logged and flagged here, so both streams close
                    // before the document is deleted below.
                    CNMLACmnLog.out(e);
                    resultFlg = false;
                }
                if (resultFlg) {
                    os.flush();
                }
            }
        } catch (Exception e) {
            // Failures while opening the source, opening the output, flushing or closing end up
            // here; the document is removed and false is returned.
            CNMLACmnLog.out(e);
            desFile.delete();
            return false;
        }
        // Deletes the incomplete document after a mid-copy error, once both streams are closed.
        if (!resultFlg) {
            desFile.delete();
        }
        return resultFlg;
    }

    /**
     * Find fileURI with using Scoped Storage Mechanism
     * @param uri the URI of folder
     * @param fileName file name which want to find
     * @return URI or null. Failed to find when return null.
     */
    @Nullable
    public static Uri findFileUri(Uri uri, @NonNull String fileName) {
        DocumentFile parentDocupentFile;
        Uri selectUri = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            File file = new File(uri.getPath(), fileName);
            if (file.exists()) {
                selectUri = Uri.fromFile(file);
            }
        } else {
            // Scope Storage access option
            parentDocupentFile = DocumentFile.fromTreeUri(MyApplication.getAppContext(),
                    uri);
            // fromTreeUri may give null; a null tree, a tree that is not a directory or a missing
            // child all leave the result null.
            if (parentDocupentFile != null && parentDocupentFile.isDirectory()) {
                DocumentFile baseFileDocument = parentDocupentFile.findFile(fileName);
                if (baseFileDocument != null) {
                    selectUri = baseFileDocument.getUri();
                }
            }
        }
        return selectUri;
    }

    /**
     * fileTypeが105の場合、拡張子を.tiffにしたファイル名を返す
     * @param roleFile ファイル情報.
     * @return ファイル名
     */
    public static String getFileNameForResult(FileEntry<?> roleFile) {
        String fileName = roleFile.getFileName();
        // Only file type 105 is renamed: a name split as "photo" and ".jpg" becomes "photo.tiff",
        // while a name with an empty base or extension is returned unchanged.
        if (roleFile.getFileType() == 105) {
            String[] names = CNMLFileUtil.convertFileName(fileName);
            if (names.length == 2 && (!CNMLJCmnUtil.isEmpty(names[0]) && !CNMLJCmnUtil.isEmpty(names[1]))) {
                fileName = names[0] + ".tiff";
            }
        }
        return fileName;
    }

}
