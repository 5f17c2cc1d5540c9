/*
 * Turns one image placed on one logical paper into spool lines and band image files, then writes
 * those lines to a per-paper spool text file whose path getSpoolFilePath returns. Callers store
 * the image and its transform matrix with setLayoutInfo and then call createPrintData. That method
 * clears earlier output and adds a blank band for the top margin. It tries a single-pass render
 * onto a white strip, falls back to band-by-band BitmapRegionDecoder decoding for file types 100
 * and 102 when that pass added no rows, and pads the rest of the paper with a blank band. A
 * Counter carries the number of rows emitted so far through these steps, and output files that are
 * kept are registered with the shared temporary-file deleter.
 */
package jp.co.fenrovex.android.cnml.print.image.layouter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.print.spool.CNMLPrintLayoutSpooler;
import jp.co.fenrovex.android.cnml.print.util.CNMLPrintUtils;

/**
 * 論理用紙クラス
 */
public class CNMLPrintLogicalPaper implements CNMLPrintLogicalPaperInterface {
    /** 一時用紙幅(px) */
    private final int mPaperWidth;
    /** 一時用紙高さ(px) */
    private final int mPaperHeight;
    /** 一時用紙インデックス */
    private final int mLogicalIndex;
    /** 一時用紙に配置する画像ファイルパス */
    @Nullable
    private String mImageFilePath = null;
    /** 画像ファイル幅(px) */
    private int mImageWidth = 0;
    /** 画像ファイル高さ(px) */
    private int mImageHeight = 0;
    /** 画像ファイルの種類 */
    private int mImageFileType = 0;
    /** 変換マトリクス */
    @Nullable
    private Matrix mMatrix = null;
    /** 作業ディレクトリ */
    @Nullable
    private final String mDirectory;
    /** CNMLPrintTemporayFileDeleter */
    @NonNull
    private final CNMLPrintTemporayFileDeleterInterface mTemporayFileDeleter;
    /** 暗号化キー */
    @Nullable
    private String mDecryptKey = null;
    /** Spoolファイル行リスト */
    @NonNull
    private final ArrayList<String> mPrintDataList = new ArrayList<>();
    /** 論理Spoolファイルパス */
    @Nullable
    private String mLogicalSpoolFile = null;
    /** 撮影日描画フラグ */
    private boolean mIsDate = false;
    /** 撮影日テキストサイズ */
    private float mDateTextSize = -1;
    /** スラッシュとスラッシュの左右の定数 */
    private float mSlashPadding = 7;
    /** 縁取りの大きさ */
    private float mOuterStrokeSize = 6;
    /** 内側の大きさ */
    private float mInnerStrokeSize = 2;
    /** 1回のDrawで描画する行数(正の値) */
    private static final int MAX_BAND_HEIGHT = 256;
    /** バンドの短辺のしきい値 */
    private static final int BAND_WIDTH_THRESHOLD = 8000;
    /** 事前スケーリング 8倍 */
    private static final float PRESCALING = 8f;
    /** ハンドの最大領域 */
    private static final int BYTE_CARRY = 256;
    /** バッファーサイズ */
    private static final int BUFF_SIZE = 256;
    /** アルファチャンネルが無いことを示す値 */
    private static final byte NONE_ALPHA_CHANEL = (byte) 0xFF;
    /** PNGファイルのシグネチャ */
    @NonNull
    private static final byte[] PNG_FILE_SIGNATURE = new byte[]{
            (byte) 0x89, 'P', 'N', 'G', '\r', '\n', (byte) 0x1A, '\n'};
    /** PNGファイルのシグネチャの長さ */
    private static final int PNG_FILE_SIGNATURE_LENGTH = PNG_FILE_SIGNATURE.length;
    /** IHDRチャンクのチャンクタイプ */
    @NonNull
    private static final byte[] PNG_CHUNK_TYPE_IHDR = new byte[]{'I', 'H', 'D', 'R'};
    /** IHDRチャンクの長さ */
    private static final int PNG_IHDR_CHUNK_LENGTH = 25;
    /** IHDR内のColor Typeの位置 */
    private static final int PNG_IHDR_COLOR_TYPE_INDEX = 17;
    /** IHDRチャンクのアルファチャンネルを示す値 */
    private static final byte PNG_IHDR_COLOR_TYPE_ALPHA_CHANEL = 0x04;
    /** IHDRチャンクの長さ情報の長さ */
    private static final int PNG_CHUNK_LENGTH_LEGNTH = 4;
    /** IHDRチャンクの長さの1バイト目のインデックス */
    private static final int PNG_CHUNK_LENGTH_INDEX_1 = 0;
    /** IHDRチャンクの長さの2バイト目のインデックス */
    private static final int PNG_CHUNK_LENGTH_INDEX_2 = 1;
    /** IHDRチャンクの長さの3バイト目のインデックス */
    private static final int PNG_CHUNK_LENGTH_INDEX_3 = 2;
    /** IHDRチャンクの長さの4バイト目のインデックス */
    private static final int PNG_CHUNK_LENGTH_INDEX_4 = 3;
    /** チャンクタイプの長さ */
    private static final int PNG_CHUNK_TYPE_LENGTH = 4;
    /** チャンクタイプ情報のインデックス */
    private static final int PNG_CHUNK_TYPE_INDEX = 4;
    /** CRCの長さ */
    private static final int PNG_CHUNK_CRC_LENGTH = 4;
    /** 透明データチャンクのチャンクタイプ */
    @NonNull
    private static final byte[] PNG_CHUNK_TYPE_TRNS = new byte[]{'t', 'R', 'N', 'S'};
    /** 画像データチャンクのチャンクタイプ */
    @NonNull
    private static final byte[] PNG_CHUNK_TYPE_IDAT = new byte[]{'I', 'D', 'A', 'T'};

    /**
     * コンストラクタ
     *
     * @param paperWidth     一時用紙幅
     * @param paperHeight    一時用紙高さ
     * @param index          一時用紙インデックス
     * @param workingDir     作業フォルダ
     * @param temporayDeleter 一時ファイル削除クラス
     * @param dateType       日付プリント情報
     * @param dateFlag       日付プリントフラグ
     */
    public CNMLPrintLogicalPaper(final int paperWidth, final int paperHeight, final int index,
            @Nullable final String workingDir,
            @NonNull final CNMLPrintTemporayFileDeleterInterface temporayDeleter, final int dateType,
            final boolean dateFlag) {
        super();

        // Paper size, index and working directory are fixed for the object's life; the image and
        // matrix arrive later through setLayoutInfo.
        mPaperWidth = paperWidth;
        mPaperHeight = paperHeight;
        mLogicalIndex = index;
        mDirectory = workingDir;
        mTemporayFileDeleter = temporayDeleter;
        // A text size is chosen only when date printing is on; a dateType other than 1, 2, 4, 6, 8
        // or 9 leaves mDateTextSize at -1.
        if (dateFlag) {
            if (dateType == 1) {
                mDateTextSize = 64;
            } else if (dateType == 2) {
                mDateTextSize = 54;
            } else if (dateType == 4) {
                mDateTextSize = 38;
            } else if (dateType == 6) {
                mDateTextSize = 38;
            } else if (dateType == 8) {
                mDateTextSize = 37;
            } else if (dateType == 9) {
                mDateTextSize = 34;
            }
            //スラッシュの間隔の定数も文字サイズに合わせて変更
            if (dateType >= 2) {
                // For dateType 2 and above, padding and stroke widths follow the text size. Size
                // 54 gives padding round(5.94)=6, outer stroke round(5.4)=5 and inner
                // round(5/3)=2. An unlisted type such as 3 keeps size -1, so padding and outer
                // stroke round to 0 and the inner stroke is lifted to 1. dateType 1 keeps the
                // field defaults 7, 6 and 2.
                mSlashPadding = Math.round(mDateTextSize * 0.110f);
                mOuterStrokeSize = Math.round(mDateTextSize * 0.100f);
                mInnerStrokeSize = Math.round(mOuterStrokeSize / 3f);
                //文字サイズが1未満になったときに対応
                if (mInnerStrokeSize < 1) {
                    mInnerStrokeSize = 1;
                }
            }

            // This flag is the only switch the banded and single-pass paths check before drawing
            // the date.
            mIsDate = true;
        }
        CNMLACmnLog.outObjectInfo(3,  this, "CNMLPrintLogicalPaper", "[new Logical Paper]"
                        + mLogicalIndex);
    }

    /**
     * スプールファイル行を追加する
     * @param spoolLine 追加スプールファイルライン
     *
     */
    private void addPrintImageList(@Nullable final String spoolLine) {
        // Null lines are dropped. createSpoolFile writes this list in insertion order, so the
        // order of calls decides the order of bands on the page.
        if (spoolLine != null) {
            mPrintDataList.add(spoolLine);
        }
    }

    /**
     * 一時ファイルを追加する
     * @param filePath 追加ファイルパス
     */
    private void addTemporayFileList(@Nullable final String filePath) {
        // Null paths are ignored; other paths are handed to the shared deleter given to the
        // constructor.
        if (filePath != null) {
            mTemporayFileDeleter.addTemporaryFile(filePath);
        }
    }

