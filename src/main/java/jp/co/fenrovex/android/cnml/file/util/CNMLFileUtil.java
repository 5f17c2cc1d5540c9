/*
 * Static helpers that classify files, build destination paths, and copy, move, write or delete
 * files on local storage or behind content URIs. File kinds are plain int codes: extToFileType and
 * fileTypeToExt map them to and from extensions, while pathToFileType decides Office and XPS by
 * suffix and otherwise reads the first eight bytes, which the byte-array overload of
 * binaryToFileType matches against header patterns. moveFile, both copyFile overloads and
 * copyStreamToFile all lock the one static FILE_SYNC_OBJ, so moves and copies made through this
 * class run one at a time. moveFile asks createEmptyFilePath, which uses convertFileName and
 * normalizeFineName, for a free destination name; the copies end with checkCopyResult comparing
 * the destination length with the source size.
 */
package jp.co.fenrovex.android.cnml.file.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

//
// ファイルユーティリティクラスです。
//
public final class CNMLFileUtil {

    /**
     * コンバート時の要素個数
     */
    public static final int     CNVERT_ITEM_COUNT = 2;

    /**
     * コンバート時の要素(ファイル名)
     */
    public static final int     CNVERT_NAME_INDEX = 0;

    /**
     * コンバート時の要素(拡張子)
     */
    public static final int     CNVERT_EXT_INDEX  = 1;

    /**
     * copy buffer size
     */
    private static final int    COPY_BUFFER_SIZE          = 1024 * 1024 * 4;

    /**
     * url encode/decode character set
     */
    @NonNull private static final String    URL_ENCODE_CHARACTERSET = "utf-8";

    /**
     * デフォルトのMIME-TYPE
     */
    @NonNull private static final String    DEFAULT_MIME_TYPE       = "binary/octet-stream";

    /**
     * 同期オブジェクト
     */
    @NonNull private static final Object FILE_SYNC_OBJ = new Object();

    /**
     * <P>private constructor.</P>
     */
    private CNMLFileUtil() {
    }

    /**
     * 指定されたファイル名をファイル名と拡張子に分解します。<br>
     *
     * @param filePath File path.
     * @return [0]:ファイル名、[1]:拡張子
     */
    @NonNull
    public static String[] convertFileName(@Nullable final String filePath) {
        // Splits at the last dot, so only the final suffix becomes the extension and it keeps its
        // leading dot: "a.b.pdf" gives {"a.b", ".pdf"}.
        String path            = filePath;
        String fileName        = "";
        String fileExt         = "";

        // A null path is treated as empty, which yields {"", ""}.
        if (path == null) {
            path = "";
        }

        int dotLastIndex = path.lastIndexOf(".");
        // A dot at index 0 only counts when it is the last dot: ".profile" gives {"", ".profile"},
        // but ".a.txt" splits at index 2 into {".a", ".txt"}.
        if (dotLastIndex == 0) {
            // ファイル名の先頭が"."で始まる場合
            fileExt         = path;
        } else if (dotLastIndex > 0) {
            // ドット以前をファイル名、それ以降を拡張子とする
            fileName        = path.substring(0, dotLastIndex);
            fileExt         = path.substring(dotLastIndex);
        } else {
            // ドットを含まない場合
            fileName        = path;
        }

        // The result always has two elements, matching CNVERT_ITEM_COUNT, with the name at
        // CNVERT_NAME_INDEX and the extension at CNVERT_EXT_INDEX.
        return new String[] { fileName, fileExt};
    }

    /**
     * 拡張子に対応したファイルタイプを取得します。<br>
     * @param ext File extension
     * @return File type
     */
    public static int extToFileType(@Nullable final String ext) {
        // Empty input gives 0, the same code returned for any extension not listed below.
        if (CNMLJCmnUtil.isEmpty(ext)) {
            return 0;
        }

        int fileType = 0;
        // String switch compares with equals, so matching is exact and case-sensitive and needs
        // the leading dot as produced by convertFileName: ".JPG" or "jpg" fall to the default and
        // give 0.
        switch (ext) {
            case ".jpg":
            case ".jpe":
            case ".jpeg":
                fileType = 100;
                break;

            case ".bmp":
                fileType = 101;
                break;

            case ".png":
                fileType = 102;
                break;

            case ".gif":
                fileType = 103;
                break;

            case ".webp":
                fileType = 104;
                break;

            case ".pdf":
                fileType = 201;
                break;

            case ".doc":
            case ".docx":
                fileType = 301;
                break;

            // Spreadsheet suffixes get 300 and word-processor suffixes 301, so the numeric order
            // differs from the order of these cases.
            case ".xls":
            case ".xlsx":
                fileType = 300;
                break;

            case ".ppt":
            case ".pptx":
                fileType = 302;
                break;

            // Both spellings give 105; fileTypeToExt maps 105 back to ".tif" only.
            case ".tiff":
            case ".tif":
                fileType = 105;
                break;

            case ".pict":
                fileType = 106;
                break;

            case ".xps":
                fileType = 400;
                break;

            default:
                break;
        }

        return fileType;
    }

