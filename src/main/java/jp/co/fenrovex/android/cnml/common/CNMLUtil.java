package jp.co.fenrovex.android.cnml.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.fenrovex.android.cnml.common.encryption.CNMLEncryptionUtility;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * \~english
 * <p>
 * Utility class of CNML to provide common feature of whole framework.
 * </p>
 * \~japanese
 * <p>
 * フレームワーク全体の共通の機能を提供するCNMLユーティリティクラス。
 * </p>
 */
public final class CNMLUtil {

    /* ============================================================ */
    /* private定数定義 private Constant definition                  */
    /* ============================================================ */
    /** \~english RETRY_COUNT : For number of trials. \~japanese 処理リトライ回数  */
    private static final int RETRY_COUNT = 2;

    /** DATE_FORMAT : For date formatting. \~japanese 日付のフォーマット(yyyyMMddHHmmss)  */
    private static final @NonNull String DATE_FORMAT       = "yyyyMMddHHmmss";

    /* ============================================================ */
    /* public定数定義 public Constant definition                   */
    /* ============================================================ */
    /** LIBRARY_NAME : native library name. */
    public static final @NonNull String LIBRARY_NAME = "mprint";

    /** NATIVE_METHOD_LINKED_ERROR : Error message of native method. */
    public static final @NonNull String NATIVE_METHOD_LINKED_ERROR = "native method linked error";

    /** C_NETWORK_TIMEOUT : For time out of network. */
    public static final long C_NETWORK_TIMEOUT = 100L;

    /*
     * Native library registration.
     */
    static {
        // Every native method below needs this load. If it fails, class initialization fails and
        // later uses of CNMLUtil throw NoClassDefFoundError.
        System.loadLibrary(LIBRARY_NAME);
    }

    /* ============================================================ */
    /* コンストラクタ  Constructor                                  */
    /* ============================================================ */

    /**
     * \~english
     * <p>Constructor</p>
     * <p>Construction is prohibited.</p>
     * \~japanese
     * <p>constructor</p>
     * <p>外部からのインスタンス生成を禁止するため、defaultコンストラクタをprivate化しておく。</p>
     */
    private CNMLUtil() {
    }

    /**
     * \~english
     * <p>
     * Sets the native resource data paths.
     * </p>
     * <p>Following values will be set.</p>
     * <ol>
     * <li>Path 0 as driver resource.</li>
     * <li>Path 3 as cache folder.</li>
     * <li>Path 4 as temporary folder.</li>
     * </ol>
     *
     * \~japanese
     * <p>
     * ネイティブリソースデータパスを設定する。
     * </p>
     */
    public static void setDataPathToNative() {

        String driverResource = CNMLPathUtil.getPath(0);

        // The native side is always given non-null strings, so a path that cannot be resolved is
        // passed as an empty string.
        driverResource = (driverResource != null) ? driverResource : ""; // argument can not be null.

        String caches = CNMLPathUtil.getPath(3);
        caches = (caches != null) ? caches : "";     // argument can not be null.
        String temp = CNMLPathUtil.getPath(4);
        temp = (temp != null) ? temp : "";           // argument can not be null.

        CNMLACmnLog.outStaticMethod(3, CNMLUtil.class,
            "setDataPathToNative()",
            "driverResource = " + driverResource + ", " +
                "caches = " + caches + ", " +
                "temp = " + temp);
        // The argument order is fixed as driver resource (path 0), cache (path 3), then temporary
        // folder (path 4).
        nativeCnmlCommonSetDataPath(
            driverResource,
            caches,
            temp
        );
    }

    /**
     * \~english
     * <p>Termination of CNML Framework Native process.</p>
     * \~japanese
     * <p>CNMLフレームワークNative側の終了処理を行う。</p>
     */
    public static void terminate() {
        // Errors from the native side, including a missing native symbol, are logged and not
        // propagated.
        try {
            nativeCnmlCommonTerminate();
        } catch (final Throwable throwable) {
            CNMLACmnLog.out(throwable);
        }
    }

