/*
 * Saves a captured bitmap as a quality-100 JPEG in a capture folder named with a date string, then
 * reopens that file. It rotates the decoded image by the angle taken from the stored orientation
 * and overwrites the same file with the rotated image at the chosen quality. run does these steps
 * in order and reports one result code, the file path and the rotated size to the listener. The
 * static helpers saveCaptureToFile and saveJpeg do the file work and can also be called on their
 * own. Out-of-memory errors and cancellation become result codes instead of being thrown to the
 * caller.
 */
package app.imagecapture;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.capture.CNDECaptureReviseFragment;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;

/****************************************************************
 * Bitmap画像をファイルに保存し、回転した画像で保存し直す
 ****************************************************************/
public final class BitmapSaver extends CNMLOperation {
    /** 回転するビットマップ画像 */
    public final Bitmap bitmap;
    /** {@link #bitmap}の画像の向き */
    public final int orientation;
    /** {@link #bitmap}を圧縮して保存する場合の品質（0～100） */
    public final int quality;
    /** 処理結果通知先 */
    public ResultListener listener;

    /**
     * コンストラクタ
     * @param bitmap ビットマップ
     * @param orientation {@code bitmap}の画像の向き
     * @param quality {@code bitmap}を圧縮して保存するときの画質（0～100）
     */
    public BitmapSaver(@Nullable final Bitmap bitmap, final int orientation, final int quality) {
        this.bitmap = bitmap;
        this.orientation = orientation;
        this.quality = quality;
    }

    @Override
    public void run() {
        CNMLACmnLog.outObjectMethod(3, this, "run");
        // 撮影した画像を保存するパスを生成
        String saveFilePath = null;
        Bitmap rotateBitmap = null;
        // 処理結果（0:成功、1:メモリ不足、2:中止、4:失敗）
        int resultId = 1;
        try {
            // 撮影した画像を保存
            saveFilePath = BitmapSaver.saveCaptureToFile(this.bitmap);
            Bitmap loadBitmap = null;
            if (saveFilePath != null) {
                // 保存に成功した場合、保存したファイルから画像を開く
                try {
                    loadBitmap = CNMLUtil.decodeImage(saveFilePath, null, true, null);
                }
                catch(OutOfMemoryError e) {
                    CNMLACmnLog.out(e);
                    // Rethrown so the outer catch ends the whole attempt and leaves resultId at 1;
                    // the error is logged again there.
                    throw e;
                }
            }
            if (loadBitmap != null) {
                // 画像を開くことができた場合
                final int rotateAngle = CNMLACmnUtil.parseOrientation(this.orientation);
                final Matrix rotateMatrix = new Matrix();
                rotateMatrix.postRotate(rotateAngle);
                // 画像を回転
                try {
                    rotateBitmap = CNMLUtil.createAffineBitmap
                            (loadBitmap, 0, 0, loadBitmap.getWidth(), loadBitmap.getHeight(),
                                    rotateMatrix, true, true);
                }
                catch(OutOfMemoryError e) {
                    CNMLACmnLog.out(e);
                    throw e;
                }
                resultId = 0;
            } else {
                resultId = 4;
            }
        }
        catch(OutOfMemoryError e) {
            CNMLACmnLog.out(e);
        }

        int rotateBitmapWidth = 0;
        int rotateBitmapHeight = 0;

        // Checked before writing the rotated image back. A cancelled run reports code 2 with no
        // path and zero size, and the first, unrotated file stays on disk.
        if (this.isCanceled()) {
            // 処理の中止が指示されていた場合
            if (this.listener != null) {
                ((CNDECaptureReviseFragment) this.listener).onCapturePdfCreated
                        (this, 2, null, rotateBitmapWidth, rotateBitmapHeight);
            }
            if (rotateBitmap != null) {
                // This branch returns before the normal recycle below, so the rotated copy is
                // recycled here.
                rotateBitmap.recycle();
            }
            return;
        }
        // The file at saveFilePath is overwritten with the rotated image at this.quality only
        // after a successful rotation. A failed write turns resultId into 4, but the rotated size
        // is still reported.
        if ((resultId == 0) && (rotateBitmap != null) && (saveFilePath != null)) {
            // 保存ファイルパスが生成でき保存済みで、回転後の画像が正常に生成できていれば
            final boolean res = BitmapSaver.saveJpeg(saveFilePath, rotateBitmap, this.quality);
            // The dimensions are captured before the bitmap is recycled two lines below.
            rotateBitmapWidth = rotateBitmap.getWidth();
            rotateBitmapHeight = rotateBitmap.getHeight();
            rotateBitmap.recycle();
            if (!res) {
                resultId = 4;
            }
        }

        // A second check catches a cancel that arrived during the JPEG write; here the path and
        // size are still passed with code 2. When a listener is set, it must be a
        // CNDECaptureReviseFragment, because it is cast to that type for the callback.
        if (this.isCanceled()) {
            // 処理の中止が指示された場合は中止を通知する
            resultId = 2;
        }
        // 処理結果を通知
        if (this.listener != null) {
            ((CNDECaptureReviseFragment) this.listener).onCapturePdfCreated(this, resultId, saveFilePath, rotateBitmapWidth, rotateBitmapHeight);
        }
    }