    /**
     * ファイル種類に対応した拡張子を取得します。<br>
     *
     * @param type File type
     * @return File extension
     */
    @Nullable
    public static String fileTypeToExt(final int type) {
        // Reverse of extToFileType for one chosen extension per code, so a round trip normalises
        // spellings, e.g. ".jpeg" → 100 → ".jpg". Codes 300, 301, 302 and any unlisted code leave
        // ext null.
        String ext = null;

        switch (type) {
            case 100:
                ext = ".jpg";
                break;

            case 101:
                ext = ".bmp";
                break;

            case 102:
                ext = ".png";
                break;

            case 103:
                ext = ".gif";
                break;

            case 104:
                ext = ".webp";
                break;

            case 201:
                ext = ".pdf";
                break;

            case 105:
                ext = ".tif";
                break;

            case 106:
                ext = ".pict";
                break;

            case 400:
                ext = ".xps";
                break;

            default:
                break;
        }

        return ext;
    }

    /**
     * 指定したファイルバイナリからファイル種類を判断します。<br>
     *
     * @param filePath File path.
     * @return File type
     */
    public static int binaryToFileType(@Nullable final String filePath) {
        // Opens the path as a local file, delegates the header check to the InputStream overload
        // and closes the stream itself, because that overload leaves closing to its caller.
        if (CNMLJCmnUtil.isEmpty(filePath)) {
            return 0;
        }

        int fileType = 0;
        InputStream stream = null;
        try {
            stream = new FileInputStream(filePath);
            fileType = binaryToFileType(stream);
        } catch (Throwable t) {
            CNMLACmnLog.outStaticInfo(0,
                    CNMLFileUtil.class, "binaryToFileType", t.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    CNMLACmnLog.out(e);
                }
            }
        }

