/*
 * Static helpers for three jobs: turning an Exif orientation code into a rotation-and-mirror
 * Matrix, resolving a display name, file path or existence check for a content or file Uri, and
 * measuring the usable screen size. getUriFileName falls back from the provider's display name to
 * getUriPath, and then to getUriDummyFileName; getUriPath's last attempt is a DATA-column query
 * through getCursorFromUri. exifOrientationToMatrix depends on parseOrientation and parseFlip
 * splitting the eight Exif codes consistently. Most failures are logged through CNMLACmnLog and
 * turned into null, false, zero or a default value instead of being thrown.
 */
package jp.co.fenrovex.android.cnml.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * ユーティリティクラス。<br>
 */
public final class CNMLACmnUtil {
    /** コンテント。 */
    @NonNull
    public static final String CONTENT_SCHEME = "content://";
    /** ファイル。 */
    @NonNull
    public static final String FILE_SCHEME = "file://";

    /** ＭＩＭＥタイプ：JPEG。 */
    @NonNull
    private static final String MIME_TYPE_JPEG = "image/jpeg";
    /** ＭＩＭＥタイプ：PDF。 */
    @NonNull
    private static final String MIME_TYPE_PDF = "application/pdf";
    /** ＭＩＭＥタイプ：BMP。 */
    @NonNull
    private static final String MIME_TYPE_BMP = "image/bmp";
    /** ＭＩＭＥタイプ：GIF。 */
    @NonNull
    private static final String MIME_TYPE_GIF = "image/gif";
    /** ＭＩＭＥタイプ：PNG。 */
    @NonNull
    private static final String MIME_TYPE_PNG = "image/png";
    /** ＭＩＭＥタイプ：TIFF。 */
    @NonNull
    private static final String MIME_TYPE_TIFF = "image/tiff";
    /** ＭＩＭＥタイプ：Microsoft Excel。 */
    @NonNull
    private static final String MIME_TYPE_EXCEL = "application/excel";
    /** ＭＩＭＥタイプ：Microsoft Office Excel。 */
    @NonNull
    private static final String MIME_TYPE_X_EXCEL = "application/x-excel";
    /** ＭＩＭＥタイプ：Microsoft Office Excel。 */
    @NonNull
    private static final String MIME_TYPE_MSEXCEL = "application/msexcel";
    /** ＭＩＭＥタイプ：Microsoft Office Excel。 */
    @NonNull
    private static final String MIME_TYPE_X_MSEXCEL = "application/x-msexcel";
    /** ＭＩＭＥタイプ：Microsoft Office PowerPoint。 */
    @NonNull
    private static final String MIME_TYPE_PPT = "application/ppt";
    /** ＭＩＭＥタイプ：Microsoft Office PowerPoint。 */
    @NonNull
    private static final String MIME_TYPE_POWERPOINT = "application/powerpoint";
    /** ＭＩＭＥタイプ：Microsoft Office PowerPoint。 */
    @NonNull
    private static final String MIME_TYPE_MSPOWERPOINT = "application/mspowerpoint";
    /** ＭＩＭＥタイプ：Microsoft Office Word。 */
    @NonNull
    private static final String MIME_TYPE_MSWORD = "application/msword";
    /** ＭＩＭＥタイプ：Microsoft XPS。 */
    @NonNull
    private static final String MIME_TYPE_XPS = "application/vnd.ms-xpsdocument";
    /** ＭＩＭＥタイプ：WebP。 */
    @NonNull
    private static final String MIME_TYPE_WEBP = "image/webp";

    /** ＭＩＭＥタイプ：Microsoft Office Excel。 */
    @NonNull
    private static final String MIME_TYPE_VND_MS_EXCEL =
            "application/vnd.ms-excel";
    /** ＭＩＭＥタイプ：Microsoft Office PowerPoint。 */
    @NonNull
    private static final String MIME_TYPE_VND_MS_POWERPOINT =
            "application/vnd.ms-powerpoint";

