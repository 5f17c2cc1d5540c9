/*
 * Adds one JPEG as a page of the open native PDF document on a worker thread. The run first counts
 * the page on the creator and reports onPageStart. It then reads the image's pixel size without
 * decoding the pixels, fits the image into the printable area in points, and calls the native
 * start-page, write and end-page steps in turn, stopping at the first failure or cancellation. The
 * final code is always stored in the creator's lastResult and sent with onPageDone when a callback
 * is set, and that callback must be the CNMLPDFCreator itself because run casts it to that class.
 */
package jp.co.fenrovex.android.cnml.util.pdf.operation;

import android.graphics.BitmapFactory;

import app.core.sdk.common.base.log.output.CNMLACmnLog;
import app.core.sdk.common.base.pdf.info.PDFPageInfo;
import app.core.sdk.common.base.util.operation.Operation;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.util.pdf.CNMLPDFCreator;

/**
*
* PDFファイルにページを追加する非同期処理.<br>
*
*/
public class CNMLAddPDFPageOperation extends Operation {

    /** JpegからPdfへ追加するjpegファイルの情報. */
    public final PDFPageInfo pageInfo;

    /** JpegからPdfへのコンバート処理のJNI側のインスタンス. */
    public final Object docHandle;

    /** コールバック処理を行うクラスの参照. */
    public PageCallback callback = null;

    /**
     * mscanライブラリを読み込む.
     */
    static {
        System.loadLibrary("mscan");
    }

    /**
     * 引数付きのコンストラクタ.<br>
     *
     * @param docHandle PDFドキュメントを開いた時のインスタンス
     * @param pageInfo 生成するPDFにjpegファイル1枚を追加するために必要な情報
     */
    public CNMLAddPDFPageOperation(Object docHandle, PDFPageInfo pageInfo) {
        this.docHandle = docHandle;
        // run reads pageInfo fields without a null check, so pageInfo must be non-null for a run
        // that is not cancelled at the start.
        this.pageInfo = pageInfo;
    }

