/*
 * Runs a perspective correction of a bitmap as an operation. First, run checks the inputs, copies
 * the bitmap's pixels into a byte array and clamps the four quadrangle corners into the image. It
 * then asks the native gst library for the output size for the paper type, and after that for the
 * corrected pixels. Those pixels become a new bitmap, the native result code is converted, and the
 * receiver set through setReceiver gets the outcome before the source bitmap is recycled. Helpers
 * that write a bitmap to a JPEG temporary file and read one back sit alongside.
 */
package jp.co.fenrovex.android.cnml.gst.operation;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTQuadrangle;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTNativeResultType;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTPaperType;

/**
 * 透視変換処理。
 */
public class CNMLGSTCorrectPerspectiveOperation extends CNMLOperation {

    /** 一時保存ファイルの接頭子. */
    private static final String PREFIX_NAME = "CAPTURE";

    /**
     * 一時ファイル名.
     */
    private static final String TMP_FILE_NAME = "CAPTURE";

    /**
     * インターフェイス.
     */
    public interface ReceiverInterface {

        /**
         * 透視変換処理終了通知.
         *
         * @param operation 終了するオペレーション
         * @param accessId アクセスID
         * @param result 処理結果
         * @param pic 結果画像
         */
        void correctPerspectiveOperationFinishNotify(CNMLGSTCorrectPerspectiveOperation operation, String accessId, int result, Bitmap pic);
    }

    /** アクセスID. */
    private final String mAccessId;
    /** 対象画像. */
    private Bitmap mBitmap;
    /** 図形. */
    private final CNMLGSTQuadrangle mQuadrangle;
    /** 紙サイズ. */
    private final CNMLGSTPaperType mPaperType;
    /** リスナー. */
    private ReceiverInterface mReceiver = null;

    // Nativeライブラリ読み込み
    static {
        // Runs once when the class is initialised; if the library cannot be loaded, class
        // initialisation fails with an UnsatisfiedLinkError.
        System.loadLibrary("gst");
    }

    /**
     * コンストラクタ.
     *
     * @param accessId アクセスID
     * @param bitmap 対象画像
     * @param quadrangle 図形
     * @param paperType 紙サイズ
     */
    public CNMLGSTCorrectPerspectiveOperation(final String accessId, final Bitmap bitmap, final CNMLGSTQuadrangle quadrangle, final CNMLGSTPaperType paperType) {
        this.mAccessId = accessId;
        this.mBitmap = bitmap;
        this.mQuadrangle = quadrangle;
        this.mPaperType = paperType;
    }

    /**
     * 処理終了.
     *
     * @param result 処理結果
     * @param pic 結果画像
     */
    private void fireFinishNotify(int result, Bitmap pic) {
        // With no receiver set, the result code and any output bitmap are dropped silently.
        if (mReceiver != null) {
            mReceiver.correctPerspectiveOperationFinishNotify(this, mAccessId, result, pic);
        }
    }

    /**
     * 変換.
     *
     * @param size 画像データのバイト数
     * @param corners コーナー座標の配列
     * @param rectSize 各辺座標より出力された画像サイズ 結果の幅と高さが入っている
     * @param pixels 透視変換後の画像が入ります
     * @return 0: 処理成功, 0以外: 失敗
     */
    private native int nativeCorrectPerspective(byte[] buffer, int size, int[] mfpSize, int[] corners, int[] rectSize, byte[] pixels);

    /**
     * 結果画像サイズ取得.
     *
     * @param paperType 紙サイズ
     * @param corners コーナー座標の配列
     * @param rectSize 各辺座標より出力された画像サイズ 結果の幅と高さが入っている
     * @return 0: 処理成功, 0以外: 失敗
     */
    private native int nativegetRectSize(int paperType, int[] corners, int[] rectSize);

    /**
     * 画像ファイル読み込み.
     *
     * @param filePath ファイルパス
     * @return 画像
     */
    @Nullable
    private static Bitmap readTempFile(@Nullable String filePath) {
        Bitmap ret = null;

        if (filePath != null) {
            try {
                // An out-of-memory error while decoding is logged and rethrown rather than turned
                // into null; a null path returns null without reading.
                ret = CNMLUtil.decodeImage(filePath, null, true, null);
            } catch (OutOfMemoryError e) {
                CNMLACmnLog.out(e);
                throw e;
            }
        }

        return ret;
    }

    /**
     * 画像ファイル書き込み.
     *
     * @param filePath ファイルパス
     * @param bitmap 画像
     * @return 結果
     */
    private static boolean writeBitmapToFile(@Nullable String filePath, @Nullable Bitmap bitmap) {
        // Stays false for a null path or bitmap, when the stream cannot be opened, or when
        // flushing or closing fails.
        boolean ret = false;

        if (filePath != null && bitmap != null) {
            FileOutputStream stream;
            try {
                stream = new FileOutputStream(filePath);
            } catch (Exception e) {
                CNMLACmnLog.out(e);
                return false;
            }
            boolean compressed = false;
            try {
                // JPEG at quality 100; an exception here leaves compressed false, but the stream
                // is still flushed and closed in the finally block.
                compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } catch (Exception e) {
                CNMLACmnLog.out(e);
            } finally {
                try {
                    stream.flush();
                    stream.close();
                    // Set only after close succeeds, so a failed close reports false even when
                    // compress returned true.
                    ret = compressed;
                } catch (IOException e1) {
                    CNMLACmnLog.out(e1);
                }
            }
        }

        return ret;
    }