    /** ＭＩＭＥタイプ：Microsoft Office Word。 */
    @NonNull
    private static final String MIME_TYPE_DOCX =
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    /** ＭＩＭＥタイプ：Microsoft Office Excel。 */
    @NonNull
    private static final String MIME_TYPE_XLSX =
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    /** ＭＩＭＥタイプ：Microsoft Office PowerPoint。 */
    @NonNull
    private static final String MIME_TYPE_PPTX =
            "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    /** ＭＩＭＥタイプ：ＢＭＰ（"image/x-ms-bmp"）。 */
    @NonNull
    private static final String MIME_TYPE_MAP_BMP = "image/x-ms-bmp";

    /** コンテントのカラムインデックスのサイズ。 */
    private static final int COLUMN_INDEX_CHECK_SIZE = 64;
    /** バッファサイズ（byte）。 */
    private static final int BUFFER_SIZE = 256;
    /** Exifによる画像向きなし。 */
    public static final int ORIENTATION_NONE = 0;
    /** Exifによる画像向き：90度。 */
    public static final int ORIENTATION_90 = 90;
    /** Exifによる画像向き：180度。 */
    public static final int ORIENTATION_180 = 180;
    /** Exifによる画像向き：270度。 */
    public static final int ORIENTATION_270 = 270;

    /** ファイル名の無い場合のダミー名。 */
    @NonNull
    private static final String DUMMY_NAME = "Unknown";

    /**
     * Exif情報のorientation値から、Matrixを生成します。<br>
     *
     * @param orientation 設定するorientation値
     * @return 生成したMatrix
     */
    @NonNull
    public static Matrix exifOrientationToMatrix(final int orientation) {
        // 変数宣言
        Matrix matrix = new Matrix();
        // Rotation and mirroring are decoded separately: code 7 (TRANSVERSE) gives 90 here plus a
        // flip below, while code 4 (FLIP_VERTICAL) gives 0 and only the flip.
        int rotation = parseOrientation(orientation);
        boolean flip = parseFlip(orientation);

        // 処理を行う
        matrix.postRotate(rotation);
        // postScale after postRotate mirrors the already rotated image top to bottom; code 2
        // (FLIP_HORIZONTAL) becomes a 180-degree turn plus this vertical flip, which together
        // leave a pure left-right mirror. Swapping the two calls would change the result for the
        // 90 and 270 cases.
        if (flip) {
            matrix.postScale(1f, -1f);
        }

        // 処理を終了する
        return matrix;
    }

    /**
     * コンテント名を取得します。<br>
     *
     * @param context コンテキスト
     * @param contentUri コンテントのUri
     * @return コンテント名(取得できない場合は、null)
     */
    @Nullable
    public static String getUriFileName(@Nullable final Context context, @Nullable final Uri contentUri) {
        // Passing null as the reference name means any MIME-based fallback name starts with
        // "Unknown".
        return getUriFileName(context, contentUri, null);
    }