    /**
     * PDFファイルにページを追加する実処理.
     * <p>
     * 処理結果はエラーコードとしてイベントで返す.
     */
    @Override
    public void run() {
        int errorCode = 0;

        // ページ追加開始の通知
        if (!super.isCanceled()) {
            if (callback != null) {
                CNMLPDFCreator creator = (CNMLPDFCreator) callback;
                // The pre-increment makes the first page of a document number 1; pageCount belongs
                // to the creator and the end operation resets it to 0.
                creator.lastResult = 0;
                int pageNumber = ++creator.pageCount;
                CNMLPDFCreator.Listener listener = creator.listener;
                if (listener != null) {
                    listener.onPageStart(creator, pageNumber, 0);
                }
            }
        }

        if (!super.isCanceled()) {
            /* 画像の解像度情報を取得 */
            int resolution = pageInfo.resolution;
            // Any orientation other than 1, and any paper size outside 1 to 3, becomes 0 before it
            // reaches native code.
            int orient = (pageInfo.orientation == 1) ? 1 : 0;
            int paper;
            switch (pageInfo.paperSize) {
                case 1:
                    paper = 1;
                    break;
                case 2:
                    paper = 2;
                    break;
                case 3:
                    paper = 3;
                    break;
                default:
                    paper = 0;
            }
            int pageOption = pageInfo.pageOption;
            int width = 0;
            int height;

            try {
                BitmapFactory.Options imageInfo = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels; the
                // result is code 1 when width, height or resolution is not positive, and that 1 is
                // not passed through convertResult.
                imageInfo.inJustDecodeBounds = true;
                CNMLUtil.decodeImage(pageInfo.filePath, imageInfo, false,
                        null);
                width = imageInfo.outWidth;
                height = imageInfo.outHeight;
                errorCode = (width > 0 && height > 0 && resolution > 0) ? 0 : 1;
            } catch (OutOfMemoryError oomE) {
                // An OutOfMemoryError is reported with the same code that convertResult gives for
                // native -1; height is set here only so that it has a value on every path.
                CNMLACmnLog.logMethod(this, "run",
                        "BitmapFactory.Options decodeImage Memory full error errorCode:"
                                + 33956096);
                errorCode = 33956096;
                height = 0;
            }

            if (!super.isCanceled() && errorCode == 0) {
                // 用紙サイズ(pt)
                double paperWidth = pageInfo.printableAreaWidth;
                double paperHeight = pageInfo.printableAreaHeight;
                double drawWidth;
                double drawHeight;
                double drawTop;      // 印刷位置(pt) top
                double drawLeft;     // 印刷位置(pt) left

                // 用紙サイズ指定あり
                if (!(paperWidth <= 0.0) && !(paperHeight <= 0.0)) {
                    // 画像サイズ計算(pt)
                    drawWidth = width / (double) resolution * 72.0;
                    // Pixels become points at 72 per inch, so a 2480 by 3508 image at 300 dpi
                    // measures 595.2 by 841.92 pt.
                    drawHeight = height / (double) resolution * 72.0;

                    // 縮小判定
                    if (!(paperWidth >= drawWidth) || !(paperHeight >= drawHeight)) {
                        // 縮小率
                        double scale = Math.min(paperWidth / drawWidth,
                                paperHeight / drawHeight);

                        // 画像サイズ再計算
                        drawWidth = drawWidth * scale;
                        // The image is only scaled down, never up, and by the smaller of the two
                        // ratios so both sides fit; with a 595 by 842 pt area, the example above
                        // scales by 595/595.2, about 0.99966, to about 595 by 841.64 pt.
                        drawHeight = drawHeight * scale;
                    }

                    // 印刷位置計算
                    drawTop = (paperHeight - drawHeight) / 2.0;
                    // Centring splits the spare space evenly; in the example, top is (842 -
                    // 841.64) / 2, about 0.18 pt, and left is 0.
                    drawLeft = (paperWidth - drawWidth) / 2.0;
                }
                // 用紙サイズ指定なし
                else {
                    // Without a positive printable area, the image is placed at the origin at its
                    // pixel size, and the non-positive paper sizes are passed to native code
                    // unchanged.
                    drawWidth = width;
                    drawHeight = height;
                    drawLeft = 0.0;
                    drawTop = 0.0;
                }

                // start page
                errorCode = CNMLPDFCreator.convertResult(nativeCnmlPDFStartPage(docHandle, width,
                        height, drawWidth, drawHeight, drawLeft, drawTop,
                        paperWidth, paperHeight, resolution, orient, 8,
                        paper, 0));

                // The JPEG is written only after start-page succeeds; every page is started with
                // depth 8 and duplex 0.
                if (!super.isCanceled() && errorCode == 0) {
                    // write start
                    int nativeResult = nativeCnmlWriteJpegData(docHandle,
                            pageInfo.filePath);
                    errorCode = CNMLPDFCreator.convertResult(nativeResult);

                    if (!super.isCanceled() && errorCode == 0) {
                        // End-page runs only after a successful write, and its return value is not
                        // checked.
                        nativeCnmlPDFEndPage(docHandle);
                    }
                    // This log runs after every write attempt, with the raw native value rather
                    // than the converted code.
                    CNMLACmnLog.logMethod(this, "run", "native error errorCode:" + nativeResult);
                }
            }
        }

        if (super.isCanceled()) {
            // A cancellation seen at this point replaces any earlier code, including a success.
            errorCode = 33948416;
        }

        if (callback != null) {
            CNMLPDFCreator creator = (CNMLPDFCreator) callback;
            creator.lastResult = errorCode;
            CNMLPDFCreator.Listener listener = creator.listener;
            if (listener != null) {
                // The page number sent is pageCount as read now, not the value taken at the start,
                // so a run cancelled before counting reports the previous page's number.
                listener.onPageDone(creator, creator.pageCount, errorCode, pageInfo);
            }
        }
    }

    /**
     * ページの描画を終了する.<br>
     *
     * @param docHandle 書き込む先のPDFオブジェクト
     * @return ネイティブ関数の戻り値
     */
    public native int nativeCnmlPDFEndPage(Object docHandle);

    /**
     * PDFファイルの1ページ分の描画開始関数.<br>
     * 1ページの描画サイズにはpt(ポイント)が使われる.
     *
     * @param docHandle 書き込み先のPDFオブジェクト
     * @return ネイティブ関数の戻り値
     */
    public native int nativeCnmlPDFStartPage(Object docHandle, int width,
            int height, double drawWidth, double drawHeight, double drawLeft,
            double drawTop, double paperWidth, double paperHeight,
            int resolution, int orient, int depth, int paper, int duplex);

    /**
     * JPEG画像データをPDFに書き込む.
     *
     * @param docHandle 書き込み先のPDFオブジェクト
     * @param filePath JPEGファイルのパス
     * @return ネイティブ関数の戻り値
     */
    public native int nativeCnmlWriteJpegData(Object docHandle, String filePath);

    /**
     * 非同期処理の完了を通知する先を表すインターフェース.
     */
    public interface PageCallback {
    }
}