    /**
     * 一時ファイル書き込み.
     *
     * @param bitmap 画像
     * @return 書き込んだファイルパス（失敗時はnull）
     */
    @Nullable
    private String writeTempFile(@Nullable Bitmap bitmap) {
        String ret = null;

        if (bitmap != null) {
            // 一時保存ディレクトリパスを作成
            String cacheDir = CNMLPathUtil.getPath(8);
            // Each call builds a directory name from the prefix plus CNMLUtil.dateString(), under
            // the directory returned by CNMLPathUtil.getPath.
            String dirPath = cacheDir + File.separator + PREFIX_NAME + CNMLUtil.dateString();

            // 一時保存ディレクトリ作成
            CNMLPathUtil.makeDirs(dirPath);
            // 一時保存ファイルパスを作成
            String filePath = CNMLFileUtil.createEmptyFilePath(dirPath + File.separator + TMP_FILE_NAME + ".dat");

            // ファイルに書き込み
            if (writeBitmapToFile(filePath, bitmap)) {
                // The path is returned only if the write succeeded; otherwise the result stays
                // null.
                ret = filePath;
            }
        }

        return ret;
    }

    @Override
    public void run() {
        // 引数チェック
        if (CNMLJCmnUtil.isEmpty(mAccessId) || mBitmap == null || mQuadrangle == null || mPaperType == null) {
            // Bad arguments send code 1 straight to the receiver without nativeToJava, and the
            // source bitmap is not recycled on this path.
            fireFinishNotify(1, null);
            return;
        }

        int result;

        Bitmap target = null;
        byte[] dst = null;
        long x = 0, y = 0;
        // Holds four corners as x,y pairs in corner order: point[0] and point[1] for corner 0, up
        // to point[6] and point[7] for corner 3.
        int[] point = new int[8];

        // 画像データのサイズを取得
        int size = mBitmap.getByteCount();
        // A bitmap of zero bytes gives -2 without calling native code.
        if (size > 0) {
            // 画像データの幅を取得
            x = mBitmap.getWidth();
            // 画像データの高さを取得
            y = mBitmap.getHeight();
            // 画像データをバッファにコピー
            ByteBuffer original = ByteBuffer.allocateDirect(size);
            // The pixels are copied in the bitmap's own layout, and native code receives them as a
            // raw byte array along with the width and height.
            mBitmap.copyPixelsToBuffer(original);
            // 画像データをbyte配列に格納
            byte[] array = original.array();

            for (int i = 0; i < 4; i++) {
                // The int cast truncates float coordinates toward zero, then each value is clamped
                // into the image: with width 1000, x 1003.7 becomes 999 and x -5.2 becomes 0.
                point[i * 2] = (int) mQuadrangle.getCorner(i).x;
                point[i * 2 + 1] = (int) mQuadrangle.getCorner(i).y;
                if (point[i * 2] >= x) {
                    point[i * 2] = (int) x - 1;
                } else if (point[i * 2] < 0) {
                    point[i * 2] = 0;
                }
                if (point[i * 2 + 1] >= y) {
                    point[i * 2 + 1] = (int) y - 1;
                } else if (point[i * 2 + 1] < 0) {
                    point[i * 2 + 1] = 0;
                }
            }

            // rectSize starts as the source width and height; nativegetRectSize overwrites it with
            // the output size on success.
            int[] rectSize = { (int) x, (int) y };

            // Nativeから結果画像サイズを取得
            result = nativegetRectSize(mPaperType.toNative(), point, rectSize);
            // A non-zero native code skips all later steps and reaches nativeToJava with target
            // still null.
            if (result == 0) {

                // Nativeに結果を格納するbyte配列を作成
                dst = new byte[rectSize[0] * 4 * rectSize[1]];
                // Nativeの透視変換Method呼び出し
                result = nativeCorrectPerspective(array, size, new int[] { (int) x, (int) y }, point, rectSize, dst);
                // The native call has filled dst at four bytes per output pixel, sized from
                // rectSize; an 800 by 600 result takes 800 × 4 × 600 = 1,920,000 bytes.
                if (result == 0) {

                    try {
                        // 出力画像生成
                        ByteBuffer output = ByteBuffer.wrap(dst);
                        // A blank bitmap of the output size receives the pixels; a null bitmap or
                        // an out-of-memory error here sets the result to -1.
                        target = CNMLUtil.createBlankBitmap(rectSize[0], rectSize[1], true);
                        if (target != null) {
                            target.copyPixelsFromBuffer(output);
                        } else {
                            result = -1;
                        }
                    } catch (OutOfMemoryError e) {
                        CNMLACmnLog.out(e);
                        result = -1;
                    }
                }
            }
        } else {
            // 引数無効
            result = -2;
        }

        // ライブラリー側の結果をアプリ側に変換
        result = CNMLGSTNativeResultType.nativeToJava(result);
        // The receiver gets the converted code and the output bitmap, null if a step failed before
        // it was created. The source bitmap is recycled only after this call returns, so it is
        // still readable during the callback but not afterwards.
        fireFinishNotify(result, target);

        // 元画像を解放
        mBitmap.recycle();
    }

    /**
     * リスナとして渡すオブジェクトを設定する.
     * このメソットを呼び出すことでコールバックを受け取ることができる.
     *
     * @param obj リスナのオブジェクト
     */
    public void setReceiver(ReceiverInterface obj) {
        // Replaces any earlier receiver, and null stops notifications; it must be set before run
        // for the result to be delivered.
        mReceiver = obj;
    }
}