    /**
     * Exif情報にある日時を、"yyyy/MM/dd"の形式で取得します。<br>
     *
     * @param path ファイルパス
     * @return 日時("yyyy/MM/dd"形式)(取得できない場合は、null)
     */
    @Nullable
    public static String getExifDate(@Nullable final String path) {
        // 変数宣言
        String result = null;
        // Stays null unless all three date parts parse and pass the range checks, so any failure
        // path, including an IOException, returns null.
        String date = null;
        ExifInterface exif = null;

        // 処理を行う
        if (null != path) {
            try {
                // ファイルからExif情報を取得する
                exif = new ExifInterface(path);
                // DateTimeOriginal is stored as "YYYY:MM:DD hh:mm:ss"; a missing tag gives null
                // here, and the method then returns null.
                date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                // 情報が存在する場合は処理を行う
                if (null != date) {
                    // The first split drops the time of day and the second separates year, month
                    // and day; an empty tag value leaves one empty part and fails the length
                    // check.
                    String[] temp = date.split(" ");
                    temp = temp[0].split(":");

                    // 年月日の項目が揃っている場合のみ処理を行う
                    if (temp.length >= 3) {
                        // A non-numeric part throws NumberFormatException, which is logged below
                        // and yields null.
                        int year = Integer.parseInt(temp[0]);
                        int month = Integer.parseInt(temp[1]);
                        int day = Integer.parseInt(temp[2]);

                        // 各年月日に、想定外の値が入っていないかを確認する
                        if (year < 0 || month < 1 || month > 12 || day < 1 || day > 31) {
                            // Any part outside the fixed ranges (year below 0, month outside 1 to
                            // 12, day outside 1 to 31) returns null at once.
                            return null;
                        }
                        // The original strings are joined, so zero padding is kept: "YYYY:MM:DD
                        // hh:mm:ss" becomes "YYYY/MM/DD", and any parts after the third are
                        // ignored.
                        result = temp[0] + "/" + temp[1] + "/" + temp[2];
                    }
                }
            } catch (IOException e) {
                CNMLACmnLog.out(e);
            } catch (NumberFormatException e) {
                CNMLACmnLog.out(e);
            }
        }

        // 結果を返却して処理を終了する
        return result;
    }

