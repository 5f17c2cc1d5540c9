/*
 * Writes one JPEG image as a page of a PDF that native code is building, as a cancelable
 * operation. run() reads the image bounds from the file path in the page settings and derives an
 * output DPI and centering margins. It then calls the native start-page, write-data and end-page
 * functions in that order on the shared native object, and stops at the first nonzero converted
 * result. The private helpers map page-settings fields to a color type and a rotation. A set
 * receiver is told at start, unless already canceled, and always at finish with the final result
 * code.
 */
package cpb.jp.co.canon.android.cnml.util.pdf.operation;

import model.JobParams;

import android.graphics.BitmapFactory;

import cpb.jp.co.canon.android.cnml.util.pdf.CNMLPDFCreator;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public class CNMLAddPDFPageOperation extends CNMLOperation {

    /** JpegからPdfへの変換モジュールで使用。JPEGファイルの種類：JPEG */
    static final int JPEGTOPDF_JPEGTYPE_JPEG = 0;

    /** JpegからPdfへの変換モジュールで使用。カラータイプ RGB  Color */
    static final int JPEGTOPDF_COLORTYPE_COLOR           = 0;
    /** JpegからPdfへの変換モジュールで使用。カラータイプ Gray Scale */
    static final int JPEGTOPDF_COLORTYPE_GRAY            = 1;

    /** JpegからPdfへの変換モジュールで使用。画像を回転させない: 0 */
    static final int JPEGTOPDF_ROTATE_0                  = 0;
    /** JpegからPdfへの変換モジュールで使用。画像を90度回転させる: 1 */
    static final int JPEGTOPDF_ROTATE_90                 = 1;
    /** JpegからPdfへの変換モジュールで使用。画像を180度回転させる: 2 */
    static final int JPEGTOPDF_ROTATE_180                = 2;
    /** JpegからPdfへの変換モジュールで使用。画像を270度回転させる: 3 */
    static final int JPEGTOPDF_ROTATE_270                = 3;

    /**
     * Passed as the bit depth per color component to the native start-page call for every page.
     */
    static final int BIT_PER_COMPONENT_8 = 8;

    /**
     * DPI72
     */
    public static final double DPI_72 = 72;

    /**
     * PageOperationReceiverのコールバックを受けるリスナークラス
     */
    private PageOperationReceiver mReceiver = null;

    /** Nativeオブジェクト */
    private final Object mNativeObject;
    /** PageSetting */
    private final JobParams mPageSetting;

    /**
     * native Func.(Print)<br>
     * JPEGデータをPDFに書き込むコンストラクタ<br>
     *
     * @param  nativeObject Nativeオブジェクト（スレッド間で共有用）
     * @param  pageSetting  PageSetting
     */
    public CNMLAddPDFPageOperation(Object nativeObject, JobParams pageSetting) {
        // The same native object is passed to all three native page calls in run(), so it must
        // stay valid for the whole run.
        mNativeObject = nativeObject;
        mPageSetting = pageSetting;
    }

    /**
     * native Func.(Print)<br>
     * JPEGデータをPDFに書き込む（ページ開始処理）<br>
     */
    public native int nativeCnmlPDFStartPage(Object nativeObject, int imageX, int imageY, double canvasDpiX, double canvasDpiY,
                                   double outMarginLeft, double outMarginTop, double scaleX, double scaleY,
                                   int printSize, int colorType, int bitPerComponent,
                                   int rotateResolution, int jpegType);

    /**
     * native Func.(Print)<br>
     * JPEGデータをPDFに書き込む（JPEGデータの転送）<br>
     */
    public native int nativeCnmlWriteJpegData(Object nativeObject, String tempJpegPath);

    /**
     * native Func.(Print)<br>
     * JPEGデータをPDFに書き込む（終了処理）<br>
     */
    public native int nativeCnmlPDFEndPage(Object nativeObject);

    /**
     * native Func.<br>
     * モジュールの読み込み<br>
     */
    static {
        // Runs once when the class is initialized, before any native method here can be called; a
        // missing library fails with UnsatisfiedLinkError at that point.
        System.loadLibrary("mscan");
    }

    /**
     * JNI用のカラータイプの作成
     *
     * @return int 色タイプ
     */
    private int getJNIColorType() {
        int ret = JPEGTOPDF_COLORTYPE_COLOR;

        // The height field of the page settings is read as the color setting: 1 selects grayscale,
        // while 0 and every other value keep RGB color.
        int colors = mPageSetting.height;
        if (colors != 0) {
            if (colors == 1) {
                ret = JPEGTOPDF_COLORTYPE_GRAY;
            }
        }
        return ret;
    }

    /**
     * JNI用のJPEGタイプの作成
     *
     * @return int JPEGタイプ
     */
    private int getJNIJpegType() {
        int ret = JPEGTOPDF_JPEGTYPE_JPEG;
        return ret;
    }

    /**
     * JNIの回転タイプを取得した物のコンバート
     *
     * @return int 回転
     */
    private int getJNIRotateType() {
        int ret = JPEGTOPDF_ROTATE_0;

        // The kind field is read as the rotation step; 0 to 3 map to 0, 90, 180 and 270 degrees,
        // and any other value falls back to no rotation.
        int type = mPageSetting.kind;
        switch (type) {
            case 0 :
                ret = JPEGTOPDF_ROTATE_0;
                break;
            case 1 :
                ret = JPEGTOPDF_ROTATE_90;
                break;
            case 2 :
                ret = JPEGTOPDF_ROTATE_180;
                break;
            case 3 :
                ret = JPEGTOPDF_ROTATE_270;
                break;
            default :
                break;
        }
        return ret;
    }

    /**
     * スレッドの処理<br>
     * native CALL<br>
     * JPEGデータをPDFに書き込む<br>
     */
    @Override
    public void run() {
        // Zero means success; each later step runs only while this stays zero and the operation is
        // not canceled.
        int resultError = 0;
        int bitmap_width = 0;
        int bitmap_height = 0;

        if (super.isCanceled() == false) {
            if (mReceiver != null) {
                // The start notice always carries code 0, because no work has been done yet.
                mReceiver.addPDFPageOperationStartNotify(this, 0, mPageSetting);
            }
        }

        if (super.isCanceled() == false) {
            // width is the print size given to native code and the divisor for scan DPI, so a
            // value of zero or less makes the page fail with error 1 below.
            int width = mPageSetting.width;

            int colorType = getJNIColorType();
            int rotateResolution = getJNIRotateType();
            int jpegType = getJNIJpegType();

            // 画像サイズを取得する
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, so no pixel data is loaded; if no size is filled
                // in, the sizes stay at zero or below and the check returns error 1.
                options.inJustDecodeBounds = true;
                CNMLUtil.decodeImage(mPageSetting.title, options, false, null);
                bitmap_width = options.outWidth;
                bitmap_height = options.outHeight;
                if (bitmap_width <= 0 || bitmap_height <= 0 || width <= 0) {
                    resultError = 1;
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory while reading the bounds is caught here and turned into
                // this result code instead of ending the thread.
                CNMLACmnLog.outObjectError(this, "run", "BitmapFactory.Options decodeImage Memory full error errorCode:33956096");
                resultError = 33956096;
            }

            if (super.isCanceled() == false && resultError == 0) {
                double canvasDpiX = mPageSetting.ratioX;
                double canvasDpiY = mPageSetting.ratioY;
                double outMarginX = 0.0;
                double outMarginY = 0.0;

                // Without a positive canvas DPI, the bitmap pixel sizes are sent as canvas DPI and
                // both margins stay zero.
                if ((canvasDpiX <= 0) || (canvasDpiY <= 0)) {
                    canvasDpiX = bitmap_width;
                    canvasDpiY = bitmap_height;
                } else {
                    // Scan DPI is pixels per unit of width times 72, and both axes divide by
                    // width; for example, 1440x2160 pixels with width 20 gives 5184 x 7776.
                    double scanDpiX = bitmap_width / (double) width * DPI_72;
                    double scanDpiY = bitmap_height / (double) width * DPI_72;

                    // If the canvas is at least as large on both axes, the image keeps its size.
                    // Otherwise it shrinks by the smaller ratio, which keeps its aspect. With
                    // canvas 3000x3888 the ratios are about 0.579 and 0.5, so 0.5 is used and scan
                    // DPI becomes 2592x3888.
                    if ((canvasDpiX >= scanDpiX) && (canvasDpiY >= scanDpiY)) {
                        // no thing to do
                    } else {
                        // 現在表示DPIに対する出力用紙上での圧縮倍率を算出
                        double reductionScaleX = canvasDpiX / scanDpiX;
                        double reductionScaleY = canvasDpiY / scanDpiY;
                        double reductionScale = Math.min(reductionScaleX, reductionScaleY);
                        scanDpiX = scanDpiX * reductionScale;
                        scanDpiY = scanDpiY * reductionScale;
                    }

                    // 今回の表示ＤＰＩからマージンを計算
                    outMarginX = (canvasDpiX - scanDpiX) / 2.0;
                    outMarginY = (canvasDpiY - scanDpiY) / 2.0;
                    canvasDpiX = scanDpiX;
                    canvasDpiY = scanDpiY;
                }

                // PDF APIの呼び出し
                resultError = nativeCnmlPDFStartPage(mNativeObject, bitmap_width, bitmap_height, canvasDpiX, canvasDpiY,
                        outMarginX, outMarginY, mPageSetting.ratioX, mPageSetting.ratioY,
                        width, colorType, BIT_PER_COMPONENT_8, rotateResolution, jpegType);

                // PDFAPIの戻りエラーをAPIエラーコードに合わせる
                resultError = CNMLPDFCreator.convertResultFromJpeg2PdfResult(resultError);

                // ERROR_SUCCESSでない場合は後続処理を行わない
                if (super.isCanceled() == false && resultError == 0) {
                    // The same image path that was decoded for bounds is streamed into the page.
                    int writeResult = nativeCnmlWriteJpegData(mNativeObject, mPageSetting.title);
                    // PDFAPIの戻りエラーをAPIエラーコードに合わせる
                    resultError = CNMLPDFCreator.convertResultFromJpeg2PdfResult(writeResult);

                    // ERROR_SUCCESSの場合、書き込み閉
                    if (super.isCanceled() == false && resultError == 0) {
                        // The page is closed only after start and write both succeed; a failure in
                        // either means the end-page call is not made.
                        resultError = CNMLPDFCreator.convertResultFromJpeg2PdfResult(nativeCnmlPDFEndPage(mNativeObject));
                    }
                    // The raw native write result is logged after every write attempt, success
                    // included.
                    CNMLACmnLog.outObjectError(this, "run", "native error errorCode:" + writeResult);
                }
            }
        }

        // Cancellation at any point overrides the result, whether it was a success or an earlier
        // error.
        if (super.isCanceled()) {
            resultError = 33948416;
        }
        // スレッドの処理終了をリスナーハンドラに通知する
        if (mReceiver != null) {
            // The finish notice is sent whenever a receiver is set, on every path through run().
            mReceiver.addPDFPageOperationFinishNotify(this, resultError, mPageSetting);
        }
    }

    /**
     * PageOperationReceiverのリスナーを設定
     *
     * @param receiver リスナークラス
     */
    public void setReceiver(PageOperationReceiver receiver) {
        // Set this before run() to get notices; with null, run still does its work but reports
        // nothing.
        mReceiver = receiver;
    }

    /**
     * Pdfライブラリより、スレッド処理終了時に通知されるリスナークラス
     */
    public interface PageOperationReceiver {

        /**
         * スレッドでの処理が終了した際に、呼出し元へ通知される。
         * スレッド呼出し元クラスで確認する。
         *
         * @param  operation スレッド処理が終了したインスタンス
         * @param  resultCode エラーコード
         * @param  pageSetting ページ設定
         */
        public void addPDFPageOperationFinishNotify(CNMLAddPDFPageOperation operation, int resultCode, JobParams pageSetting);

        /**
         * スレッドでの処理開始前に、呼び出し元へ通知される。
         * スレッド呼び出し元クラスで確認する。
         *
         * @param operation スレッド処理を開始したインスタンス
         * @param resultCode エラーコード
         * @param pageSetting ページ設定
         */
        public void addPDFPageOperationStartNotify(CNMLAddPDFPageOperation operation, int resultCode, JobParams pageSetting);

    }
}