        return fileType;
    }

    /**
     * ファイルの ファイルバイナリからファイルタイプを取得します。<br>
     * FileInputStreamのクローズは呼び出し元で行ってください。
     *
     * @param stream InputStream instance.
     * @return ファイルタイプ
     */
    public static int binaryToFileType(@Nullable final InputStream stream) {
        if (stream == null) {
            return 0;
        }

        // Only the first eight bytes are consumed; a caller that keeps using the stream continues
        // after them.
        int fileType = 0;
        byte[] binary = new byte[8];
        try {
            // A file shorter than eight bytes, or an empty one, gives 0 instead of matching a
            // partial header.
            if (stream.read(binary) != binary.length) {
                return 0;
            }
            fileType = binaryToFileType(binary);
        } catch (IOException e) {
            CNMLACmnLog.out(e);
        }

        return fileType;
    }

    /**
     * ファイルバイナリ8バイト分からファイルタイプを取得します。<br>
     *
     * @param binary byte[] instance.
     * @return ファイルタイプ
     */
    public static int binaryToFileType(@Nullable final byte[] binary) {
        // Exactly eight bytes are required; any other length, or null, gives 0.
        if (binary == null || binary.length != 8) {
            return 0;
        }

        int fileType = 0;
        // Packs the eight bytes big-endian into one long so each signature is one masked compare.
        // "0xff &" drops sign extension: byte 0x89 becomes 0x89, not 0xFFFFFFFFFFFFFF89. Example:
        // bytes 42 4D 00 00 00 00 00 00 give 0x424D000000000000.
        long header = (((long) (0xff & binary[0]) << 56) | ((long) (0xff & binary[1]) << 48)
                |    ((long) (0xff & binary[2]) << 40)
                     | ((long) (0xff & binary[3]) << 32) | ((long) (0xff & binary[4]) << 24)
                     | ((long) (0xff & binary[5]) << 16) | ((long) (0xff & binary[6]) <<  8)
                     | (0xff & binary[7]));
        // Keeps the top four bytes, i.e. binary[0] to binary[3], for the four-byte signatures
        // below.
        long mask         = 0xffffffff00000000L;

        // jpg
        // FF D8
        if ((header & 0xffff000000000000L) == 0xFFD8000000000000L) {
            fileType = 100;
        }

        // png
        // 89 50 4E 47 0D 0A 1A 0A
        else if (header == 0x89504E470D0A1A0AL) {
            fileType = 102;
        }

        // bmp
        // 42 4D
        else if ((header & 0xffff000000000000L) == 0x424D000000000000L) {
            fileType = 101;
        }
        // webp
        // 52 49 46 46
        else if ((header & mask) == 0x5249464600000000L) {
            fileType = 104;
        }
        // gif
        // 47 49 46
        else if ((header & 0xffffff0000000000L) == 0x4749460000000000L) {
            fileType = 103;
        }
        // pdf
        // 25 50 44 46
        // 0A 25 50 44 46
        else if ((header & mask) == 0x2550444600000000L
                     || (header & 0xffffffffff000000L) == 0x0A25504446000000L) {
            fileType = 201;
        }
        // tiff
        // 49 49
        // 4D 4D
        else if ((header & 0xffff000000000000L) == 0x4949000000000000L
                     || (header & 0xffff000000000000L) == 0x4D4D000000000000L) {
            fileType = 105;
        }
        // pict
        // 50 49 43
        else if ((header & 0xffffff0000000000L) == 0x5049430000000000L) {
            fileType = 106;
        }

        // 0 when no signature matched.
        return fileType;
    }

    /**
     * パスからファイルタイプを取得します。<br>
     *
     * @param context Context instance.
     * @param path File path or content uri path.
     * @return ファイルタイプ
     */
    public static int pathToFileType(@Nullable final Context context,
                                     @Nullable final String path) {
        // Missing context or path gives 0 without touching storage.
        if (context == null || path == null) {
            return 0;
        }

        String fileName = path;
        // Lowercasing with Locale.ENGLISH makes the scheme test case-insensitive and keeps it
        // independent of the device locale.
        String lowerPath = path.toLowerCase(Locale.ENGLISH);
        if (lowerPath.startsWith("content://")) {
            Uri uri = Uri.parse(path);
            // For content URIs the display name from the resolver is classified first; if that
            // gives 0 (including a null name), the header is read through the content resolver
            // instead. For a name without an Office or .xps suffix, the inner call also tries to
            // open the bare name as a local file before that fallback.
            fileName = CNMLACmnUtil.getUriFileName(context, uri);
            int fileType = pathToFileType(fileName);
            if (fileType == 0) {
                fileType = binaryToFileType(context, uri);
            }
            return fileType;
        }

        return pathToFileType(fileName);
    }

    /**
     * パスからファイルタイプを取得します。<br>
     *
     * @param path File path.
     * @return ファイルタイプ
     */
    public static int pathToFileType(@Nullable final String path) {
        if (path == null) {
            return 0;
        }

        int fileType = 0;
        // Lowercased with a fixed locale so ".DOCX" matches ".docx" whatever the device language.
        String lowerPath = path.toLowerCase(Locale.ENGLISH);

        // Office and XPS are decided by suffix alone; every other path, including ".jpg", is
        // classified by its header bytes, so a misnamed image still gets its real type and a
        // missing file gives 0.
        if (lowerPath.endsWith(".doc") || lowerPath.endsWith(".docx")) {
            // Word
            fileType = 301;
        } else if (lowerPath.endsWith(".xls") || lowerPath.endsWith(".xlsx")) {
            // Excel
            fileType = 300;
        } else if (lowerPath.endsWith(".ppt") || lowerPath.endsWith(".pptx")) {
            // PPT
            fileType = 302;
        } else {
            if (lowerPath.endsWith(".xps")) {
                // XPS
                fileType = 400;
            } else {
                // その他
                fileType = binaryToFileType(path);
            }
        }

        return fileType;
    }

    /**
     * URIからファイルタイプを取得します。<br>
     * binaryから選択したファイルタイプ(PHOTO/DOCUMENT)を取得します。<br>
     *
     * @param context Context instance.
     * @param uri Content uri.
     * @return ファイルタイプ
     */
    public static int binaryToFileType(@Nullable final Context context, @Nullable final Uri uri) {
        if (context == null || uri == null) {
            return 0;
        }

        InputStream stream = null;
        int fileType = 0;
        try {
            // openInputStream can throw for an unknown or inaccessible URI; the catch below turns
            // that into 0.
            stream = context.getContentResolver().openInputStream(uri);
            fileType = binaryToFileType(stream);
        } catch (Throwable t) {
            CNMLACmnLog.out(t);
        } finally {
            // Closed here because the stream overload does not close what it reads.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    CNMLACmnLog.out(e);
                }
            }
        }

        return fileType;
    }

    /**
     * UTF-8でパラメータをURLエンコードし、返却します。
     *
     * @param parameter パラメータ
     * @return URLエンコードしたパラメータ
     */
    @Nullable
    public static String urlEncode(@Nullable String parameter) {

        // Null and empty input come back unchanged.
        if (CNMLJCmnUtil.isEmpty(parameter)) {
            return parameter;
        }

        try {
            // Form encoding: a space becomes "+" and "/" becomes "%2F", so "a b/c" turns into
            // "a+b%2Fc".
            parameter = URLEncoder.encode(parameter, URL_ENCODE_CHARACTERSET);
        } catch (UnsupportedEncodingException e) {
            CNMLACmnLog.out(e);
        }
        return parameter;
    }

    /**
     * UTF-8でパラメータをURLデコードし、返却します。
     *
     * @param parameter パラメータ
     * @return URLデコードしたパラメータ
     */
    @Nullable
    public static String urlDecode(@Nullable String parameter) {

        if (CNMLJCmnUtil.isEmpty(parameter)) {
            return parameter;
        }

        try {
            // Reverses urlEncode: "+" becomes a space and "%2F" becomes "/"; on failure the input
            // is returned unchanged.
            parameter = URLDecoder.decode(parameter, URL_ENCODE_CHARACTERSET);
        } catch (UnsupportedEncodingException e) {
            CNMLACmnLog.out(e);
        }
        return parameter;
    }

    /**
     * 指定されたエンコード文字コードでテキストファイルを出力します。<br>
     *
     * @param list 出力するテキストファイルの情報を格納した配列
     * @param filePath 出力パス付きファイル名
     * @param isAppend true：追加（既存ファイルの後に追記する）、false：新規（既存ファイルを上書く）
     * @return true 成功、false 失敗
     */
    public static boolean writeToText(@Nullable final List<String> list,
                                      @Nullable final String filePath,
                                      final boolean isAppend) {
        // Null list or path returns false without creating a file.
        if (list == null || filePath == null) {
            return false;
        }

        boolean result = false;
        BufferedWriter out = null;
        // Recorded before the stream is opened, because opening in append mode creates the file
        // and would hide whether it existed.
        boolean existedBefore = isAppend && new File(filePath).exists();
        // Length before writing; File.length gives 0 for a missing file. Only the append rollback
        // below uses it.
        long originalLength = new File(filePath).length();
        try {
            // The append flag picks between extending and truncating; text is always written as
            // UTF-8.
            out = new BufferedWriter(new OutputStreamWriter(new
                    FileOutputStream(filePath, isAppend), "UTF-8"));
            // Each string is followed by the platform line separator, so a list of two strings
            // gives two lines.
            for (String s : list) {
                out.append(s);
                out.newLine();
            }
            // Flushing inside the try makes buffered write errors surface here, before success is
            // recorded.
            out.flush();
            result = true;
        } catch (IOException e) {
            CNMLACmnLog.out(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    CNMLACmnLog.out(e);
                }
            }
        }

        // 異常の場合、出力したファイルを削除する
        if (!result) {
            // Rollback on failure: appending three lines to a 100-byte file that fails midway
            // leaves the file cut back to 100 bytes.
            File file = new File(filePath);
            // On append, the file is cut back to its earlier length; otherwise it is deleted.
            if (existedBefore) {
                // Opened in append mode so opening does not truncate the file to zero before
                // truncate restores originalLength.
                try (FileOutputStream fos = new FileOutputStream(filePath, true)) {
                    fos.getChannel().truncate(originalLength);
                } catch (IOException e) {
                    CNMLACmnLog.out(e);
                }
            } else {
                // Covers overwrite mode and files that did not exist before; overwritten content
                // was already lost when the stream opened.
                file.delete();
            }
        }

        return result;
    }

    /**
     * uri型からファイルパスを取得します。<br>
     *
     * @param uri URI instance.
     * @return File path
     */
    @Nullable
    public static String uriToFilePath(@Nullable final URI uri) {
        // Returns null for any URI that is not a local file URI.
        if (uri == null) {
            return null;
        }
        String result = null;
        String scheme = uri.getScheme();
        // The scheme test is case-sensitive, so "FILE" is rejected.
        if (CNMLJCmnUtil.isEmpty(scheme) || !scheme.equals("file")) {
            return result;
        }
        File file = null;
        try {
            // File(URI) throws IllegalArgumentException for a URI that is not absolute and
            // hierarchical, or that has an authority, query or fragment; those give null.
            file = new File(uri);
        } catch (IllegalArgumentException e) {
            return result;
        }
        try {
            // Canonical form resolves "." and ".." and links; if the filesystem query fails, the
            // plain path is used.
            result = file.getCanonicalPath();
        } catch (IOException e) {
            result = file.getPath();
        }
        return result;
    }

    /**
     * ファイルパスからuri型を取得します。<br>
     *
     * @param filePath File instance.
     * @return URI path
     */
    @Nullable
    public static URI filePathToUri(@Nullable final String filePath) {
        if (CNMLJCmnUtil.isEmpty(filePath)) {
            return null;
        }

        // File.toURI makes the path absolute, resolving a relative path against the working
        // directory, and adds a trailing slash when the path is an existing directory.
        return new File(filePath).toURI();
    }

    /**
     * ファイルを移動します。<br>
     * srcPathのファイルをdestPathへ移動します。
     * destPathのファイルが存在する場合は、異なるファイル名で移動します。<br>
     *
     * @param srcPath 移動元ファイルのパス
     * @param destPath 移動先ファイルのパス
     * @return destPathのファイルのフルパス
     */
    @Nullable
    public static String moveFile(@Nullable final String srcPath,
                                  @Nullable final String destPath) {

        // Shares the lock with both copyFile overloads and copyStreamToFile, so a move never
        // overlaps a copy run through this class.
        synchronized (FILE_SYNC_OBJ) {
            if (CNMLJCmnUtil.isEmpty(srcPath) || CNMLJCmnUtil.isEmpty(destPath)) {
                // パラメータなし
                return null;
            }
            // The destination is swapped for a free name, so the returned path may differ from
            // destPath: if "/d/a.pdf" exists the file lands at "/d/a_1.pdf".
            String renameFile = CNMLFileUtil.createEmptyFilePath(destPath);
            if (CNMLJCmnUtil.isEmpty(renameFile)) {
                // 移動先のファイル名取得エラー
                return null;
            }
            File srcFile = new File(srcPath);
            // A missing source returns null before any directory is created.
            if (!srcFile.exists()) {
                // 移動元のファイルなし
                return null;
            }
            File dstFile = new File(renameFile);

            try {
                // 移動先ディレクトリ作成
                dstFile.getParentFile().mkdirs();
                // mkdirs also returns false when the directory already exists, so existence is
                // checked instead of its result.
                if (!dstFile.getParentFile().exists()) {
                    return null;
                }

                // ファイル移動
                boolean isSuc = srcFile.renameTo(dstFile);
                // The result of renameTo is the only success signal; on false null is returned and
                // the source stays in place.
                if (!isSuc) {
                    return null;
                }
            } catch (SecurityException e) {
                CNMLACmnLog.out(e);
                return null;
            }

            return renameFile;
        }
    }

    /**
     * ファイルをコピーします。<br>
     * srcPathのファイルをdestPathへコピーします。
     * destPathのファイルが存在する場合でも上書されます。<br>
     *
     * @param srcPath コピー元ファイルのパス
     * @param destPath コピー先ファイルのパス
     * @return 0：成功、1：失敗、4：空き容量不足
     */
    public static int copyFile(@Nullable final String srcPath,
                               @Nullable final String destPath) {
        // Returns 0 on success, 1 on failure and 4 when the destination volume lacks space; the
        // lock is held for the whole copy.
        synchronized (FILE_SYNC_OBJ) {
            if (CNMLJCmnUtil.isEmpty(srcPath) || CNMLJCmnUtil.isEmpty(destPath)) {
                // パラメータなし
                return 1;

            }

            File srcFile = new File(srcPath);
            File dstFile = new File(destPath);
            // A missing source returns 1 before any directory is created.
            if (!srcFile.exists()) {
                // 移動元のファイルなし
                return 1;
            }

            try {
                // 移動先ディレクトリがなければ作成する
                dstFile.getParentFile().mkdirs();
            } catch (SecurityException e) {
                CNMLACmnLog.out(e);
                return 1;
            }
            // Checked after mkdirs because mkdirs returns false for an existing directory as well.
            if (!dstFile.getParentFile().exists()) {
                return 1;
            }

            // 空き容量チェック
            long freeSpace = dstFile.getUsableSpace();
            // getUsableSpace returns 0 for a path that does not exist yet, so the parent
            // directory's volume is queried instead.
            if (freeSpace == 0) {
                freeSpace = dstFile.getParentFile().getUsableSpace();
            }
            // The test uses ">=", so a 10 MB source with exactly 10 MB free also returns 4.
            if (srcFile.length() >= freeSpace) {
                // 空き容量足りない
                return 4;
            }

            // FileChannel.transferTo()によるコピー
            FileChannel inputChannel  = null;
            FileChannel outputChannel = null;
            // First attempt uses a channel transfer; its outcome is judged afterwards by the
            // destination length, not by the return value of transferTo.
            try (FileInputStream inputStream = new FileInputStream(srcFile);
                 FileOutputStream outputStream = new FileOutputStream(dstFile)) {
                inputChannel = inputStream.getChannel();
                outputChannel = outputStream.getChannel();
                long srcFileSize = inputChannel.size();
                // A single transferTo call may move fewer bytes than asked, which the length check
                // below catches.
                inputChannel.transferTo(0, srcFileSize, outputChannel);
            } catch (Throwable t) {
                CNMLACmnLog.out(t);
            } finally {
                if (inputChannel != null) {
                    try {
                        inputChannel.close();
                    } catch (IOException ignored) {
                    }
                }
                if (outputChannel != null) {
                    try {
                        outputChannel.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // When lengths match the copy is done; otherwise the destination is rewritten from the
            // start by a stream copy.
            if (checkCopyResult(dstFile, srcFile.length()) == 0) {
                return 0;
            }

            //InputStream→OutputStreamによるコピー
            int resultCode = 1;
            InputStream is = null;
            try {
                is = new FileInputStream(srcFile);
                // copyStreamToFile locks FILE_SYNC_OBJ again; Java monitors are reentrant, so this
                // thread does not block on the lock it already holds.
                resultCode = copyStreamToFile(is, dstFile);
            } catch (Exception e) {
                CNMLACmnLog.out(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        CNMLACmnLog.out(e);
                    }
                }
            }

            // 1 if the stream copy could not be started; otherwise the result of copyStreamToFile,
            // which deletes the destination on failure.
            return resultCode;
        }
    }

    /**
     * ファイルをコピーします。<br>
     * srcUriのファイルをdestPathへコピーします。
     * destPathのファイルが存在する場合でも上書されます。<br>
     *
     * @param context 実行アプリのcontext
     * @param srcUri コピー元ファイルのURI
     * @param destPath コピー先ファイルのパス
     * @return 0：成功、1：失敗
     */
    public static int copyFile(@Nullable final Context context,
                               @Nullable final Uri srcUri,
                               @Nullable final String destPath) {

        synchronized (FILE_SYNC_OBJ) {
            // Same contract as the path overload but without a free-space check, so it returns
            // only 0 or 1.
            if (context == null || srcUri == null || CNMLJCmnUtil.isEmpty(destPath)) {
                // パラメータなし
                return 1;
            }

            File dstFile;
            try {
                // 移動先ディレクトリ作成
                dstFile = new File(destPath);
                // For a bare file name getParentFile is null; the resulting exception is caught
                // below and gives 1.
                dstFile.getParentFile().mkdirs();
                if (!dstFile.getParentFile().exists()) {
                    return 1;
                }
            } catch (Exception e) {
                CNMLACmnLog.out(e);
                return 1;
            }
            int resultCode = 1;

            // A null stream from the resolver is allowed by try-with-resources and makes
            // copyStreamToFile return 1.
            try (InputStream stream = context.getContentResolver().openInputStream(srcUri)) {
                resultCode = copyStreamToFile(stream, dstFile);
            } catch (Exception e) {
                CNMLACmnLog.out(e);
            }

            return resultCode;
        }
    }

    /**
     * InputStreamからファイルをコピーします。
     *
     * @param is コピー元InputStream
     * @param file コピー先ファイル
     * @return コピー結果。<br>
     *         0：正常動作、1：失敗
     */
    private static int copyStreamToFile(@Nullable final InputStream is,
                                        @Nullable final File file) {

        // Returns 0 only when the whole stream was written and the file length matches the bytes
        // counted.
        synchronized (FILE_SYNC_OBJ) {
            if (is == null || file == null) {
                return 1;
            }

            byte[] buffer = null;
            boolean isCopyResult = false;
            try {
                // コピー先ディレクトリ作成
                file.getParentFile().mkdirs();
            } catch (SecurityException e) {
                CNMLACmnLog.out(e);
                return 1;
            }
            if (!file.getParentFile().exists()) {
                return 1;
            }

            // Bytes actually written; the copy is verified against this count, since the source
            // size is not known here.
            long fileLength = 0;
            int resultCode = 1;

            // FileOutputStream truncates an existing destination before writing.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Buffer is 4 MiB (1024 * 1024 * 4) per read.
                buffer = new byte[COPY_BUFFER_SIZE];
                int length = 0;
                // Runs until read returns -1 at end of stream; reads that return 0 write nothing
                // and the loop reads again.
                while (length >= 0) {
                    if ((length = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                        fileLength += length;
                    }
                }
                isCopyResult = true;
            } catch (Exception e) {
                CNMLACmnLog.out(e);
            }

            if (isCopyResult) {
                // Compares the file length on disk with fileLength, so a short write gives 1.
                resultCode = checkCopyResult(file, fileLength);
            }

            // 異常の場合、生成したファイルを削除する
            if (resultCode != 0) {
                // On any failure the destination is removed, including a file this copy overwrote,
                // so no partial copy is left behind.
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (SecurityException e) {
                        CNMLACmnLog.out(e);
                    }
                }
            }

            return resultCode;
        }
    }

    /**
     * ファイルのコピー結果を検証します。
     *
     * @param outputFile コピー先ファイル
     * @param inputFileSize  コピー元ファイルサイズ
     * @return 検証結果。<br>
     *         0：正常動作、1：ファイルコピー失敗
     */
    private static int checkCopyResult(@Nullable final File outputFile,
                                       final long inputFileSize) {
        // コピー結果の検証
        boolean isFileEnable =
                (outputFile != null && outputFile.exists() && outputFile.length() == inputFileSize);

        // Null file, missing file or a length different from inputFileSize all give 1.
        if (!isFileEnable) {
            return 1;
        }

        return 0;
    }

    /**
     * 指定されたファイルパスから空のファイルパスを取得。<br>
     *
     * すでになにか存在する場合は、同じフォルダ・同じ拡張子で枝番を付けた名称を作成します。<br>
     * ファイルパスではなく、ディレクトリパスを指定した場合は ディレクトリ名をファイル名と仮定して処理します。<br>
     *
     * @param filePath 作成のもととなるファイル
     * @return 存在しないファイルのパス。<br>
     *          空きのパスが見つからない場合は null。
     */
    @Nullable
    public static String createEmptyFilePath(@Nullable final String filePath) {
        // Returns null for empty input, or when no free name is found within the suffix range.
        if (CNMLJCmnUtil.isEmpty(filePath)) {
            return null;
        }

        int insertIndex = 0;
        String extName = "";

        final String STR_NEW_LINE       = " → ";

        File targetFolder = null;
        File targetFile = new File(filePath);

        // Parent is null for a bare name, and new File(null, child) then resolves the child
        // relative to the working directory.
        targetFolder = targetFile.getParentFile();
        String name = targetFile.getName();
        String fineName = name;

        // 拡張子の部分をさがす
        String[] dividName = convertFileName(name);
        // convertFileName always returns two elements, so this branch always runs.
        if (dividName != null && dividName.length == CNVERT_ITEM_COUNT) {
            fineName = dividName[CNVERT_NAME_INDEX];
            extName  = dividName[CNVERT_EXT_INDEX];
        }

        // Only the base name is normalised; a name starting with a dot keeps it, since
        // convertFileName puts the whole of ".bashrc" in the extension part and leaves the base
        // empty.
        fineName = normalizeFineName(fineName);
        // Example: "re:port.pdf" becomes base "re_port" plus ".pdf".
        String outFilePath = fineName.concat(extName);

        // 作成先のファイル名の決定
        // このファイル名が、実際に作成するファイル名となる。
        targetFile = new File(targetFolder, outFilePath);
        // Suffixes count up from 1 until a name is free: with "a.pdf", "a_1.pdf" and "a_2.pdf"
        // present, the result points at "a_3.pdf". Directories count as taken too.
        if (targetFile.exists()) {
            for (; (targetFile.exists() && insertIndex < Integer.MAX_VALUE); ) {
                insertIndex++;

                // 名称にわかりやすく枝番を追加
                outFilePath = fineName + "_" + insertIndex + extName;
                targetFile = new File(targetFolder, outFilePath);
            }
        }

        // Stays null when the loop stopped at Integer.MAX_VALUE with the name still taken.
        String canonicalPath = null;
        // 通常はここでファイルを指しているはずだが…
        if (!targetFile.exists()) {
            // 見つからない場合、
            // getCanonicalPathは、ディレクトリに存在しないパスの場合、元の指定ファイルパス形式で
            // 返答することに注意。
            // 例： File("/a/b") で a が存在しない場合のCanonicalFileは、"/a/b"となる。
            try {
                // The canonical form is taken only for a name that is free right now; another
                // writer may still create it before the caller uses it.
                canonicalPath = targetFile.getCanonicalPath();
            } catch (IOException err) {
                // IOException - If an I/O error occurs, which is possible because the
                //  construction of the canonical pathname may require filesystem queries
                canonicalPath = targetFile.getPath();
            }
        }

        // Logs the requested and chosen names as "old → new".
        StringBuilder builder = new StringBuilder().append(name).append(STR_NEW_LINE).
                                           append(targetFile.getName());

        CNMLACmnLog.outStaticMethod(3, CNMLFileUtil.class,
                "createEmptyFilePath", builder.toString());

        return canonicalPath;
    }

    /**
     * 指定されたファイル名をCNMLで対応可能な形式を返します。<br>
     *  ルール
     *    ファイル名中の"/"は "_"に置き換え。
     *    ファイル名中の":"は "_"に置き換え。
     *    ファイル名が"."で始まる場合は最初の一文字を "_"とする。
     *
     * @param  pureFileName pure file name.
     * @return コンバート後の文字列
     */
    @Nullable
    public static String normalizeFineName(@Nullable final String pureFileName) {
        // "/" and ":" become "_", and a leading dot becomes "_": "a/b:c" → "a_b_c", ".x" → "_x".
        if (pureFileName == null) {
            return null;
        }

        String returnName = pureFileName;

        // .で始まる場合
        if (returnName.startsWith(".")) {
            // A name that is only "." becomes "_"; longer names keep everything after the first
            // character.
            if (returnName.length() > 1) {
                // アンダーバーにコンバート
                returnName = "_".concat(returnName.substring(1));
            }
            else {
                // ドットはすべてアンダーバーにコンバート
                returnName = "_";
            }
        }
        // パス名として許可されない文字はアンダーバーに置き換え
        returnName = returnName.replace("/", "_");
        returnName = returnName == null ? null : returnName.replace(":", "_");

        return returnName;
    }

    /**
     * 指定されたファイルが存在するかチェックします。<br>
     * 同名のディレクトリがあっても、そのファイルとしては存在しないとして処理します。
     *
     * @param filePath File path.
     * @return true：存在、false：存在しない
     */
    public static boolean existsFilePath(@Nullable final String filePath) {
        if (CNMLJCmnUtil.isEmpty(filePath)) {
            return false;
        }

        File file           = new File(filePath);
        boolean isExists    = file.exists();
        // An existing directory at the path gives false, so only regular files count.
        if (isExists) {
            boolean isFile = file.isFile();
            return  isFile;
        } else {
            // 指定なし
            return false;
        }
    }

    /**
     * 指定されたファイルを削除します。<br>
     *
     * @param filePath File path.
     * @return true 削除成功またはファイルなし、false 削除失敗
     */
    public static boolean removeFile(@Nullable final String filePath) {
        if (CNMLJCmnUtil.isEmpty(filePath)) {
            // 指定なし
            return false;
        }

        File file = new File(filePath);
        // A missing file counts as removed and returns true.
        if (!file.exists()) {
            return true;
        }

        // Directories are never deleted here; for a directory the result is false.
        return file.isFile() && file.delete();
    }

    /**
     * 指定されたファイル名の拡張子を判定します。<br>
     *
     * @param filename File name.
     * @param targetExt File extension
     * @return true 同じ、false 違う
     */
    public static boolean matchFileExt(@Nullable final String filename,
                                   @Nullable final String targetExt) {
        // Only the file name is lowercased, so targetExt must be lowercase with its dot: ("A.PDF",
        // ".pdf") is true, ("a.pdf", ".PDF") is false.
        return filename != null
                && targetExt != null
                && filename
                        .toLowerCase(Locale.ENGLISH)
                        .endsWith(targetExt);
    }

    /**
     * ファイル名を取得します。<br>
     * 取得できないときは空文字列
     *
     * @return ファイル名称。処理に失敗した場合は空文字列。
     */
    @Nullable
    public static String getFileName(@Nullable final String filePath) {
        // Empty or null input gives "", not null.
        if (CNMLJCmnUtil.isEmpty(filePath)) {
            return "";
        }

        String returnName = "";
        try {
            File f = new File(filePath);
            // File drops a trailing separator, so "/a/b/" yields "b" and "/a/b.pdf" yields
            // "b.pdf".
            returnName = f.getName();
        } catch (Throwable t) {
            CNMLACmnLog.outStaticError(CNMLJCmnUtil.class, "getFileName", "getFileName failed.");
        }
        return returnName;
    }

    /**
     * 画像ファイルかの判定します。<br>
     *
     * @param fileType File type
     * @return true 画像、false 画像ではない
     */
    public static boolean isImage(final int fileType) {
        boolean isImage = false;
        // Covers codes 100 to 104; 105 and 106, which binaryToFileType can also detect, are not
        // treated as images.
        switch (fileType) {
            case 103:
            case 101:
            case 100:
            case 102:
            case 104:
                isImage = true;
                break;

            default:
                isImage = false;
                break;
        }

        return isImage;
    }

    /**
     * PDFのファイルかの判定します。<br>
     *
     * @param fileType File type
     * @return true Pdf、false Pdfじゃない
     */
    public static boolean isPdf(final int fileType) {
        // Only 201, the code both extToFileType and binaryToFileType give for PDF.
        return fileType == 201;
    }

    /**
     * Officeのファイルかの判定します。<br>
     *
     * @param fileType File type
     * @return true office、false officeじゃない
     */
    public static boolean isOffice(final int fileType) {
        boolean isOffice = false;
        // Codes 300, 301 and 302, which only the suffix checks produce, never the header checks.
        switch (fileType) {
            case 300:
            case 301:
            case 302:
                isOffice = true;
                break;

            default:
                break;
        }

        return isOffice;
    }

    /**
     * ファイルパスからFileのMimeTypeを取得します。<br>
     *
     * @param path ファイルパス
     * @return 取得したMimeType
     */
    @Nullable
    public static String pathToMimeType(@Nullable final String path) {
        if (path == null) {
            return null;
        }

        String mimeType = null;
        String fileExt  = null;

        // ドット以降を拡張子とする
        int dotLastIndex = path.lastIndexOf(".");
        // No dot, or a dot only at index 0, leaves the result null.
        if (dotLastIndex > 0) {
            // MimeTypeMap takes the extension without its dot, e.g. "pdf" from "doc.pdf".
            fileExt  = path.substring(dotLastIndex + 1);

            if (fileExt != null) {
                MimeTypeMap map = MimeTypeMap.getSingleton();
                // An extension unknown to the platform map falls back to DEFAULT_MIME_TYPE, so a
                // path with an extension never yields null.
                if (map.hasExtension(fileExt)) {
                    mimeType = map.getMimeTypeFromExtension(fileExt);
                } else {
                    mimeType = DEFAULT_MIME_TYPE;
                }
            }
        }

        return mimeType;
    }
}