    /**
     * 画像のExifのorientation値を取得します。<br>
     *
     * @param path 画像のファイルパス
     * @return orientation値（取得できなかった場合は1）
     */
    public static int getExifOrientation(@Nullable final String path) {
        // 変数宣言
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // Stays null when the constructor throws, so the method keeps the default code 1
        // (ORIENTATION_NORMAL).
        ExifInterface exif = null;

        // 処理を行う
        if (null != path) {
            try {
                // ファイルからExif情報を取得する
                exif = new ExifInterface(path);
            } catch (IOException e) {
                CNMLACmnLog.out(e);
            }

            // Exif情報が取得できた場合は処理を行う
            if (null != exif) {
                // A missing tag also falls back to 1. The value is the raw Exif code, not an
                // angle; parseOrientation and parseFlip turn it into an angle and a mirror flag.
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
        }
        // orientation値を返却して処理を終了する
        return orientation;
    }

    /**
     * ファイル名を取得します。<br>
     *
     * @param path ファイルパス.
     * @return ファイル名.
     */
    @Nullable
    public static String getFileNameByPath(@Nullable final String path) {
        // 変数宣言
        String result = path;
        File file = null;

        // 処理を行う
        if (null != result) {
            // File.getName returns the part after the last separator, so "/dir/b.jpg" gives
            // "b.jpg"; a null path returns null.
            try {
                // ファイル名を取得する
                file = new File(result);
                result = file.getName();
            } catch (Throwable throwable) {
                // On any Throwable, the unmodified path is returned instead of null.
                CNMLACmnLog.outStaticError(CNMLACmnUtil.class, "getFileNameByPath", "path=" + path);
            }
        }
        // 結果を返却して処理を終了する
        return result;
    }

    /**
     * ファイル名をUriより取得します。<br>
     * コンテナのUriなど、ファイルURLと形式が異なるものは取得できません。<br>
     *
     * @param uri ファイル名を取得するUri.
     * @return ファイル名.
     */
    @Nullable
    public static String getFileNameByUri(@Nullable final String uri) {
        // 変数宣言
        String result = null;
        // Works on the raw string: "x/y/name.pdf/" loses its trailing separator and yields
        // "name.pdf".
        String temp = uri;
        int index;

        // 処理を行う
        if (null != temp && 0 < temp.length()) {
            // 最後のスラッシュは排除する
            if (temp.charAt(temp.length() - 1) == File.separatorChar) {
                // Only one trailing separator is removed, so "x/name//" yields an empty string.
                temp = temp.substring(0, temp.length() - 1);
            }
            if (0 < temp.length()) {
                // 最後のスラッシュ以降の文字列を取得する
                index = temp.lastIndexOf(File.separatorChar);
                // The index must be above 0, so a string with no separator, or whose only
                // separator is its first character (such as "/name"), gives null.
                if (0 < index && index < temp.length()) {
                    result = temp.substring(index + 1);
                }
            }
        }
        // 結果を返却して処理を終了する
        return result;
    }

    /**
     * コンテントにアクセスし、path等からファイル名を取得します。<br>
     *
     * @param context コンテキスト
     * @param contentUri コンテントのUri
     * @param fileName ダミーファイル名の元にする名前
     * @return コンテント名(取得できない場合は、null)
     */
    @Nullable
    public static String getUriFileName(@Nullable final Context context, @Nullable final Uri contentUri, @Nullable final String fileName) {
        // 変数宣言
        String fileNameString = null;
        // Three sources are tried in order until one gives a name: the provider's DISPLAY_NAME
        // column, the last component of an existing file path, and a dummy name built from the
        // MIME type.
        Cursor cursor = null;

        // 処理を行う
        if (null != context && null != contentUri) {
            ContentResolver contentResolver = context.getContentResolver();
            try {
                cursor = contentResolver.query(contentUri, null, null, null, null);
                // 取得が出来た場合は処理を行う
                if (cursor != null) {
                    // The result of moveToFirst is not checked; on an empty cursor getString
                    // throws, the catch below logs it, and the fallbacks then run.
                    cursor.moveToFirst();
                    final int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column,
                    // which leaves the name null for the fallbacks.
                    if (0 <= columnIndex) {
                        fileNameString = cursor.getString(columnIndex);
                    }
                }
            } catch (Throwable th) {
                CNMLACmnLog.outStaticInfo(0, CNMLACmnUtil.class,
                        "getUriFileName", th.getMessage());
            } finally {
                // The cursor is closed here even when reading failed, before the second query in
                // getUriPath opens another one.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // path等から取得を試みる
            if (null == fileNameString) {
                // getUriPath only returns paths that exist as files, so getFileNameByPath receives
                // a real file path here.
                final String path = getUriPath(context, contentUri);
                if (null != path) {
                    fileNameString = getFileNameByPath(path);
                }
            }

            // ＭＩＭＥタイプからダミーファイル名を生成する
            if (null == fileNameString) {
                try {
                    // A null or empty fileName makes the dummy start with "Unknown"; an
                    // unrecognised MIME type yields null, and the method then returns null.
                    final String dummyFileName = getUriDummyFileName(context, contentUri, fileName);
                    if (null != dummyFileName) {
                        fileNameString = dummyFileName;
                    }
                } catch (Exception e) {
                    CNMLACmnLog.outStaticInfo(0, CNMLACmnUtil.class,
                            "getUriFileName", e.getMessage());
                }
            }
        }

        // ファイル名を返却して処理を終了する
        return fileNameString;
    }

    /**
     * ＭＩＭＥタイプを元にダミーファイル名を生成して返します。<br>
     *
     * @param context コンテキスト
     * @param contentUri コンテントURI
     * @param referenceFileName ダミーファイル名の元にする名前（未指定の場合は"Unknown"）
     * @return ダミーファイル名（未知のＭＩＭＥタイプの場合は、null）
     */
    @Nullable
    public static String getUriDummyFileName(@Nullable final Context context, @Nullable final Uri contentUri, @Nullable final String referenceFileName) {
        // 変数
        String fileName = null;
        // Holds the extension chosen from the MIME type; it stays null for an unrecognised type,
        // which suppresses the name entirely.
        String dummyFileName = null;
        String mime = null;
        String dummyName = DUMMY_NAME;
        // An empty reference name counts as missing, so both null and "" fall back to "Unknown".
        if (null != referenceFileName && 0 < referenceFileName.length()) {
            dummyName = referenceFileName;
        }

        ContentResolver contentResolver = null;

        // IN値確認
        if (null == context || null == contentUri) {
            // A null context or Uri returns null, unlike a missing MIME type, which still returns
            // the bare base name with no extension.
            return fileName;
        }

        // ContentResolverの取得化
        contentResolver = context.getContentResolver();
        // ＭＩＭＥタイプを取得する
        if (null != contentResolver) {
            // getType gives the provider's MIME type, or null when the provider reports none.
            mime = contentResolver.getType(contentUri);
        }
        if (null != mime) {
            // ＭＩＭＥタイプ
            if (0 != mime.compareTo(MIME_TYPE_JPEG)) {
                switch (mime) {
                    case MIME_TYPE_PDF:
                        // Adobe PDF
                        dummyFileName = ".pdf";
                        break;
                    case MIME_TYPE_WEBP:
                        // WEBP
                        dummyFileName = ".webp";
                        break;
                    case MIME_TYPE_BMP:
                    // Both BMP spellings map to ".bmp": the reference name "scan" with
                    // "image/x-ms-bmp" gives "scan.bmp".
                    case MIME_TYPE_MAP_BMP:
                        // BMP
                        dummyFileName = ".bmp";
                        break;
                    case MIME_TYPE_GIF:
                        // GIF
                        dummyFileName = ".gif";
                        break;
                    case MIME_TYPE_PNG:
                        // PNG
                        dummyFileName = ".png";
                        break;
                    case MIME_TYPE_TIFF:
                        // TIFF
                        dummyFileName = ".tif";
                        break;
                    // Five legacy spreadsheet MIME spellings share ".xls"; the Open XML
                    // spreadsheet type is handled separately as ".xlsx".
                    case MIME_TYPE_VND_MS_EXCEL:
                    case MIME_TYPE_EXCEL:
                    case MIME_TYPE_MSEXCEL:
                    case MIME_TYPE_X_EXCEL:
                    case MIME_TYPE_X_MSEXCEL:
                        // EXCEL
                        dummyFileName = ".xls";
                        break;
                    case MIME_TYPE_VND_MS_POWERPOINT:
                    case MIME_TYPE_POWERPOINT:
                    case MIME_TYPE_MSPOWERPOINT:
                    case MIME_TYPE_PPT:
                        // PPT
                        dummyFileName = ".ppt";
                        break;
                    case MIME_TYPE_MSWORD:
                        // WORD
                        dummyFileName = ".doc";
                        break;
                    case MIME_TYPE_XLSX:
                        // EXCEL
                        dummyFileName = ".xlsx";
                        break;
                    case MIME_TYPE_PPTX:
                        // PPT
                        dummyFileName = ".pptx";
                        break;
                    case MIME_TYPE_DOCX:
                        // WORD
                        dummyFileName = ".docx";
                        break;
                    case MIME_TYPE_XPS:
                        // XPS
                        dummyFileName = ".xps";
                        break;
                    default:
                        // An unrecognised type is logged and leaves dummyFileName null, so no name
                        // is produced.
                        CNMLACmnLog.outStaticError(CNMLACmnUtil.class, "getUriDummyFileName()", "UNKNOW MIME : " + mime);
                        break;
                }
                // 未知のＭＩＭＥタイプの場合はファイル名を生成しない
                if (null != dummyFileName) {
                    // Base and extension are concatenated, so "Unknown" plus ".pdf" gives
                    // "Unknown.pdf".
                    fileName = dummyName + dummyFileName;
                }
            } else {
                dummyFileName = ".jpg";
                fileName = dummyName + dummyFileName;
            }
        } else {
            // ＭＩＭＥタイプ無し
            fileName = dummyName;
        }
        // 処理を終了する
        return fileName;
    }

    /**
     * パスを取得します。<br>
     *
     * @param context コンテキスト
     * @param contentUri コンテントのUri
     * @return ファイルへのパス(取得できない場合は、null)
     */
    @Nullable
    public static String getUriPath(@Nullable final Context context, @Nullable final Uri contentUri) {
        // 変数宣言
        String filePath = null;
        String contentUriString = null;
        File file = null;
        Cursor cursor = null;

        // 処理を行う
        if (null != context && null != contentUri) {
            contentUriString = contentUri.toString();
            // パスからの取得を試みる
            final String path = contentUri.getPath();
            if (null != path) {
                file = new File(path);
                if (file.exists()) {
                    filePath = path;
                }
            }
            // Uriからの取得を試みる
            if (null == filePath && null != contentUriString) {
                if (contentUriString.startsWith("file")) {
                    contentUriString = contentUriString.replaceFirst(FILE_SCHEME, "");
                }
                if (null != contentUriString) {
                    file = new File(contentUriString);
                    if (file.exists()) {
                        filePath = contentUriString;
                    }
                }
            }

            // コンテントとして存在確認を試みる
            if (null == filePath && null != contentUriString && contentUriString.startsWith("content")) {
                // Only "content" Uris reach the provider query, and only when both file checks
                // failed.
                try {
                    cursor = getCursorFromUri(context, contentUri);
                    // 取得が出来た場合は処理を行う
                    if (cursor != null) {
                        // moveToFirst is unchecked; on an empty cursor getString throws, which is
                        // logged and leaves filePath null.
                        cursor.moveToFirst();
                        // The projection requests only the DATA column, at index 0. The loop stops
                        // at the first value naming an existing file, after 64 indices, or when
                        // getString throws, which the catch below logs.
                        for(int i = 0; i < COLUMN_INDEX_CHECK_SIZE; i++) {
                            final String dataPath = cursor.getString(i);
                            if (null != dataPath) {
                                file = new File(dataPath);
                                if (file.exists()) {
                                    filePath = dataPath;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    CNMLACmnLog.outStaticInfo(0, CNMLACmnUtil.class,
                            "getUriPath", th.getMessage());
                } finally {
                    // Closing here covers both the success and exception paths, because
                    // getCursorFromUri leaves closing to its caller.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        // 取得したパスを返却して処理を終了する
        return filePath;
    }

    /**
     * コンテントのCursorを取得します。<br>
     *
     * @param context コンテキスト
     * @param uri Uri
     * @return コンテントより生成されたCursor
     */
    @Nullable
    private static Cursor getCursorFromUri(@Nullable final Context context, @Nullable final Uri uri) {
        // 変数宣言
        Cursor cursor = null;

        // 処理を行う
        if (null != uri && null != context) {
            // Queries only MediaStore's DATA column. A provider that rejects the query or the
            // column causes a logged Throwable and a null result, and any cursor returned must be
            // closed by the caller.
            ContentResolver resolver = context.getContentResolver();
            // コンテントを読み取る
            if (null != resolver) {
                try {
                    cursor = resolver.query(uri, new String[] {
                        MediaStore.Images.ImageColumns.DATA
                    }, null, null, null);
                } catch (Throwable th) {
                    CNMLACmnLog.outStaticInfo(0, CNMLACmnUtil.class,
                            "getCursorFromUri", th.getMessage());
                }
            }
        }
        // 生成されたCursorを返却して、処理を終了する
        return cursor;
    }

    /**
     * 画面の幅を取得します。<br>
     * <p>
     * API 30 以降の場合、分割画面ではアプリのウィンドウ幅となります。<br>
     * </p>
     * @param context コンテキスト
     * @return 画面の幅
     */
    public static int getDisplayWidthPixels(@Nullable final Context context) {
        // From API 30 the width is the current window's bounds minus navigation bar and cutout
        // insets; before that it is the default display's metrics. A null context gives 0 on both
        // paths.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            return getDisplaySize(context).getWidth();
        } else {
            return getDisplayMetrics(context).widthPixels;
        }
    }

    /**
     * 画面の高さを取得します。<br>
     * <p>
     * API 30 以降の場合、分割画面ではアプリのウィンドウ高さとなります。<br>
     * </p>
     * @param context コンテキスト
     * @return 画面の高さ
     */
    public static int getDisplayHeightPixels(@Nullable final Context context) {
        // Uses the same version split as the width, so width and height are measured the same way
        // on a given device.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            return getDisplaySize(context).getHeight();
        } else {
            return getDisplayMetrics(context).heightPixels;
        }
    }

    /**
     * WindowManagerに登録されている、ディスプレイメトリクスを取得します。
     * @param context コンテキスト
     * @return 取得したディスプレイメトリクス
     */
    @NonNull
    private static DisplayMetrics getDisplayMetrics(@Nullable final Context context) {
        // A fresh DisplayMetrics has zero sizes, which are returned unchanged when the context is
        // null, the service is not a WindowManager, or there is no default display.
        final DisplayMetrics result = new DisplayMetrics();
        WindowManager wm = null;
        Display d = null;

        // 処理を行う
        if (null != context) {
            final Object object = context.getSystemService(Context.WINDOW_SERVICE);

            // ディスプレイ解像度を割り出す
            // cast前の型判定を行う
            if (object instanceof WindowManager) {
                wm = (WindowManager) object;
                d = wm.getDefaultDisplay();
                if (null != d) {
                    d.getMetrics(result);
                }
            }
        }

        return result;
    }

    /**
     * API 30 以降のみ使用可能な、現在のウィンドウのサイズ（ナビゲーションバー・カットアウト領域を除く）を取得します。
     * @param context コンテキスト
     * @return 取得したディスプレイサイズ
     */
    @NonNull
    @RequiresApi(api = android.os.Build.VERSION_CODES.R)
    private static Size getDisplaySize(@Nullable final Context context) {
        // Starts as 0 x 0, which is returned when the context or WindowManager is missing or the
        // metrics calls throw.
        Size ret = new Size(0, 0);
        if (null != context) {
            WindowManager wm = context.getSystemService(WindowManager.class);
            if (null != wm) {
                try {
                    final WindowMetrics metrics = wm.getCurrentWindowMetrics();
                    WindowInsets insets = metrics.getWindowInsets();
                    // getInsetsIgnoringVisibility counts the navigation bar and cutout even while
                    // they are hidden, so the result does not change when the bars are shown or
                    // hidden.
                    Insets insetsVisibility = insets.getInsetsIgnoringVisibility(
                            WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                    final int insetsWidth = insetsVisibility.right + insetsVisibility.left;
                    final int insetsHeight = insetsVisibility.top + insetsVisibility.bottom;
                    Rect bounds = metrics.getBounds();
                    // Example: bounds of 1080 x 2400 with a 126-pixel bottom navigation bar and no
                    // cutout inset give 1080 x 2274.
                    ret = new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
                } catch (UnsupportedOperationException e) {
                    CNMLACmnLog.out(e);
                } catch (IllegalArgumentException e) {
                    CNMLACmnLog.out(e);
                }
            }
        }
        return ret;
    }

    /**
     * 外部ストレージにの状態を取得します。<br>
     *
     * @param readOnlyResult 読み込みのみ可能な状態の場合に返却する結果
     * @return 外部ストレージにアクセスが出来る場合=true ／ 出来ない場合=false
     */
    public static boolean checkExternalStorage(final boolean readOnlyResult) {
        // 変数の宣言
        boolean result = false;
        // 外部ストレージの状態を取得する
        final String state = Environment.getExternalStorageState();

        // 処理を行う
        if (null != state) {
            // 状態によって結果を変化させる
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // 書き込み可能時の結果を格納する
                result = true;
            } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                // 読み込みのみ可能な場合は引数の値を結果とする
                result = readOnlyResult;
            } else {
                // 外部ストレージが取り外しできない場合は利用可能とする
                if (!Environment.isExternalStorageRemovable()) {
                    // Reached for states other than mounted or mounted read-only; a non-removable
                    // storage is reported as usable in those states, while a removable one gives
                    // false.
                    result = true;
                }
            }
        }

        // ログを出力する
        CNMLACmnLog.outStaticInfo(2, CNMLACmnUtil.class,
                "checkExternalStorage", "state=" + state + ", result=" + result);
        // 結果を返却して処理を終了する
        return result;
    }

    /**
     * ファイルの存在を確認します。<br>
     *
     * @param context コンテキスト
     * @param uri 画像のUri
     * @return ファイルが存在する場合=true ／ しない場合=false
     */
    public static boolean isFileExists(@Nullable final Context context, @Nullable final Uri uri) {
        // 変数
        boolean result = false;
        // Two checks are made: the Uri's path part as a local file, and, if that fails, opening
        // the Uri through the ContentResolver and reading up to BUFFER_SIZE (256) bytes.
        String path = null;
        File file = null;
        InputStream is = null;
        byte[] buffer = null;
        int length = 0;

        // 処理を行う
        if (null != context && null != uri) {
            // ファイルの存在有無を確認する。
            path = uri.getPath();
            // An empty path is skipped, so only a non-empty path part is checked as a local file.
            if (null != path && 0 < path.length()) {
                file = new File(path);
                if (file.exists()) {
                    result = true;
                }
            }

            // 上記でファイルが確認できなかった場合、Content経由でのアクセスにてファイルの存在有無を確認する
            if (false == result) {
                // InputStreamをcloseする領域のため、try-catch-finallyとする。
                try {
                    is = context.getContentResolver().openInputStream(uri);
                    // An exception from opening or reading is caught and logged, leaving the
                    // result false.
                    if (null != is) {
                        buffer = new byte[BUFFER_SIZE];
                        length = is.read(buffer);
                        // Only a read of at least one byte counts, so an empty item reached
                        // through the resolver reports false, as does read returning -1.
                        if (0 < length) {
                            result = true;
                        }
                    }
                } catch (Throwable th) {
                    CNMLACmnLog.out(th);
                } finally {
                    // The stream is closed in finally whether or not the read succeeded; a close
                    // failure is only logged and does not change the result.
                    if (null != is) {
                        try {
                            is.close();
                        } catch(IOException e) {
                            CNMLACmnLog.out(e);
                        }
                    }
                }
            }
        }

        // 結果を返して、処理を終了する
        return result;
    }

    /**
     * 鏡像/非鏡像を解析します。<br>
     *
     * @param orientation Exifのorientationの値
     * @return 反転していれば真 ／ 否
     */
    public static boolean parseFlip(final int orientation) {
        // 変数宣言
        boolean result = false;

        // 処理を行う
        if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL
                || orientation == ExifInterface.ORIENTATION_TRANSVERSE
                || orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL
                || orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
            // Codes 2, 4, 5 and 7 are the mirrored Exif orientations; 1, 3, 6 and 8 are pure
            // rotations, and any other value counts as not mirrored.
            result = true;
        }

        // 結果を返却して処理を終了する
        return result;
    }

    /**
     * 回転角度を解析します。<br>
     *
     * @param orientation 解析するorientation値
     * @return 解析結果（回転角）
     */
    public static int parseOrientation(final int orientation) {
        // 変数宣言
        int result = ORIENTATION_NONE;

        // 処理を行う
        switch (orientation) {
            // Each mirrored code is paired with the rotation that reproduces it when followed by
            // the vertical flip in exifOrientationToMatrix: TRANSVERSE is 90 plus flip,
            // FLIP_HORIZONTAL is 180 plus flip, and TRANSPOSE is 270 plus flip.
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                result = ORIENTATION_90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                result = ORIENTATION_180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                result = ORIENTATION_270;
                break;
            // FLIP_VERTICAL needs no rotation, only the flip; UNDEFINED, NORMAL and unknown values
            // all map to 0.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                break;
        }
        // 結果を返却して処理を終了する
        return result;
    }
}