    /**
     * \~english
     * <p>Gets native execution mode.</p>
     * \~japanese
     * <p>ネイティブ実行モードを取得する。</p>
     *
     * @return \~english <b>int</b> Execution mode. \~japanese <b>int</b> 実行モード
     */
    public static int getNativeExecMode() {
        // Unlike the methods around it, this has no catch, so a link error reaches the caller.
        return nativeCnmlCommonGetExecMode();
    }

    /**
     * \~english
     * <p>Gets native build information.</p>
     * \~japanese
     * <p>ネイティブビルド情報を取得する。</p>
     *
     * @return \~english <b>String</b> Native build information, error message if failed. \~japanese <b>String</b> ネイティブビルド情報、失敗した場合はエラーメッセージ
     */
    public static @NonNull String getNativeInfo() {
        String ret;
        // try-catch protects from the error of native that is not defined.
        try {
            // A link error from any of the three native calls replaces the whole string with
            // NATIVE_METHOD_LINKED_ERROR.
            ret = LIBRARY_NAME + "(APP_ABI = " + nativeGetABIName() + " , APP_PLATFORM = Android-" + nativeGetBuildAPILevel() + " , " + nativeGetBitMode() +")";
        } catch (final Throwable throwable) {
            CNMLACmnLog.out(throwable);
            ret = NATIVE_METHOD_LINKED_ERROR;
        }
        return ret;
    }

    /**
     * \~english
     * <p>Gets ABI name of application.</p>
     * \~japanese
     * <p>アプリケーションのABIの名前を得る。</p>
     *
     * @return \~english ABI name, error message if failed. \~japanese ABIの名前、失敗した場合はエラーメッセージ
     */
    public static @Nullable String getAbiName() {
        String ret;
        // try-catch protects from the error of native that is not defined.
        try {
            ret = CNMLUtil.nativeGetABIName();
        } catch (final Throwable throwable) {
            CNMLACmnLog.out(throwable);
            ret = NATIVE_METHOD_LINKED_ERROR;
        }

        return ret;
    }