    /**
     * 指定したBitmap画像を指定した品質でJPEG保存する
     * @param path 保存パス
     * @param image 保存する画像オブジェクト
     * @param quality 圧縮率(0-100)
     * @return 保存が正常に完了すれば真
     */
    public static boolean saveJpeg(@Nullable final String path, @Nullable final Bitmap image, int quality) {
        // res stays false for a null path or image and for any exception while opening or
        // compressing. It also becomes false if flush or close fails, even after compress
        // succeeded.
        boolean res = false;
        FileOutputStream fos = null;

        if(null != path) {
            if(null != image) {
                try {
                    fos = new FileOutputStream(path);
                    // compress writes the encoded JPEG into the stream and returns whether
                    // encoding succeeded; quality is passed through unchanged.
                    res = image.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                }
                catch(Exception e) {
                    CNMLACmnLog.out(e);
                }
                finally {
                    if(null != fos) {
                        try {
                            fos.flush();
                            fos.close();
                        }
                        catch(IOException e) {
                            CNMLACmnLog.out(e);
                            res = false;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * 画像を保存
     * 撮影後データをファイルに保存する。<br>
     * 保存先フォルダ名は規定文字列に現在の日付を付け足した文字列。
     * @param image 保存する画像
     * @return 保存が正常に完了すれば保存したフルパス／異常が発生した場合はnullを返す。
     */
    public static @Nullable String saveCaptureToFile(@Nullable final Bitmap image) {
        String destFullPath = null;
        if (image != null) {
            // The target folder is the directory returned by CNMLPathUtil.getPath(8), plus a
            // CAPTURE folder suffixed with CNMLUtil.dateString(), created here if needed.
            String destPath = CNMLPathUtil.getPath(8);
            destPath += File.separator + "CAPTURE" + CNMLUtil.dateString();
            CNMLPathUtil.makeDirs(destPath);

            String fullPath = destPath + File.separator + "CAPTURE.dat";

            // Whatever path createEmptyFilePath derives from CAPTURE.dat is written at quality
            // 100. That path is returned only if the write succeeded, otherwise null.
            String outPutFilePath = CNMLFileUtil.createEmptyFilePath(fullPath);
            boolean res = BitmapSaver.saveJpeg(outPutFilePath, image, 100);
            if (res) {
                destFullPath = outPutFilePath;
            }
        }
        return destFullPath;
    }

    /**
     * 撮影したドキュメント画像保存後の結果処理をするためのリスナインタフェース
     */
    public interface ResultListener {

    }

}