    /**
     * アフィン変換して、ビットマップを作成する
     * @param srcBmp 変換元ビットマップ
     * @param scale スケール
     * @param rotate 回転
     * @param isMirror ミラー
     * @return ビットマップ
     */
    @Nullable
    private static Bitmap afine(@Nullable final Bitmap srcBmp, final float scale, final int rotate, final boolean isMirror) {
        CNMLACmnLog.outStaticMethod(2, CNMLPrintLogicalPaper.class,
                "afine", "srcBmp = " + srcBmp + ", scale = " + scale + ", rotate ="
                        + rotate + ", isMirror =" + isMirror);
        Bitmap bmp = null;
        if (srcBmp != null) {
            int width = srcBmp.getWidth();
            int height = srcBmp.getHeight();
            // Rotation is applied first, then the optional vertical flip, then uniform scaling;
            // because each step is post-concatenated, the flip acts on the already rotated image.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            if (isMirror) {
                matrix.postScale(1f, -1f);
            }
            matrix.postScale(scale, scale);
            try {
                bmp = CNMLUtil.createAffineBitmap(srcBmp, 0, 0, width, height, matrix, true, false);
                if (bmp == null) {
                    CNMLACmnLog.outStaticInfo(2, CNMLPrintLogicalPaper.class, "afine",
                            "createBitmap() is null");
                }
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Throwable e) {
                CNMLACmnLog.out(e);
            }
        }
        if (bmp == null) {
            CNMLACmnLog.outStaticInfo(2, CNMLPrintLogicalPaper.class, "afine", "bmp is null");
        }
        return bmp;
    }

    /**
     * バイト配列の同値判定
     * @param src 判定元バイト配列
     * @param srcIndex 判定元バイトフィンデックス
     * @param cmp 判定対象バイト配列
     * @param cmpIndex 判定対象バイトインデックス
     * @param length 比較する部分の長さ
     * @return true 同値
     *         false 同値では無い
     */
    private static boolean byteArryEqauls(@NonNull final byte[] src, final int srcIndex, @NonNull final byte[] cmp,
            final int cmpIndex, final int length) {
        boolean ret = false;
        // Returns false instead of throwing when an index or length is negative or either window
        // would run past its array; a zero length compares as equal.
        if (srcIndex >= 0 && cmpIndex >= 0 && length >= 0 && src.length >= srcIndex + length && cmp.length >= cmpIndex
                + length) {
            int i;
            for (i = 0; i < length; i++) {
                if (src[i + srcIndex] != cmp[i + cmpIndex]) {
                    break;
                }
            }
            // i reaches length only if the loop finished without finding a mismatch.
            if (i == length) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 作成したファイル列クリア
     */
    private void clearCreatedFiles() {
        CNMLACmnLog.outObjectInfo(3,  this, "clearCreatedFiles", "clear CreatedFiles");
        // Each entry is tried as a path and deleted only when it names an existing regular file;
        // the list is then emptied.
        if (!mPrintDataList.isEmpty()) {
            for (String path : mPrintDataList) {
                if (path != null) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
            mPrintDataList.clear();
        }
        // The spool text file is deleted and its path forgotten, so getSpoolFilePath returns null
        // until createSpoolFile succeeds again.
        if (mLogicalSpoolFile != null) {
            File spoolFile = new File(mLogicalSpoolFile);
            spoolFile.delete();
            mLogicalSpoolFile = null;
        }
    }

    /**
     * JPEGファイルを作成する
     * afine変換した結果を用紙に描画する
     * @param decoder デコーダー
     * @param left デコード領域左位置
     * @param top デコード領域上位置
     * @param right デコード領域右位置
     * @param bottom デコード領域下位置
     * @param scale スケール
     * @param rotate 回転
     * @param isMirror ミラー
     * @param leftMargin 左マージン
     * @return ビットマップ
     */
    @Nullable
    private Bitmap createJpegFile(@Nullable final BitmapRegionDecoder decoder, final int left, final int top,
            final int right, final int bottom, final float scale, final int rotate, final boolean isMirror,
            final int leftMargin) {
        if (decoder == null) {
            return null;
        }

        Bitmap outBmp = null;
        Bitmap decBmp = null;
        Bitmap afineBmp = null;
        try {
            // Region decode, then rotate, flip and scale, then widen to paper width with the left
            // margin. Each stage returns null when given null, so one failure makes the whole call
            // return null.
            decBmp = decode(decoder, left, top, right, bottom);
            afineBmp = afine(decBmp, scale, rotate, isMirror);
            outBmp = draw(afineBmp, mPaperWidth, leftMargin);
        } catch (Throwable e) {
            CNMLACmnLog.out(e);
            throw e;
        } finally {
            // Intermediate bitmaps are recycled unless they are the one being returned, because a
            // stage may hand back its input; draw does this when the width already equals the
            // paper width.
            if (afineBmp != null && afineBmp != outBmp) {
                afineBmp.recycle();
            }
            if (decBmp != null && decBmp != afineBmp && decBmp != outBmp) {
                decBmp.recycle();
            }
        }
        return outBmp;
    }

    /**
     * JPEGファイルを作成する
     * ファイルからデコードし、afine変換した結果を用紙に描画する
     * @param srcPath 画像ファイルパス
     * @param reqShortLength デコードする短い方の長さ
     * @param reqLongLength デコードする長い方の長さ
     * @param imageHeight 画像高さ
     * @param scale スケール
     * @param rotate 回転
     * @param isMirror ミラー
     * @param leftMargin 左マージン
     * @return ビットマップ
     */
    @Nullable
    private Bitmap createJpegFile(@Nullable final String srcPath, final int reqShortLength, final int reqLongLength,
            final int imageHeight, final float scale, final int rotate, final boolean isMirror,
            final int leftMargin) {
        // A null path or any non-positive size or scale returns null, which the calling overload
        // counts as success with nothing written.
        if (srcPath == null || reqShortLength <= 0 || reqLongLength <= 0 || imageHeight <= 0 || scale <= 0) {
            return null;
        }
        try {
            final Bitmap decBmp = decode(srcPath, mDecryptKey, reqShortLength, reqLongLength);
            if (decBmp == null) {
                return null;
            }
            // decode may subsample, so the scale is corrected by imageHeight over the decoded
            // height. imageHeight 4000 decoded at 1000 rows with scale 0.2 gives 0.2 * 4000 / 1000
            // = 0.8, so the strip is still 800 rows high.
            return draw(afine(decBmp, scale * imageHeight / decBmp.getHeight(), rotate, isMirror), mPaperWidth,
                    leftMargin);
        } catch (OutOfMemoryError e) {
            CNMLACmnLog.out(e);
            throw e;
        }
    }

    /**
     * 印刷データの作成(unused デコーダ版)
     * @param paperLength 上マージン
     * @param imageLength 画像描画高さ
     * @param counter Spool出力Counter
     * @return int 0:normal その他:error
     */
    private int createPrintDataUnusedDecoder(final int paperLength, final int imageLength,
            @NonNull final Counter counter) {
        CNMLACmnLog.outObjectInfo(3,  this, "createPrintDataUnusedDecoder",
                        "unused decoder");
        // ret starts at 2, so negative lengths or a missing work directory report an error and add
        // nothing.
        int ret = 2;
        if (paperLength >= 0 && imageLength >= 0) {
            String workDir = mDirectory;
            if (workDir == null) {
                return ret;
            }

            // The current counter value and the paper index are passed to build the file path,
            // giving each strip of this paper its own name.
            final String writeFile = CNMLPrintLayoutSpooler.getWriteFilePath(workDir, null,
                    "logical", mLogicalIndex, counter.getCount());
            Bitmap paper = null;
            try {
                // The strip is exactly as high as the drawn image. Shifting the matrix up by
                // paperLength, the top margin, moves the image top, which sits at that row on the
                // page, to row 0 of the strip.
                paper = createWhiteBitmap(mPaperWidth, imageLength);
                if (paper != null) {
                    // A copy is taken because drawPage prescales the matrix it receives; mMatrix
                    // itself stays unchanged.
                    Matrix matrix = new Matrix(mMatrix);
                    matrix.postTranslate(0, paperLength * -1);
                    Canvas canvas = new Canvas(paper);
                    ret = drawPage(mImageFilePath, mDecryptKey, mImageWidth, mImageHeight, matrix, canvas);
                    // The date is drawn onto the strip even when drawPage failed, but the strip is
                    // written only when ret is 0.
                    if (mIsDate) {
                        drawDate(canvas);
                    }

                    if (ret == 0) {
                        ret = CNMLPrintLayoutSpooler.writeBitmap(paper, writeFile);
                    }
                    // On success the spool line, the file and the counter advance are all
                    // recorded. createPrintData checks the counter advance to decide whether
                    // banded decoding is still needed.
                    if (ret == 0) {
                        final String fileName = CNMLPrintLayoutSpooler.createLogicalSpoolLine(999,
                                paper.getWidth(), paper.getHeight(), 0, 0, writeFile);
                        counter.addCount(paper.getHeight());
                        addPrintImageList(fileName);
                        addTemporayFileList(writeFile);
                    }
                }
            } catch (OutOfMemoryError e) {
                CNMLACmnLog.out(e);
                ret = 5;
            } finally {
                // The strip is recycled on every path; once written, only its file is needed.
                if (paper != null) {
                    paper.recycle();
                }
            }
            CNMLACmnLog.outObjectInfo(3, this, "createPrintDataUnusedDecoder",
                    "ret = " + ret + ", topMargin = " + paperLength + ", height = " + imageLength
                    + ", top = " + counter.getCount());
        }
        return ret;
    }

    /**
     * 印刷データの作成(unused デコーダ版、ファイルから直接デコード)
     * @param scale スケール
     * @param rotate 回転
     * @param isMirror ミラー
     * @param leftMargin 左マージン
     * @param counter Spool出力Counter
     * @return int 0:normal その他:error
     */
    private int createPrintDataUnusedDecoder(final float scale, final int rotate, final boolean isMirror,
            final int leftMargin, @NonNull final Counter counter) {
        CNMLACmnLog.outObjectInfo(3, this, "createPrintDataUnusedDecoder", "unused decoder");
        // Only right-angle rotations and positive scales are accepted; anything else returns 2
        // without touching the counter.
        if (scale <= 0 || rotate % 90 != 0) {
            return 2;
        }
        String workDir = mDirectory;
        if (workDir == null) {
            return 2;
        }
        // Scaled sides are sorted into short and long so decoding can subsample whatever the
        // orientation. 3000x2000 at scale 0.5 gives long 1500 and short 1000.
        int longLength = (int) (mImageWidth * scale);
        int heightLength = (int) (mImageHeight * scale);
        int shortLength;
        if (longLength > heightLength) {
            shortLength = heightLength;
        } else {
            shortLength = longLength;
            longLength = heightLength;
        }

        final String writeFile = CNMLPrintLayoutSpooler.getWriteFilePath(workDir, null,
                "logical", mLogicalIndex, counter.getCount());
        int ret;
        Bitmap paper = null;
        try {
            paper = createJpegFile(mImageFilePath, shortLength, longLength, mImageHeight, scale, rotate, isMirror,
                    leftMargin);
            // A null bitmap counts as success with nothing written, so the counter does not move.
            if (paper != null) {
                ret = CNMLPrintLayoutSpooler.writeBitmap(paper, writeFile);
                if (ret == 0) {
                    final String spoolLine = CNMLPrintLayoutSpooler.createLogicalSpoolLine(999,
                            paper.getWidth(), paper.getHeight(), 0, 0, writeFile);
                    counter.addCount(paper.getHeight());
                    addPrintImageList(spoolLine);
                    addTemporayFileList(writeFile);
                }
            } else {
                ret = 0;
            }
        } catch (OutOfMemoryError e) {
            CNMLACmnLog.out(e);
            ret = 5;
        } finally {
            if (paper != null) {
                paper.recycle();
            }
        }
        CNMLACmnLog.outObjectInfo(3, this, "createPrintDataUnusedDecoder", "ret = " + ret
                + ", scale = " + scale + ", rotate = " + rotate
                + ", isMirror = " + isMirror + ", top = " + counter.getCount());
        return ret;
    }

    /**
     * 印刷データの作成(used デコーダ版)
     * @param scale スケール
     * @param rotate 回転
     * @param isMirror ミラー
     * @param leftMargin 左マージン
     * @param counter Spool出力Counter
     * @return int 0:normal その他:error
     */
    private int createPrintDataUsedDecoder(final float scale, final int rotate, final boolean isMirror,
            final int leftMargin, @NonNull final Counter counter) {
        CNMLACmnLog.outObjectInfo(3,  this, "createPrintDataUsedDecoder", "used decoder");
        // ret stays 2 and nothing is written when scale is not positive or the rotation is not a
        // multiple of 90.
        int ret = 2;
        float bandScale = scale;
        int bandWidth = 0;
        int bandHeight = 0;
        int bandEnd = 0;
        int bandStart = 0;
        int bandLeft = 0;
        int bandTop = 0;
        int bandRight = 0;
        int bandBottom = 0;
        int spoolHeight = 0;
        Bitmap bandBmp = null;
        BitmapRegionDecoder decoder = null;
        final ArrayList< String > spoolLineList = new ArrayList<>();
        final ArrayList< String > spoolFileList = new ArrayList<>();

        //アルファチャンネルが存在するかを調べて、スプールファイルを作成するかを決定する
        String tempPath = null;
        String targetPath = null;
        int targetWidth = 0;
        int targetHeight = 0;
        int preScaling;
        boolean isTransparentPrescaling = false;

        if (!(scale <= 0) && rotate % 90 == 0) {
            String workDir = mDirectory;
            // Only file types 100 and 102 are handled band by band; other types return 2.
            if (mImageFileType != 100 && mImageFileType != 102) {
                return 2;
            }
            if (workDir == null) {
                return 2;
            }
            targetPath = mImageFilePath;
            targetWidth = mImageWidth;
            targetHeight = mImageHeight;
            // The temporary path is computed up front but written only when prescaling or alpha
            // removal is needed.
            tempPath = CNMLPrintLayoutSpooler.getWriteFilePath(workDir, "spread", "logical", mLogicalIndex, 0);
            // Large scales are split into an integer prescale and a remaining band scale. Scale 20
            // gives round(2.5)=3 and bandScale 20/3, about 6.67; a scale of 8 or less keeps
            // prescale 1.
            if (scale > PRESCALING) {
                preScaling = Math.round(scale / PRESCALING);
            } else {
                preScaling = 1;
            }
            // For type 102 at prescale 1, the file is checked for transparency. A transparent
            // image is flattened onto white through spreadImage even though no enlargement is
            // needed.
            if (mImageFileType == 102 && preScaling == 1) {
                isTransparentPrescaling = hasAlpha(targetPath);
            }
            if (preScaling > 1 || isTransparentPrescaling) {
                // A spread failure returns at once; nothing has been added to the paper's lists
                // yet.
                ret = spreadImage(preScaling, tempPath);
                if (ret != 0) {
                    return ret;
                }
                //事前スケーリングがあるためその分を調整する
                bandScale = scale / preScaling;
                // The decoder now reads the enlarged temporary file, so target sizes are
                // multiplied by the prescale and the temp file is registered for deletion.
                targetHeight = mImageHeight * preScaling;
                targetWidth = mImageWidth * preScaling;
                targetPath = tempPath;
                addTemporayFileList(tempPath);
            } else {
                ret = 0;
            }

            // A null decoder skips the band loop, so ret keeps its value from the prescale step
            // and no rows are added.
            decoder = CNMLUtil.createBitmapRegionDecoder(targetPath, false, null);

            // Bands run along the source axis that becomes vertical on the page after rotation:
            // rows for 0 and 180, columns for 90 and 270. bandWidth is the other side.
            if (rotate % 180 == 0) {
                bandEnd = targetHeight;
                bandWidth = targetWidth;
            } else {
                bandEnd = targetWidth;
                bandWidth = targetHeight;
            }
            // Band thickness in source pixels. When shrinking, a wide band is thinned so its area
            // stays near 256 x 8000: width 10000 gives 2048000 / 10000 = 204 rows, and narrower
            // images get 256. When enlarging, 256 / bandScale source rows give about 256 output
            // rows: bandScale 2.5 gives 102. Both cases are at least 1.
            if (bandScale < 1) {
                if (bandWidth >= BAND_WIDTH_THRESHOLD) {
                    //バンドハイト＊バンドWIDTH＝BYTE_CARRY * BAND_WIDTH_THRESHOLD
                    //バンドハイト＝(BYTE_CARRY * BAND_WIDTH_THRESHOLD)/バンドWIDTH
                    bandHeight = BYTE_CARRY * BAND_WIDTH_THRESHOLD;
                    bandHeight /= bandWidth;
                    bandHeight = Math.max(bandHeight, 1);
                } else {
                    bandHeight = BYTE_CARRY;
                }
            } else {
                //バンドハイト＊スケール＝MAX_BAND_HEIGHT
                bandHeight = (int) (MAX_BAND_HEIGHT / bandScale);
                bandHeight = Math.max(bandHeight, 1);
            }
            CNMLACmnLog.outObjectInfo(3,  this, "createPrintDataUsedDecoder", "[Used Decoder]:"
                            + "targetPath = " + targetPath + ", targetScale = " + bandScale + ", targetWidth = "
                            + targetWidth + ", targetHeight = " + targetHeight + ", bandWidth = " + bandWidth
                            + ", bandHeight = " + bandHeight + ", bandEnd = " + bandEnd);

            // The loop runs only if a band yields at least one output row after scaling; a 1-pixel
            // band at scale 0.5 would give 0, and then nothing is produced.
            if (decoder != null && (int) (bandHeight * bandScale) > 0) {
                // bandStart counts source pixels from the edge that must appear at the top of the
                // page. The final band may be thinner, because each edge is clamped to the image.
                for (bandStart = 0; bandStart < bandEnd; bandStart += bandHeight) {
                    switch (rotate) {
                        // Unrotated bands are rows read top-down; a mirror flips vertically, so
                        // rows are then read from the bottom up.
                        case 0:
                            if (!isMirror) {
                                bandLeft = 0;
                                bandTop = bandStart;
                                bandRight = targetWidth;
                                bandBottom = Math.min(targetHeight, bandTop + bandHeight);
                            } else {
                                bandRight = targetWidth;
                                bandBottom = targetHeight - bandStart;
                                bandTop = Math.max(0, bandBottom - bandHeight);
                            }
                            break;
                        // At 90 the bands are columns read left to right, or right to left when
                        // mirrored.
                        case 90:
                            if (!isMirror) {
                                bandLeft = bandStart;
                                bandTop = 0;
                                bandRight = Math.min(targetWidth, bandLeft + bandHeight);
                                bandBottom = targetHeight;
                            } else {
                                bandRight = targetWidth - bandStart;
                                bandBottom = targetHeight;
                                bandLeft = Math.max(0, bandRight - bandHeight);
                            }
                            break;
                        // At 180 the rows are read from the bottom up. A mirror's vertical flip
                        // cancels that, giving top-down rows.
                        case 180:
                            if (!isMirror) {
                                bandLeft = 0;
                                bandRight = targetWidth;
                                bandBottom = targetHeight - bandStart;
                                bandTop = Math.max(0, bandBottom - bandHeight);
                            } else {
                                bandLeft = 0;
                                bandTop = bandStart;
                                bandRight = targetWidth;
                                bandBottom = Math.min(targetHeight, bandTop + bandHeight);
                            }
                            break;
                        // At 270, and for any other multiple of 90, the columns are read right to
                        // left, or left to right when mirrored.
                        case 270:
                        default:
                            if (!isMirror) {
                                bandRight = targetWidth - bandStart;
                                bandTop = 0;
                                bandLeft = Math.max(0, bandRight - bandHeight);
                                bandBottom = targetHeight;
                            } else {
                                bandLeft = bandStart;
                                bandTop = 0;
                                bandRight = Math.min(targetWidth, bandLeft + bandHeight);
                                bandBottom = targetHeight;
                            }
                            break;
                    }

                    // The file index is the counter plus the rows already written in this call,
                    // because the counter is advanced only after every band succeeds.
                    final String writeFile = CNMLPrintLayoutSpooler.getWriteFilePath(workDir, null,
                            "logical", mLogicalIndex, counter.getCount() + spoolHeight);
                    try {
                        bandBmp = createJpegFile(decoder, bandLeft, bandTop, bandRight, bandBottom, bandScale,
                                rotate, isMirror, leftMargin);
                        //撮像日プリントの処理(バンド切り出しに対応)
                        if (bandBmp != null) {
                            // 画像のサイズとバンド位置を基に日付の座標を求めて描画する
                            if (mIsDate) {
                                // drawDateForSplit uses bandStart and bandHeight to decide whether
                                // the date area falls inside this band.
                                drawDateForSplit(bandBmp, mImageFilePath, targetWidth, targetHeight, bandScale, leftMargin, bandStart, bandHeight, bandEnd, rotate);
                            }

                            // Successful bands are staged in local lists only, so a failure
                            // partway through leaves no partial entries in the paper's lists.
                            ret = CNMLPrintLayoutSpooler.writeBitmap(bandBmp, writeFile);
                            if (ret == 0) {
                                final String spoolLine = CNMLPrintLayoutSpooler.createLogicalSpoolLine(
                                        999, bandBmp.getWidth(), bandBmp.getHeight(),
                                        0, 0, writeFile);
                                spoolLineList.add(spoolLine);
                                spoolFileList.add(writeFile);
                                spoolHeight += bandBmp.getHeight();
                            }
                        } else {
                            // A null band counts as an error and stops the loop.
                            ret = 2;
                        }
                    } catch (OutOfMemoryError e) {
                        CNMLACmnLog.out(e);
                        ret = 5;
                    } catch (Throwable e) {
                        CNMLACmnLog.out(e);
                        ret = 2;
                    } finally {
                        // Each band is recycled right after it is written, so only one band bitmap
                        // is held at a time.
                        if (bandBmp != null) {
                            bandBmp.recycle();
                        }
                        bandBmp = null;
                    }

                    if (ret != 0) {
                        break;
                    }
                }

                // Commit step: files go to the deleter, spool lines go to the list in band order,
                // and the counter advances by the summed band heights.
                if (ret == 0) {
                    for (String path : spoolFileList) {
                        addTemporayFileList(path);
                    }
                    for (String line : spoolLineList) {
                        addPrintImageList(line);
                    }
                    counter.addCount(spoolHeight);
                } else {
                    // On failure, band files already written are deleted directly instead of being
                    // registered.
                    for (String path : spoolFileList) {
                        if (path != null) {
                            File file = new File(path);
                            file.delete();
                       }
                    }
                }
            }

            // The decoder is released whether or not the loop ran.
            if (decoder != null) {
                decoder.recycle();
            }

            CNMLACmnLog.outObjectInfo(3, this, "createPrintDataUsedDecoder", "ret = " + ret
                    + ", scale = " + scale + ", rotate = " + rotate
                    + ", isMirror = " + isMirror + ", top = " + counter.getCount());
        }
        return ret;
    }

    /**
     * スプールファイル生成
     * @return 処理結果
     */
    private int createSpoolFile() {
        CNMLACmnLog.outObjectInfo(3, this, "createSpoolFile", "files = "
                + mPrintDataList.size());
        int ret = 2;
        // An empty line list or a missing directory yields 2. A paper with no bands, such as a 0x0
        // blank paper, therefore gets no spool file.
        if (!mPrintDataList.isEmpty() && mDirectory != null) {
            ret = 0;
            final String fileName = CNMLPrintLayoutSpooler.getWriteFilePath(mDirectory, "spool",
                    "logical", mLogicalIndex, 0);
            // On success the path is kept for getSpoolFilePath and registered for deletion.
            if (CNMLFileUtil.writeToText(mPrintDataList, fileName, false)) {
                addTemporayFileList(fileName);
                mLogicalSpoolFile = fileName;
            } else {
                ret = 2;
            }
        }
        CNMLACmnLog.outObjectInfo(3, this, "createSpoolFile", "ret = " + ret);
        return ret;
    }


    private Bitmap createTextBitmap(TextPaint stokeText, TextPaint fillText, String date) {
        // The date must split on '/' into at least three parts; any extra parts are ignored.
        final String[] datetime = date.split("/");
        final String yyyy = datetime[0];
        final String mm = datetime[1];
        final String dd = datetime[2];

        float yyyyWidth = stokeText.measureText(yyyy);
        float mmWidth = stokeText.measureText(mm);
        float ddWidth = stokeText.measureText(dd);
        float slashWidth = stokeText.measureText("/");
        // 文字のベースラインはascentの分だけ下げる
        float startx = 0;
        // Text is drawn with its baseline at the ascent depth, so the tops of the glyphs start at
        // row 0 of the bitmap.
        float starty = Math.abs(stokeText.getFontMetrics().ascent);
        float padding = mSlashPadding;

        // The size comes from the same measurements drawDateForSplit uses, so both agree on the
        // size of the date area.
        float bitmapwidth = getDateBitmapWidth(stokeText, date);
        float bitmapheight = getDateBitmapHeight(stokeText);
        // Sizes are truncated to int. ARGB_8888 starts out transparent, so only the glyphs cover
        // the image when the bitmap is composited.
        Bitmap bmp = Bitmap.createBitmap((int) bitmapwidth, (int) bitmapheight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawDateText(canvas, yyyy, 0, starty, stokeText, fillText);

        // Layout is part, padding, slash, padding, part, padding, slash, padding, part: four
        // paddings, matching getDateBitmapWidth.
        startx += yyyyWidth + padding;
        starty = Math.abs(stokeText.getFontMetrics().ascent);
        drawDateText(canvas, "/", startx, starty, stokeText, fillText);

        startx += slashWidth + padding;
        starty = Math.abs(stokeText.getFontMetrics().ascent);
        drawDateText(canvas, mm, startx, starty, stokeText, fillText);

        startx += mmWidth + padding;
        starty = Math.abs(stokeText.getFontMetrics().ascent);
        drawDateText(canvas, "/", startx, starty, stokeText, fillText);

        startx += slashWidth + padding;
        starty = Math.abs(stokeText.getFontMetrics().ascent);
        drawDateText(canvas, dd, startx, starty, stokeText, fillText);

        return bmp;
    }

    //ペイント作成
    private TextPaint createTextPaint(int color, float width, Paint.Style style) {
        // The text size is read from mDateTextSize when the paint is created, so any 600dpi
        // doubling from setLayoutInfo is included.
        TextPaint paint = new TextPaint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(style);
        paint.setTextSize(mDateTextSize);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * 白いビットマップ作成
     * @param width 作成ビットマップ幅
     * @param height 作成ビットマップ高さ
     * @return ビットマップ
     */
    @Nullable
    public static Bitmap createWhiteBitmap(final int width, final int height) {
        CNMLACmnLog.outStaticMethod(3, CNMLPrintLayouter.class,
                "createWhiteBitmap", "width = " + width + ", height = " + height);
        Bitmap bmp = null;
        // Non-positive sizes return null without allocating.
        if (width > 0 && height > 0) {
            try {
                bmp = CNMLUtil.createBlankBitmap(width, height, false);
                if (bmp == null) {
                    CNMLACmnLog.outStaticInfo(2, CNMLPrintLayouter.class,
                            "createWhiteBitmap", "createBitmap() is null");
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError propagates to the caller; other failures are logged and give
                // null.
                throw e;
            } catch (Throwable e) {
                CNMLACmnLog.out(e);
            }
            if (bmp != null) {
                Canvas canvas = new Canvas(bmp);
                // The bitmap is filled with white so any area the image does not cover prints as
                // blank paper.
                canvas.drawColor(Color.WHITE);
            }
        }
        if (bmp == null) {
            CNMLACmnLog.outStaticInfo(2, CNMLPrintLayouter.class, "createWhiteBitmap", "bmp is null");
        }
        return bmp;
    }

    /**
     * 白いBandを作成する
     * 空白バンドコマンドをPrintImageListに追加する
     * @param width 作成ビットマップ幅
     * @param height 作成ビットマップ高さ
     * @return int 0:normal その他:error
     */
    private int createWhiteSpace(final int width, final int height) {
        CNMLACmnLog.outObjectInfo(3,  this, "createWhiteSpace", "width = " + width + ", height = "
                        + height);
        int ret = 2;
        // A negative size is an error, 2. A zero side succeeds without adding a line, so a zero
        // top margin adds no blank band.
        if (width >= 0 && height >= 0) {
            ret = 0;
            //幅か高さが0の場合はバンドを追加しない
            if (width != 0 && height != 0) {
                final String spoolLine = CNMLPrintLayoutSpooler.createBlankBandCommand(width, height);
                addPrintImageList(spoolLine);
            }
        }
        return ret;
    }

    /**
     * デコード
     * @param decoder デコーダー
     * @param left デコード領域左位置
     * @param top デコード領域上位置
     * @param right デコード領域右位置
     * @param bottom デコード領域下位置
     * @return ビットマップ
     */
    @Nullable
    private static Bitmap decode(@Nullable final BitmapRegionDecoder decoder, final int left, final int top,
            final int right, final int bottom) {
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("left = ").append(left)
                .append(", top = ").append(top)
                .append(", right = ").append(right)
                .append(", bottom = ").append(bottom);
        CNMLACmnLog.outStaticMethod(2, CNMLPrintLogicalPaper.class,
                "decode", logInfo.toString());
        Bitmap bmp = null;
        if (decoder != null) {
            // Rect right and bottom are exclusive, so a band from bandTop to bandBottom decodes
            // bandBottom minus bandTop rows.
            Rect region = new Rect(left, top, right, bottom);
            try {
                // Null options decode the region without subsampling.
                bmp = decoder.decodeRegion(region, null);
                if (bmp == null) {
                    CNMLACmnLog.outStaticInfo(2, CNMLPrintLogicalPaper.class, "decode",
                            "decoder.decodeRegion() is null");
                }
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Throwable e) {
                CNMLACmnLog.out(e);
            }
        }

        if (bmp == null) {
            CNMLACmnLog.outStaticInfo(2, CNMLPrintLogicalPaper.class, "decode", "bmp is null");
        }
        return bmp;
    }

    /**
     * 余白を付加する
     * @param srcBmp 適用元ビットマップ
     * @param paperWidth 用紙幅
     * @param leftMargin 左マージン
     * @return ビットマップ
     */
    @Nullable
    private static Bitmap draw(@Nullable final Bitmap srcBmp, final int paperWidth, final int leftMargin) {
        CNMLACmnLog.outStaticMethod(3, CNMLPrintLogicalPaper.class,
                "draw", "srcBmp = " + srcBmp + ", peparWidth = " + paperWidth + ", leftMargin = " + leftMargin);

        // A null source, a non-positive paper width or a negative left margin returns null.
        if (srcBmp == null || paperWidth <= 0 || leftMargin < 0) {
            return null;
        }
        Bitmap bmp = null;
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        int srcRight = leftMargin + width;

        // An image already exactly as wide as the paper is returned as it is, with no margin
        // applied. Otherwise it is placed on a white bitmap of paper width, starting at
        // leftMargin.
        if (width != paperWidth) {
            try {
                bmp = CNMLUtil.createBlankBitmap(paperWidth, height, false);
                if (bmp == null) {
                    CNMLACmnLog.outStaticInfo(2, CNMLPrintLogicalPaper.class,
                            "draw", "createBitmap() is null");
                }
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Throwable e) {
                CNMLACmnLog.out(e);
            }

            if (bmp != null) {
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.WHITE);

                // The destination matches the source size, so nothing is scaled; any part beyond
                // paperWidth is clipped by the canvas.
                Rect dst = new Rect(leftMargin, 0, srcRight, height);
                try {
                    canvas.drawBitmap(srcBmp, null, dst, null);
                } catch (OutOfMemoryError e) {
                    throw e;
                } catch (Throwable e) {
                    CNMLACmnLog.out(e);
                }
            }
        } else {
            bmp = srcBmp;
        }
        if (bmp == null) {
            CNMLACmnLog.outStaticInfo(2, CNMLPrintLogicalPaper.class, "draw", "bmp is null");
        }
        return bmp;
    }

    /**
     * 日付を描画
     * @param canvas 描画先Canvas
     */
    private void drawDate(Canvas canvas) {
        final String path = mImageFilePath;
        final String date = CNMLACmnUtil.getExifDate(path);
        // Files without an EXIF date get no date and no error.
        if (date == null) {
            return;
        }

        float dateX = 0;
        float dateY = 0;
        // The rotation and left margin come from mMatrix. The right margin is the canvas width
        // minus the drawn image width and the left margin.
        final int imageMatrixRotate = CNMLPrintLayouterMatrixUtils.getRotate(mMatrix);
        final float imageMatrixLeft = CNMLPrintLayouterMatrixUtils.getLeftMargin(mMatrix, mImageWidth, mImageHeight);
        //(用紙幅)-((イメージ幅)+(左マージン))=右マージン
        final float imageMatrixRight = canvas.getWidth() - (CNMLPrintLayouterMatrixUtils.getWidth(mMatrix,
                mImageWidth,mImageHeight) + imageMatrixLeft);
        // A black stroke paint and a white fill paint give white text with a black outline.
        final TextPaint outsideSoketPaint = createTextPaint(Color.argb(255, 0, 0, 0), mOuterStrokeSize, Paint.Style.STROKE);
        final TextPaint insideSoketPaint = createTextPaint(Color.argb(255, 255, 255, 255), mInnerStrokeSize, Paint.Style.FILL);

        Bitmap dateImageBitmap = null;
        try{
            //スラッシュで分割して、描画するようにする
            dateImageBitmap = createTextBitmap(outsideSoketPaint, insideSoketPaint, date);
            // Half the text size is added to each side of the date area as a gap from the image
            // edge.
            final float dateBitmapWidth = dateImageBitmap.getWidth();
            final float dateBitmapHeight = dateImageBitmap.getHeight();
            final float dateAreaWidth = dateBitmapWidth + mDateTextSize / 2;
            final float dateAreaHeight = dateBitmapHeight + mDateTextSize / 2;
            // With no net rotation, the date sits inside the image's bottom-right corner, inset by
            // that gap.
            dateX = (canvas.getWidth()) - dateAreaWidth - imageMatrixRight;//日付印字X座標
            dateY = canvas.getHeight() - dateAreaHeight;//日付印字Y座標

            // Net rotation is the layout rotation minus the EXIF orientation, wrapped once into
            // 0..359: layout 90 and EXIF 180 give -90, which becomes 270.
            int dateRotate = imageMatrixRotate;
            // 回転した分を反映して、反対に回してから表示する
            dateRotate -= CNMLACmnUtil.parseOrientation(CNMLACmnUtil.getExifOrientation(path));
            if (dateRotate < 0) {
                dateRotate += 360;
            }
            // The canvas is rotated by the net angle, so positions for 90, 180 and 270 are given
            // in the rotated frame. Most are negative so that they land back on the strip.
            if(dateRotate == 90) {
                dateX = (canvas.getHeight()) - dateAreaWidth;//日付印字X座標
                dateY = -dateAreaHeight - imageMatrixLeft;//日付印字Y座標
            }else if(dateRotate == 180){
                dateX = -dateAreaWidth - imageMatrixLeft;//日付印字X座標
                dateY = -dateAreaHeight;//日付印字Y座標
            }else if(dateRotate == 270){
                dateX =  -dateAreaWidth;//日付印字X座標
                dateY =  (canvas.getWidth()) - dateAreaHeight - imageMatrixRight;//日付印字Y座標
            }
            // The rotation is not undone; the caller does not draw on this canvas again
            // afterwards.
            canvas.rotate(dateRotate);

            canvas.drawBitmap(dateImageBitmap, new Rect(0, 0, Math.abs((int)dateBitmapWidth), Math.abs(dateImageBitmap.getHeight())), new RectF(dateX, dateY, dateX + dateBitmapWidth, dateY + dateImageBitmap.getHeight()), null);
        }catch(IllegalArgumentException e){
            // Only IllegalArgumentException is caught; the temporary date bitmap is recycled
            // either way.
            CNMLACmnLog.out(e);
        }finally{
            if(dateImageBitmap != null){
                dateImageBitmap.recycle();
            }
        }


    }

    /**
     * バンド分割時に日付を描画する
     * @param targetBmp 用紙についている画像
     */
    private void drawDateForSplit(Bitmap targetBmp, String path, int width , int height ,float bandScale ,int leftmartin , int bandstart, int bandHeight, int bandEnd, int rotate) {
        final String date = CNMLACmnUtil.getExifDate(path);
        // An empty date is skipped too, because the split in getDateBitmapWidth needs three parts.
        if (date == null || date.isEmpty()) {
            return;
        }

        float dateX = 0;
        float dateY = 0;
        final int imageMatrixRotate = rotate;
        final TextPaint outsideSoketPaint = createTextPaint(Color.argb(255, 0, 0, 0), mOuterStrokeSize, Paint.Style.STROKE);
        final TextPaint insideSoketPaint = createTextPaint(Color.argb(255, 255, 255, 255), mInnerStrokeSize, Paint.Style.FILL);

        // The date size is measured without building its bitmap, so bands that do not receive the
        // date cost no allocation.
        float dateBitmapWidth = getDateBitmapWidth(outsideSoketPaint, date);
        float dateBitmapHeight = getDateBitmapHeight(outsideSoketPaint);
        //左のマージンの幅
        final float imageMatrixLeft = leftmartin;
        //(用紙幅)-((イメージ幅  +左マージン))
        final float imageMatrixRight = targetBmp.getWidth() - (CNMLPrintLayouterMatrixUtils.getWidth(mMatrix, width, height) + imageMatrixLeft);
        CNMLPrintLayouterMatrixUtils.getHeight(mMatrix, width, height);

        //バッファーに余裕を持つようにする
        final float dateAreaWidth = dateBitmapWidth + mDateTextSize / 2;
        // The same half-text-size gap as in drawDate is added to both sides of the area.
        final float dateAreaHeight = dateBitmapHeight + mDateTextSize / 2;
        int mWidth = width;
        int mHeight = height;
        // バンドの移動回数
        int moveTime = bandstart / bandHeight;
        // These defaults serve the 0-degree case; only dateY is then replaced with a band-relative
        // value.
        dateX = (targetBmp.getWidth()) - dateAreaWidth - imageMatrixRight;//日付印字X座標
        dateY = targetBmp.getHeight() - dateAreaHeight;//日付印字Y座標

        // With EXIF orientation 90 or 270, width and height are swapped before the image's far
        // edge is computed.
        final int orientation = CNMLACmnUtil.parseOrientation(CNMLACmnUtil.getExifOrientation(mImageFilePath));
        if (orientation == 90 || orientation == 270) {
            mWidth = height;
            mHeight = width;
        }
        // The net angle is computed as in drawDate, but from the rotate argument instead of the
        // matrix.
        int dateRotate = imageMatrixRotate;
        // 回転した分を反映して、反対に回してから表示する
        dateRotate -= orientation;
        if (dateRotate < 0) {
            dateRotate += 360;
        }
        boolean allowDraw = false;
        if (dateRotate == 0) {
            // At net 0, a band draws when its scaled end reaches within dateAreaHeight of the
            // scaled image end. With scale 1, band 256, end and height 1000 and an area of 60, the
            // band starting at 768 ends at 1024, which is at least 940, so it draws at y = 1000 -
            // 60 - 768 = 172.
            if (((bandstart + bandHeight) * bandScale) >= (bandEnd * bandScale) - dateAreaHeight) {
                allowDraw = true;
            }
            dateY = (mHeight * bandScale) - dateAreaHeight - (bandstart * bandScale);
        } else if (dateRotate == 90) {
            // At net 90 the test runs along the rotated width. The x position is shifted back by
            // the band's scaled start so it stays relative to this band.
            if (((bandstart + bandHeight) * bandScale) >= (mWidth * bandScale) - dateAreaWidth) {
                allowDraw = true;
            }
            dateX = (mWidth * bandScale) - dateAreaWidth - (bandstart * bandScale);
            dateY = -dateAreaHeight - imageMatrixLeft;
        } else if (dateRotate == 180) {
            // At net 180 and 270, only bands whose scaled start lies within the date area of the
            // sequence start pass, because banding begins at the edge carrying the date.
            if ((bandstart * bandScale) <= dateAreaHeight) {
                allowDraw = true;
            }
            dateX = -dateAreaWidth - imageMatrixLeft;//日付印字X座標
            dateY = (bandstart * bandScale) - dateAreaHeight;
        } else if (dateRotate == 270) {
            if ((bandstart * bandScale) <= dateAreaWidth) {
                allowDraw = true;
            }
            dateX = (0) - dateAreaWidth + (bandstart * bandScale);//日付印字X座標
            dateY = (targetBmp.getWidth()) - dateAreaHeight - imageMatrixRight;//日付印字Y座標
        }

        Canvas canvas2;
        // A band that fails the test is left untouched. Positions are relative to the band's own
        // top, so any part of the date outside the band is clipped.
        if (allowDraw) {
            Bitmap dateImageBitmap = null;
            try {
                dateImageBitmap = createTextBitmap(outsideSoketPaint, insideSoketPaint, date);
                canvas2 = new Canvas(targetBmp);
                canvas2.rotate(dateRotate);
                canvas2.drawBitmap(dateImageBitmap, new Rect(0, 0, Math.abs((int) dateBitmapWidth), Math.abs((int) dateBitmapHeight)), new RectF(dateX, dateY, dateX + dateBitmapWidth, dateY + dateBitmapHeight), null);
            } catch (IllegalArgumentException e) {
                CNMLACmnLog.out(e);
            } finally {
                if (dateImageBitmap != null) {
                    dateImageBitmap.recycle();
                }
            }
        }
    }

    private void drawDateText(Canvas canvas, String date, float x, float y, TextPaint stokeText, TextPaint fillText) {
        // The stroke paint draws the outline first and the fill paint paints the glyph interiors
        // over it.
        canvas.drawText(date, x, y, stokeText);
        canvas.drawText(date, x, y, fillText);
    }

    /**
     * 論理用紙印刷
     * @param filePath モバイル端末内ファイルパス
     * @param decryptKey 暗号化キー
     * @param imageWidth 画像幅(px)
     * @param imageHeight 画像高さ(px)
     * @param matrix 変換マトリクス
     * @param canvas 出力Canvas
     * @return 処理結果(0=正常終了、0以外=印刷失敗)
     */
    public static int drawPage(@Nullable final String filePath, @Nullable final String decryptKey, final int imageWidth,
            final int imageHeight, @Nullable final Matrix matrix, @Nullable final Canvas canvas) {
        // ret starts at 2 and is returned for null arguments, non-positive sizes or a failed
        // decode.
        int ret = 2;
        if (filePath != null && imageWidth > 0 && imageHeight > 0 && matrix != null && canvas != null) {
            Bitmap bmp = null;
            final float scale = CNMLPrintLayouterMatrixUtils.getScale(matrix);
            // The scale is read from the matrix before decoding, so a degenerate matrix fails
            // without touching the file.
            if (scale <= 0) {
                return 2; // 描画スケールの異常
            }

            int width = (int) (imageWidth * scale);
            int height = (int) (imageHeight * scale);
            int band_height;
            int band_width;

            // Target sizes are sorted into short and long for the subsampling decode.
            if (width > height) {
                band_height = width;
                band_width = height;
            } else {
                band_height = height;
                band_width = width;
            }
            try {
                bmp = decode(filePath, decryptKey, band_width, band_height);
                if (bmp != null) {
                    // The decoded size can differ from the stated one, so the smaller ratio is
                    // inverted into a prescale that maps decoded pixels back to source pixels. A
                    // 4000x3000 image decoded at 1000x750 gives f = 0.25 and a prescale of 4.
                    final float imageScale = (float) bmp.getWidth() / imageWidth;
                    final float heightScale = (float) bmp.getHeight() / imageHeight;
                    float f = imageScale > heightScale ? heightScale : imageScale;
                    if (f <= 0) {
                        return 2;
                    }
                    f = 1 / f;
                    // preScale changes the matrix passed in, so callers that must keep their
                    // matrix pass a copy.
                    matrix.preScale(f, f);
                    canvas.drawBitmap(bmp, matrix, null);
                    ret = 0;
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError propagates; the decoded bitmap is still recycled in finally.
                throw e;
            } finally {
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        }
        return ret;
    }

    /**
     * 　日付の高さを計算
     * @param paint 計測に使うペイント
     * @return 日付の高さ
     */
    private float getDateBitmapHeight(TextPaint paint) {
        Paint.FontMetrics fontmetrics = paint.getFontMetrics();
        // FontMetrics ascent is negative above the baseline, hence the abs.
        return Math.abs(fontmetrics.ascent) + fontmetrics.descent;
    }

    private float getDateBitmapWidth(TextPaint strokeText, String date) {
        // The date must split on '/' into at least three parts, as in createTextBitmap.
        final String[] datetime = date.split("/");
        final String yyyy = datetime[0];
        final String mm = datetime[1];
        final String dd = datetime[2];
        float bitmapwidth = 0;

        bitmapwidth += strokeText.measureText(yyyy);
        bitmapwidth += strokeText.measureText(mm);
        bitmapwidth += strokeText.measureText(dd);
        bitmapwidth += strokeText.measureText("/") * 2;

        //スラッシュ間の幅
        // スラッシュ2つ分の左右の余白が必要
        bitmapwidth += mSlashPadding * 4;
        // One outer stroke width is added so the outlines at both ends are not cut off. Parts of
        // 120, 60 and 60 with slashes of 20, padding 6 and stroke 5 give 120+60+60+40+24+5 = 309.
        bitmapwidth += mOuterStrokeSize;
        return bitmapwidth;
    }


    /**
     * アルファチャンネルがあるかを確認
     * @param path 確認するファイルパス
     * @return true or false
     */
    private static boolean hasAlpha(@Nullable final String path) {
        CNMLACmnLog.outStaticMethod(3, CNMLPrintLogicalPaper.class, "hasAlpha");

        // A null path, a non-PNG file and any read error all give false.
        if (path == null) {
            return false;
        }

        final File file = new File(path);
        FileInputStream fileIn = null;
        boolean alpha = false;

        try {
            final byte[] header = new byte[BUFF_SIZE];
            int read;
            // ファイル読み込み
            fileIn = new FileInputStream(file);
            boolean isNonePng = false;
            // PNGファイルのシグネチャの確認
            read = fileIn.read(header, 0, PNG_FILE_SIGNATURE_LENGTH);
            // A short read counts as not being a PNG.
            if (read == PNG_FILE_SIGNATURE_LENGTH) {
                isNonePng = !byteArryEqauls(header, 0, PNG_FILE_SIGNATURE, 0, PNG_FILE_SIGNATURE_LENGTH);
            } else {
                isNonePng = true;
            }

            if (!isNonePng) {
                // 次の塊がIHDRチャンクかつアルファチャンネル付きかを確認
                final int readIhdrLength = fileIn.read(header, 0, PNG_IHDR_CHUNK_LENGTH);
                // The 25 bytes are IHDR's length (4), type (4), data (13) and CRC (4). Index 17 is
                // the colour type, and bit 4 marks an alpha channel, as in colour types 4 and 6.
                if (readIhdrLength == PNG_IHDR_CHUNK_LENGTH && byteArryEqauls(header, PNG_CHUNK_TYPE_INDEX,
                        PNG_CHUNK_TYPE_IHDR, 0, PNG_CHUNK_TYPE_LENGTH)) {
                    if ((header[PNG_IHDR_COLOR_TYPE_INDEX] & PNG_IHDR_COLOR_TYPE_ALPHA_CHANEL) > 0) {
                        alpha = true;
                    } else {
                        alpha = false;
                    }
                } else {
                    isNonePng = true;
                }
            }

            // If the image already has alpha, or is not a PNG, the scan stops here. Otherwise a
            // tRNS chunk before the image data can still add transparency.
            if (isNonePng || alpha) {
                return alpha;
            }
            //  アルファチャンネルを確認する
            long chankLength = 0;
            while (true) {
                //  チャンク長さを取得
                read = fileIn.read(header, 0, PNG_CHUNK_LENGTH_LEGNTH + PNG_CHUNK_TYPE_LENGTH);
                // The length is a 4-byte big-endian unsigned value. It is built as a long so
                // values above 2^31-1 stay positive.
                if (read != (PNG_CHUNK_LENGTH_LEGNTH + PNG_CHUNK_TYPE_LENGTH)) {
                    // 読み込み失敗
                    break;
                }
                // チャンクタイプがIDATになるまで無視する
                chankLength = ((long) (header[PNG_CHUNK_LENGTH_INDEX_1] & 0xff) << 24)
                        + ((header[PNG_CHUNK_LENGTH_INDEX_2] & 0xff) << 16)
                        + ((header[PNG_CHUNK_LENGTH_INDEX_3] & 0xff) << 8)
                        + ((header[PNG_CHUNK_LENGTH_INDEX_4] & 0xff));

                // In tRNS, any byte other than 0xFF sets alpha. Reading stops at the chunk length,
                // at the first such byte or on a short read.
                if (byteArryEqauls(header, PNG_CHUNK_TYPE_INDEX, PNG_CHUNK_TYPE_TRNS, 0, PNG_CHUNK_TYPE_LENGTH)) {
                    long read_total = 0;
                    while (read_total < chankLength && read > 0 && !alpha) {
                        read = fileIn.read(header, 0, BUFF_SIZE);
                        if (read > 0) {
                            // Checking i + read_total against the chunk length keeps the bytes of
                            // the CRC that follows out of the test.
                            for (int i = 0; i + read_total < chankLength && i < read; i++) {
                                if (header[i] != NONE_ALPHA_CHANEL) {
                                    alpha = true;
                                    break;
                                }
                            }
                            read_total += read;
                        }
                    }
                    // The scan ends after a tRNS chunk whatever it held. Reaching IDAT also ends
                    // it, because tRNS must come before the image data. Any other chunk is skipped
                    // together with its 4-byte CRC, and a short skip ends the scan.
                    break;
                } else if (byteArryEqauls(header, PNG_CHUNK_TYPE_INDEX, PNG_CHUNK_TYPE_IDAT, 0, PNG_CHUNK_TYPE_LENGTH)) {
                    // IDATに到達したため処理終了
                    break;
                }
                //  CRCを含めて次のチャンクに読み込み位置を設定する
                if (fileIn.skip(chankLength + PNG_CHUNK_CRC_LENGTH) !=
                        (chankLength + PNG_CHUNK_CRC_LENGTH)) {
                    // 読み飛ばしに失敗
                    break;
                }
            }
        } catch (Throwable e) {
            // Errors are logged and the value found so far is returned.
            e.printStackTrace();
            CNMLACmnLog.outStaticMethod(9, CNMLPrintLogicalPaper.class,
                    "hasAlpha", e.getLocalizedMessage());
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    CNMLACmnLog
                            .outStaticMethod(9, CNMLPrintLogicalPaper.class,
                                    "hasAlpha", e.getLocalizedMessage());
                }
            }
        }
        return alpha;
    }

    /**
     * アルファチャンネルを除去する
     * 事前スケーリングを適用する
     * @param srcPath 元画像パス
     * @param decryptKey 暗号化キー
     * @param scale 事前スケーリング値
     * @return ビットマップ
     */
    @Nullable
    private static Bitmap removeAlphaAndSpred(@Nullable final String srcPath, @Nullable final String decryptKey, final int scale) {
        CNMLACmnLog.outStaticMethod(3, CNMLPrintLogicalPaper.class,
                "removeAlphaAndSpred");
        Bitmap destBmp = null;
        if (srcPath != null && scale > 0) {
            Bitmap srcBmp = null;
            Bitmap outBmp = null;
            try {
                // The whole file is decoded at full size, with null options, using the decryption
                // key.
                srcBmp = CNMLUtil.decodeImage(srcPath, null, false, decryptKey);
                if (srcBmp == null) {
                    return null;
                }
                int width = srcBmp.getWidth();
                int height = srcBmp.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);

                // The source is drawn over a white bitmap of its own size, which turns transparent
                // areas white.
                outBmp = CNMLUtil.createBlankBitmap(width, height, false);
                if (outBmp != null) {
                    Canvas canvas = new Canvas(outBmp);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(srcBmp, 0, 0, null);
                }
                // The flattened bitmap is enlarged by the matrix, and the unscaled copy is
                // recycled unless the call returned the same object.
                if (scale >= 1) {
                    final Bitmap whiteBmp = outBmp;
                    outBmp = CNMLUtil.createAffineBitmap(outBmp, 0, 0, width, height, matrix, false, false);
                    if (whiteBmp != null && whiteBmp != outBmp) {
                        whiteBmp.recycle();
                    }
                }
                srcBmp.recycle();
                srcBmp = null;
                destBmp = outBmp;
                outBmp = null;
            } catch (Throwable e) {
                CNMLACmnLog.out(e);
                // On any failure the partial output is recycled and null is returned.
                if (outBmp != null) {
                    outBmp.recycle();
                }
                outBmp = null;
            }
        }
        return destBmp;
    }

    /**
     * 画像スプレット処理
     * アルファチャンネル除去も行う
     * @param spreadScale 事前スケーリング値
     * @param tempPath 出力先一時ファイルパス
     * @return 処理結果
     */
    private int spreadImage(final int spreadScale, @Nullable final String tempPath) {
        CNMLACmnLog.outObjectInfo(3,  this, "spreadImage", "spreadScale = "
                + spreadScale + ", tempPath = " + tempPath);
        int ret = 2;
        // Returns 2 when flattening fails, otherwise writeBitmap's result. The caller registers
        // the temporary file, not this method.
        if (spreadScale > 0 && tempPath != null) {
            Bitmap spreadBmp = null;
            spreadBmp = removeAlphaAndSpred(mImageFilePath, mDecryptKey, spreadScale);
            if (spreadBmp != null) {
                ret = CNMLPrintLayoutSpooler.writeBitmap(spreadBmp, tempPath);
                // The bitmap is recycled once written; the decoder then reads the file.
                spreadBmp.recycle();
                spreadBmp = null;
            }
            CNMLACmnLog.outObjectInfo(3,  this, "spreadImage", "ret = " + ret);
        }
        return ret;
    }

    /** 論理用紙印刷Spoolファイル作成処理実行
     * @return 処理結果コード
     * @see jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintLogicalPaperInterface
     * #createPrintData()
     */
    public int createPrintData() {
        CNMLACmnLog.outObjectInfo(3,  this, "createPrintData", "["
                + mLogicalIndex + "]start");
        // Earlier output is removed first, so the method can be called again on the same paper.
        clearCreatedFiles();
        int ret = 2;
        if (mDirectory == null || mImageWidth < 0 || mImageHeight < 0 || mLogicalIndex < 0) {
            CNMLACmnLog.outObjectInfo(3,  this, "createPrintData",
                    "private member error!");
            return ret;
        }
        // A garbage collection and a memory report run before the bitmap-heavy work.
        System.gc();
        ret = 0;
        CNMLPrintUtils.reportMemory();

        float scale = 0;
        int rotate = 0;
        boolean isMirror = false;
        int topMargin = 0;
        int leftMargin = 0;
        int height = 0;
        final Matrix matrix = mMatrix;
        // Without an image path, a non-zero size and a matrix, the paper becomes one blank band of
        // full paper size.
        if (mImageFilePath != null && mImageWidth != 0 && mImageHeight != 0 && matrix != null) {
            ret = 2;
            scale = CNMLPrintLayouterMatrixUtils.getScale(matrix);
            rotate = CNMLPrintLayouterMatrixUtils.getRotate(matrix);
            isMirror = CNMLPrintLayouterMatrixUtils.isMirror(matrix);
            topMargin = CNMLPrintLayouterMatrixUtils.getTopMargin(matrix, mImageWidth, mImageHeight);
            leftMargin = CNMLPrintLayouterMatrixUtils.getLeftMargin(matrix, mImageWidth, mImageHeight);
            // height is the image's drawn height on the page, used to size the single-pass strip.
            height = CNMLPrintLayouterMatrixUtils.getHeight(matrix, mImageWidth, mImageHeight);
        } else {
            CNMLACmnLog.outObjectInfo(3,  this, "createPrintData",
                    "create white logical paper!");
            ret = createWhiteSpace(mPaperWidth, mPaperHeight);
            if (ret == 0) {
                ret = createSpoolFile();
            }
            if (ret != 0) {
                clearCreatedFiles();
            }
            CNMLACmnLog.outObjectInfo(3,  this, "createPrintData",
                    "ret = " + ret);
            return ret;
        }

        CNMLACmnLog.outObjectInfo(2, this, "createPrintData",
                "fileType = " + mImageFileType
                + ", pepar = (" + mPaperWidth + ", " + mPaperHeight + ")"
                + ", image = (" + mImageWidth + ", " + mImageHeight + ")"
                + ", rotate = " + rotate + ", isMirror = " + isMirror
                + ", scale = " + scale + ", height = " + height
                + ", topMargin = " + topMargin + ", leftMargin = " + leftMargin);
        // heightCounter holds the rows emitted so far; every step below adds to it.
        final Counter heightCounter = new Counter();
        heightCounter.setCount(0);
        ret = createWhiteSpace(mPaperWidth, topMargin);
        if (ret == 0) {
            heightCounter.addCount(topMargin);
        }
        if (ret == 0) {
            ret = createPrintDataUnusedDecoder(topMargin, height, heightCounter);
            // The banded path runs only for types 100 and 102, and only when the single pass added
            // no rows. Its result replaces the single pass's error code.
            if ((mImageFileType == 100 || mImageFileType == 102) && heightCounter.getCount() == (topMargin)) {
                ret = createPrintDataUsedDecoder(scale, rotate, isMirror, leftMargin, heightCounter);
            }
        }

        if (ret == 0) {
            // The remaining rows become a bottom blank band: paper 7000, top margin 500 and image
            // 6000 leave 500. If the image rows go past the paper, the negative height makes
            // createWhiteSpace return 2.
            ret = createWhiteSpace(mPaperWidth, mPaperHeight - heightCounter.getCount());
        }
        if (ret == 0) {
            ret = createSpoolFile();
        }
        if (ret != 0) {
            // Any failure removes partial output so the paper has no spool file.
            clearCreatedFiles();
        }
        CNMLACmnLog.outObjectInfo(3,  this, "createPrintData",
                "[" + mLogicalIndex + "]ret = " + ret);
        return ret;

    }

    /** 用紙高さ取得処理実行
     * @return 用紙高さ
     * @see jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintLogicalPaperInterface
     * #getPaperHeight()
     */
    @Override
    public int getPaperHeight() {
        return mPaperHeight;
    }

    /** 用紙幅取得処理実行
     * @return 用紙幅
     * @see jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintLogicalPaperInterface
     * #getPaperWidth()
     */
    @Override
    public int getPaperWidth() {
        return mPaperWidth;
    }

    /** Spoolファイルフルパス取得処理
     * @return Spoolファイルフルパス
     * @see jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintLogicalPaperInterface
     * #getSpoolFilePath()
     */
    @Override
    @Nullable
    public String getSpoolFilePath() {
        CNMLACmnLog.outObjectInfo(3,  this, "getSpoolFilePath", mLogicalSpoolFile);
        // Null before createPrintData succeeds and after any failed run, since failures clear it.
        return mLogicalSpoolFile;
    }

    /** レイアウト情報設定
     * @param imageFilePath モバイル端末内画像ファイルフルパス
     * @param imageWidth 画像幅
     * @param imageHeight 画像高さ
     * @param fileType 画像ファイル種類
     * @param matrix 変換マトリクス
     * @param decryptKey 暗号化キー
     * @param resolution 解像度
     */
    public void setLayoutInfo(@Nullable final String imageFilePath, final int imageWidth,
            final int imageHeight, final int fileType, @Nullable final Matrix matrix,
                              @Nullable final String decryptKey, final String resolution) {
        // Only stores the layout for the next createPrintData call; nothing is rendered here.
        mImageFilePath = imageFilePath;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mImageFileType = fileType;
        mMatrix = matrix;
        mDecryptKey = decryptKey;
        // resolution must not be null. At 600dpi the date text size and both stroke widths are
        // doubled; slash padding is not.
        if(resolution.equals("600dpi")){
            mDateTextSize *= 2;
            mOuterStrokeSize *= 2;
            mInnerStrokeSize *= 2;
        }
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("[").append(mLogicalIndex).append("]")
                .append(": mImageFilePath = ").append(mImageFilePath)
                .append(", mImageWidth = ").append(mImageWidth)
                .append(", mImageHeight = ").append(mImageHeight)
                .append(", mImageFileType = ").append(mImageFileType)
                .append(", mMatrix = ").append(mMatrix);
        CNMLACmnLog.outObjectInfo(3,  this, "setLayoutInfo", logInfo.toString());
    }

    /**
     * デコード
     * @param srcPath モバイル端末内ファイルパス
     * @param decryptKey 暗号化キー
     * @param reqShortLength 出力ビットマップの短い方の長さ
     * @param reqLongLength 出力ビットマップの長い方の長さ
     * @return ビットマップ
     */
    @Nullable
    private static Bitmap decode(@Nullable final String srcPath, @Nullable final String decryptKey,
            final int reqShortLength, final int reqLongLength){
        CNMLACmnLog.outStaticMethod(2, CNMLPrintLogicalPaper.class,
                "decode", "imagePath = " + srcPath + ", needShortSize = " + reqShortLength
                        + ", needLongSize = " + reqLongLength);
        Bitmap bmp = null;
        if (srcPath != null && reqShortLength > 0 && reqLongLength > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the bounds, so outWidth and outHeight are known before any
            // pixels are allocated.
            options.inJustDecodeBounds = true;
            CNMLUtil.decodeImage(srcPath, options, false, decryptKey);
            int inSampleSize = 0;

            int outWidth = options.outWidth;
            int outHeight = options.outHeight;

            // For a landscape image, the long requested length goes with the width and the short
            // one with the height, and the reverse for a portrait one, so subsampling compares
            // like sides.
            if (outWidth > outHeight) {
                inSampleSize = CNMLUtil.calcInSampleSize(outWidth, outHeight, reqLongLength, reqShortLength);
            } else {
                inSampleSize = CNMLUtil.calcInSampleSize(outWidth, outHeight, reqShortLength, reqLongLength);
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            // The second pass decodes pixels with the chosen sample size in ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try {
                bmp = CNMLUtil.decodeImage(srcPath, options, false, decryptKey);
                if (bmp == null) {
                    CNMLACmnLog.outStaticInfo(2, CNMLPrintLogicalPaper.class,
                            "decode", "decodeFile() is null");
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError propagates; other failures are logged and return null.
                throw e;
            } catch (Throwable e) {
                CNMLACmnLog.out(e);
            }
        }
        if (bmp == null) {
            CNMLACmnLog.outStaticMethod(9, CNMLPrintLogicalPaper.class,
                    "decode", "bmp is null");
        }
        return bmp;
    }

    /** CNMLPrintLogicalPaperカウンタ
     */
    public class Counter {
        /**
         * Counter is an inner class, so it is created through a paper instance, as createPrintData
         * does, and it lives for a single run.
         */
        private int mCount;

        /**
         * コンストラクタ
         */
        public Counter() {
            super();

            setCount(0);
        }

        /** 書き込み終了高さ追加
         * @param count 追加高さ
         */
        public void addCount(final int count) {
            // Adds without range checks; a negative count subtracts.
            mCount += count;
        }

        /** 書き込み終了高さ取得
         * @return 書き込み終了高さ
         */
        public int getCount() {
            return mCount;
        }

        /** 書き込み終了高さセット
         * @param count 書き込み終了高さ
         */
        public void setCount(final int count) {
            mCount = count;
        }
    }
}