    /**
     * \~english
     * <p>Get options that size down the image to read for Bitmap.</p>
     * \~japanese
     * <p>縮小した画像をBitmapとして読み込むためのオプションを取得する。</p>
     *
     * @param path \~english <b>String</b> File's full path to read. \~japanese <b>String</b> 読み込む対象画像ファイルのフルパス
     * @param reqWidth \~english <b>int</b> Requested width. \~japanese <b>int</b> リクエスト幅
     * @param reqHeight \~english <b>int</b> Requested height. \~japanese <b>int</b> リクエスト高さ
     *
     * @return \~english <b>BitmapFactory.Options</b> BitmapFactory.Options. \~japanese <b>BitmapFactory.Options</b> BitmapFactory.Options
     */
    public static @Nullable BitmapFactory.Options getDecodeSampleSizeOptions(final @Nullable String path, final int reqWidth, final int reqHeight) {
        BitmapFactory.Options ret = null;
        InputStream stream = null;
        // This returns null for a null path, a non-positive requested size, or a missing file. The
        // stream here serves only the bounds pass and is closed before returning.
        if (path != null && reqWidth > 0 && reqHeight > 0) {
            final File file = new File(path);
            try {
                stream = new FileInputStream(file);
                ret = getDecodeSampleSizeOptions(stream, reqWidth, reqHeight);
            } catch (final FileNotFoundException e) {
                CNMLACmnLog.out(e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (final IOException e) {
                        CNMLACmnLog.out(e);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * \~english
     * <p>Get options that size down the image to read for Bitmap.</p>
     * \~japanese
     * <p>縮小した画像をBitmapとして読み込むためのオプションを取得する。</p>
     *
     * @param stream \~english <b>InputStream</b> Stream of reading subject image file. \~japanese <b>InputStream</b> 読み込む対象画像ストリーム
     * @param reqWidth \~english <b>int</b> Requested width. \~japanese <b>int</b> リクエスト幅
     * @param reqHeight \~english <b>int</b> Requested height. \~japanese <b>int</b> リクエスト高さ
     *
     * @return \~english <b>BitmapFactory.Options</b> BitmapFactory.Options. \~japanese <b>BitmapFactory.Options</b> BitmapFactory.Options
     */
    public static @Nullable BitmapFactory.Options getDecodeSampleSizeOptions(final @Nullable InputStream stream, final int reqWidth, final int reqHeight) {
        BitmapFactory.Options ret = null;
        if (stream != null && reqWidth > 0 && reqHeight > 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // decode only the bounds of the bitmap.
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are allocated and only outWidth/outHeight are
            // filled. The stream is consumed by this pass, so the returned options must be used
            // with a fresh stream.
            decodeImage(stream, options, false, null);

            // read image size.
            final int srcWidth  = options.outWidth;
            final int srcHeight = options.outHeight;

            // A header that could not be read leaves the size non-positive, and the method then
            // returns null instead of options.
            if (srcWidth > 0 && srcHeight > 0) {
                // get sample size to enable
                final int inSampleSize = calcInSampleSize(srcWidth, srcHeight, reqWidth, reqHeight);

                options.inSampleSize = inSampleSize;
                // This is reset so that the returned options decode pixels rather than bounds
                // only.
                options.inJustDecodeBounds = false;
                ret = options;
            }
        }
        return ret;
    }

    /**
     * \~english
     * <p>The value for reducing the image (inSampleSize of BitmapFactory.Options) is calculated.</p>
     * <p>This method assumes the preconditions necessary for reduction have been met.</p>
     * \~japanese
     * <p>画像縮小をするための値(BitmapFactory.OptionsのinSampleSize)を算出する。</p>
     * <p>本メソッドは、縮小に必要な前提条件がクリアされていることを前提とする</p>
     *
     * @param imageW \~english <b>int</b> Width of the image. \~japanese <b>int</b> 対象画像の幅
     * @param imageH \~english <b>int</b> Height of target image. \~japanese <b>int</b> 対象画像の高さ
     * @param reqW \~english <b>int</b> Requested width. \~japanese <b>int</b> リクエスト幅
     * @param reqH \~english <b>int</b> Requested height. \~japanese <b>int</b> リクエスト高さ
     *
     * @return \~english <b>int</b> Step value. \~japanese <b>int</b> 縮小をするための刻み値
     */
    public static int calcInSampleSize(final int imageW, final int imageH, final int reqW, final int reqH) {
        // step value is 1 unless reduction is needed.
        int ret = 1;
        // Only a positive request that the image exceeds on at least one side gives a value other
        // than 1.
        if (reqW > 0 && reqH > 0 && (imageW > reqW || imageH > reqH)) {
            int widthScale;
            int heightScale;

            // consider vertical and horizontal placement, obtain scaling for the base axis.
            if (imageW > imageH) {
                // For a landscape image the height ratio alone decides, truncated toward zero. For
                // example, 4000x3000 with a 1000x1000 request gives 3000/1000 = 3. A 2000x500
                // image with the same request gives 0, and inSampleSize values up to 1 decode at
                // full size.
                heightScale = (int) ((float) imageH / (float) reqH);
                ret = heightScale;
            } else {
                // Portrait and square images use the width ratio. For example, 3000x4000 with a
                // 1000x1000 request gives 3, and 1500x4000 gives 1.
                widthScale = (int) ((float) imageW / (float) reqW);
                ret = widthScale;
            }
        }
        return ret;
    }

    /**
     * \~english
     * <p>Creates a region decoder for the specified file.</p>
     * \~japanese
     * <p>対象のファイルの領域デコーダを生成する。</p>
     *
     * @param path        \~english <b>String</b> File's full path to read. \~japanese <b>String</b> 読み込む対象画像ファイルのフルパス
     * @param isShareable \~english <b>boolean</b> Whether the decoder may share the input (before API 31). \~japanese <b>boolean</b> 入力の共有可否(API 31未満)
     * @param locKey      \~english <b>String</b> LocKey for encryption. \~japanese <b>String</b> 暗号化のためのLocKey
     *
     * @return \~english <b>BitmapRegionDecoder</b> Created decoder. null when failed. \~japanese <b>BitmapRegionDecoder</b> 生成したデコーダ。 失敗した場合はnull
     */
    public static @Nullable BitmapRegionDecoder createBitmapRegionDecoder(final @Nullable String path, final boolean isShareable, final @Nullable String locKey) {
        BitmapRegionDecoder ret = null;
        FilterInputStream stream = null;

        // A null or empty path returns null without touching the file system.
        if (CNMLJCmnUtil.isEmpty(path)) {
            return ret;
        }

        // The file stream is tracked apart from the wrapper so it is still closed when the wrapper
        // is never assigned.
        FileInputStream fileStream = null;
        try {
            final File file = new File(path);
            fileStream = new FileInputStream(file);
            if (locKey != null) {
                stream = CNMLEncryptionUtility.getCipherInputStream(fileStream, locKey);
            } else {
                stream = new BufferedInputStream(fileStream);
            }
            // From API 31 the overload without isShareable is used, so isShareable has no effect
            // there.
            if (Build.VERSION.SDK_INT >= 31) {
                ret = BitmapRegionDecoder.newInstance(stream);
            } else {
                ret = BitmapRegionDecoder.newInstance(stream, isShareable);
            }
        } catch (final FileNotFoundException e) {
            CNMLACmnLog.out(e);
        } catch (final IOException e) {
            CNMLACmnLog.out(e);
        } finally {

            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException e) {
                    CNMLACmnLog.out(e);
                }
            }
            // This runs even after the wrapper was closed. Closing a FileInputStream a second time
            // has no effect.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (final IOException e) {
                    CNMLACmnLog.out(e);
                }
            }
        }
        return ret;
    }

    /**
     * \~english
     * <p>Reads a bitmap from the specified file.</p>
     * \~japanese
     * <p>対象のファイルからビットマップを読み込む。</p>
     *
     * @param stream \~english <b>InputStream</b> Stream of reading subject image file. \~japanese <b>InputStream</b> 読み込む対象画像ストリーム
     * @param opts \~english <b>BitmapFactory.Options</b> Option for decoding. \~japanese <b>BitmapFactory.Options</b> デコード用オプション
     * @param isRetry \~english <b>boolean</b> Whether to retry at memory shortage. \~japanese <b>boolean</b> メモリー不足時のリトライ有無
     * @param locKey \~english <b>String</b> LocKey for encryption. \~japanese <b>String</b> 暗号化のためのLocKey
     *
     * @return \~english <b>Bitmap</b> Read Bitmap. null when failed. \~japanese <b>Bitmap</b> 読み込んだBitmap。 失敗した場合はnull
     */
    public static @Nullable Bitmap decodeImage(final @Nullable InputStream stream, final @Nullable BitmapFactory.Options opts, final boolean isRetry, final @Nullable String locKey) {
        Bitmap ret = null;
        if (stream != null) {
            int cntRetry = -1;
            if (isRetry) {
                cntRetry = RETRY_COUNT;
            }
            // The wrapper reads from the caller's stream and is never closed here. Closing the
            // underlying stream stays with the caller, as the path overload does.
            InputStream in = null;
            if (locKey != null) {
                in = CNMLEncryptionUtility.getCipherInputStream(stream, locKey);
            } else {
                in = new BufferedInputStream(stream);
            }

            // Retry budget: with isRetry, cntRetry starts at RETRY_COUNT (2), and each
            // OutOfMemoryError while it is still >= 0 decrements it. So the decode runs at most 4
            // times (2, 1, 0, then -1), and the fourth OutOfMemoryError is rethrown. Without
            // isRetry the loop body runs once.
            do {
                try {
                    ret = BitmapFactory.decodeStream(in, null, opts);
                    break;          // no retry, if bitmap creation succeeds.
                } catch(final OutOfMemoryError ex) {
                    // A value of -1 means either no retry was asked for or the budget is spent, so
                    // the caller sees the original OutOfMemoryError.
                    if (cntRetry < 0) {
                        throw ex;   // no retry.
                    }
                    CNMLACmnLog.out(ex);
                    System.gc();    // garbage collection.

                    if (cntRetry >= 0) {
                        if (opts != null) {
                            // Each retry decodes at a coarser sampling. For example, inSampleSize
                            // 2 becomes 3, 4 and then 5 over the three retries. With null opts
                            // every retry repeats the same request.
                            opts.inSampleSize += 1;    // increase sample size to reduce the decoded image.
                        }
                        --cntRetry;
                    }
                } catch (final Throwable throwable) {   // other, (mainly IOException) are treated as all errors
                    CNMLACmnLog.out(throwable);
                    break;          // no retry.
                }
            } while (isRetry);     // Retry only if specified.
        }

        return ret;
    }

    /**
     * \~english
     * <p>
     * Read a bitmap from the file specified by the path specified by the &#1.
     * </p>
     * \~japanese
     * <p>パラメータ＃1で指定されたパスのファイルからビットマップを読み込む。</p>
     *
     * @param path     \~english <b>String</b> File's full path to read. \~japanese <b>String</b> 読み込む対象画像ファイルのフルパス
     * @param opts     \~english <b>BitmapFactory.Options</b> Option for decoding. \~japanese <b>BitmapFactory.Options</b> デコード用オプション
     * @param isRetry  \~english <b>boolean</b> Whether to retry at memory shortage.  \~japanese <b>boolean</b> メモリー不足時のリトライ有無
     * @param locKey   \~english <b>String</b> LocKey for encryption. \~japanese <b>String</b> 暗号化のためのLocKey
     *
     * @return         \~english <b>Bitmap</b> Read Bitmap. null when failed. \~japanese <b>Bitmap</b> 読み込んだBitmap。 失敗した場合はnull
     */
    public static @Nullable Bitmap decodeImage(final @Nullable String path, final @Nullable BitmapFactory.Options opts, final boolean isRetry, final @Nullable String locKey) {
        Bitmap ret = null;
        FileInputStream stream = null;

        if (CNMLJCmnUtil.isEmpty(path)) {
            return ret;
        }

        try {
            final File file = new File(path);
            stream = new FileInputStream(file);
            ret = decodeImage(stream, opts, isRetry, locKey);
        } catch (final FileNotFoundException e) {
            CNMLACmnLog.out(e);
        } finally {

            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException e) {
                    CNMLACmnLog.out(e);
                }
            }
        }
        return ret;
    }

    /**
     * \~english
     * <p>Creates a transformed bitmap from a region of the source bitmap.</p>
     * \~japanese
     * <p>元のBitMapの領域から変換したBitMapを作成する。</p>
     *
     * @param srcBmp \~english <b>Bitmap</b> Source Bitmap. \~japanese <b>Bitmap</b> 変更元となるBitMap
     * @param posX \~english <b>int</b> X coordinate of the region. \~japanese <b>int</b> 領域のX座標
     * @param posY \~english <b>int</b> Y coordinate of the region. \~japanese <b>int</b> 領域のY座標
     * @param width \~english <b>int</b> Width of the region. \~japanese <b>int</b> 領域の幅
     * @param height \~english <b>int</b> Height of the region. \~japanese <b>int</b> 領域の高さ
     * @param matrix \~english <b>Matrix</b> Transformation matrix. \~japanese <b>Matrix</b> 変換行列
     * @param filter \~english <b>boolean</b> Whether to filter the source. \~japanese <b>boolean</b> フィルタ有無
     * @param isRetry \~english <b>boolean</b> Whether to retry at memory shortage. \~japanese <b>boolean</b> メモリー不足時のリトライ有無
     *
     * @return \~english <b>Bitmap</b> Transformed Bitmap. \~japanese <b>Bitmap</b> BitMapの変更処理結果
     */
    public static @Nullable Bitmap createAffineBitmap(final @Nullable Bitmap srcBmp, final int posX, final int posY, final int width, final int height, final @Nullable Matrix matrix, final boolean filter, final boolean isRetry) {
        // A null source returns null, but invalid region bounds are left to Bitmap.createBitmap to
        // reject.
        if (srcBmp == null) {
            return null;
        }

        Bitmap bitmap = null;
        // This uses the same retry budget as decodeImage, up to 4 attempts. The request is
        // repeated unchanged after each garbage collection, because there is no sample size to
        // reduce here.
        int cntRetry = -1;

        if (isRetry) {
            cntRetry = RETRY_COUNT;
        }

        do {
            try {
                bitmap = Bitmap.createBitmap(srcBmp, posX, posY, width, height, matrix, filter);
                break;
            } catch (final OutOfMemoryError ex) {

                if (cntRetry < 0) {
                    throw ex;   // no retry.
                }
                CNMLACmnLog.out(ex);
                System.gc();

                if (cntRetry >= 0) {
                    --cntRetry;
                }
            }
            // retry if "retry" is true.
        } while (isRetry);
        return bitmap;
    }

    /**
     * \~english
     * <p>Create a blank BitMap.</p>
     * \~japanese
     * <p>空のBitMapを作成する。</p>
     *
     * @param width \~english <b>int</b> Width. \~japanese <b>int</b> 幅
     * @param height  \~english <b>int</b> Height. \~japanese <b>int</b> 高さ
     * @param isRetry  \~english <b>boolean</b> Whether to retry at memory shortage. \~japanese <b>boolean</b> メモリー不足時のリトライ有無
     *
     * @return \~english <b>Bitmap</b> BlankBitMap. \~japanese <b>Bitmap</b> 生成した空のBitMap
     */
    public static @NonNull Bitmap createBlankBitmap(final int width, final int height, final boolean isRetry) {

        Bitmap blankBitmap = null;
        int cntRetry = -1;
        if (isRetry) {
            cntRetry = RETRY_COUNT;
        }

        // The loop leaves only by break after a successful allocation or by a rethrown
        // OutOfMemoryError, which is what lets the return be non-null. Non-positive sizes are
        // rejected by Bitmap.createBitmap with an exception that is not caught here.
        do {
            try {
                // Generates a blank image with a height and width.
                blankBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                break;  // no retry on success.
            } catch(final OutOfMemoryError ex) {
                if (cntRetry < 0) {
                    throw ex;   // no retry.
                }
                CNMLACmnLog.out(ex);
                System.gc();    // garbage collection.

                if (cntRetry >= 0) {
                    --cntRetry;
                }
            }
        } while (isRetry);     // Retry only if specified.
        return blankBitmap;
    }

    /**
    * \~english
    * <p>Convert to the date character string in the format of the native side supports.</p>
    * \~japanese
    * <p>ネイティブ側が対応する形式の日付文字列への変換を行う。</p>
    *
    * @return \~english <b>String</b> Date character string. \~japanese <b>String</b> 日付文字列
    */
    public static @Nullable String dateString() {
        SimpleDateFormat format = null;
        // Locale.US keeps the 14 digits ASCII whatever the device locale is. The time is in the
        // default time zone, and a fresh formatter per call means no SimpleDateFormat state is
        // shared between threads.
        format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        return format.format(new Date());
    }

    /**
     * \~english
     *<p>Declaration of native methods.</p>
     * \~japanese
     *<p>ネイティブメソッド定義。</p>
     */
    private static native int nativeCnmlCommonGetExecMode();
    /**
     * The three paths are passed in the order set up by setDataPathToNative and are never null.
     */
    private static native void nativeCnmlCommonSetDataPath(final String driverResource, final String caches, final String temp);
    private static native void nativeCnmlCommonTerminate();
    private static native @Nullable String nativeGetABIName();
    private static native @Nullable String nativeGetBitMode();
    private static native int nativeGetBuildAPILevel();
}
