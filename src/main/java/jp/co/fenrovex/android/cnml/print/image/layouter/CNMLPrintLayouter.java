/*
 * Lays out up to mNupRow × mNupColumn source images on one physical sheet for printing, and
 * optionally renders a scaled preview of that sheet. The constructor reads the first image's size
 * and EXIF orientation and, together with layout and plex, derives two output page descriptions
 * (full size with margins, and scaled by mThumbnailScale) and the N-up grid size. layoutToPrint
 * creates one logical paper per grid cell, computes a transform for each image and assigns it to
 * the cell it lands in, has every logical paper create print data, optionally writes the preview,
 * then writes the spool file. Files written along the way are tracked in mTemporaryFiles and all
 * deleted on any failure; layoutToThumbnail only renders the preview into a CNMLImage. Results are
 * int codes: 0 success, 2 error, 5 on OutOfMemoryError.
 */
package jp.co.fenrovex.android.cnml.print.image.layouter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.image.CNMLImage;
import jp.co.fenrovex.android.cnml.image.transform.CNMLTransformCoordinater;
import jp.co.fenrovex.android.cnml.image.transform.CNMLTransformInputPageInfo;
import jp.co.fenrovex.android.cnml.image.transform.CNMLTransformOutputPageInfo;
import jp.co.fenrovex.android.cnml.image.type.CNMLImageInfoKey;
import jp.co.fenrovex.android.cnml.print.spool.CNMLPrintLayoutSpooler;
import jp.co.fenrovex.android.cnml.print.util.CNMLPrintUtils;

/**
 * CNMLPrintLayouter.java<br>
 * <p/>
 * レイアウトクラス.
 *
 */
public class CNMLPrintLayouter implements CNMLPrintTemporayFileDeleterInterface {

    /**
     * Paths of the preview and spool files written here, plus any registered through
     * addTemporaryFile (this object is handed to each logical paper for that purpose); entries
     * accumulate across layoutToPrint calls until deleteTemporaryFiles clears them.
     */
    @NonNull
    private final ArrayList<String> mTemporaryFiles = new ArrayList<>();

    private final int mPaperWidth;

    private final int mPaperHeight;
    private final int mMargin;
    private final boolean mDuplexReverse;
    private final int mFeedDirection;
    private final float mThumbnailScale;
    @Nullable
    private final String mDirectory;
    /**
     * mNupRow counts cells across the paper width (layoutToPrint divides mPaperWidth by it) and
     * mNupColumn counts cells down the height.
     */
    private final int mNupRow;
    private final int mNupColumn;

    /**
     * Passed unchanged to every logical paper created.
     */
    private boolean mIsDate;
    /**
     * Passed to each logical paper through setLayoutInfo.
     */
    private String mResolution;
    @NonNull
    private final CNMLTransformOutputPageInfo mPrintDataOutputPageInfo;
    @NonNull
    private final CNMLTransformOutputPageInfo mThumbnailOutputPageInfo;

    /**
     * コンストラクタ.
     * <p/>
     * プリンタの出力用紙情報、Nup数、原点スプール等から描画を行う{@link CNMLPrintLogicalPaper}に受け渡すための情報を生成する.
     *
     * @param paperWidth     指定用紙（固定サイズ）の幅(px)
     * @param paperHeight    指定用紙（固定サイズ）の高さ(px)
     * @param margin         指定用紙（固定サイズ）の余白(px)
     * @param duplexReverse  指定用紙のオモテ裏サイズ反転
     * @param feedDirection  指定用紙のフィードダイレクション
     *
     * @param imageInfo      Providerから取得した画像情報
     * @param thumbnailScale プレビューのスケール
     * @param directory      作業ディレクトリ（PrintSpoolディレクトリまでのパス）
     */
    public CNMLPrintLayouter(final int paperWidth, final int paperHeight, final int margin, final boolean duplexReverse, final int feedDirection, final int layout, final int plex, @NonNull final SparseArray<Object> imageInfo, final float thumbnailScale, @Nullable final String directory, final boolean isDate, final String resolution) {
        super();
        mPaperWidth = paperWidth;
        mPaperHeight = paperHeight;
        mMargin = margin;
        mDuplexReverse = duplexReverse;
        mFeedDirection = feedDirection;
        mThumbnailScale = thumbnailScale;
        mDirectory = directory;
        mIsDate = isDate;
        mResolution = resolution;

        //ページ単位の情報を取得する
        final String path = CNMLImageInfoKey.getStringValue(imageInfo, 8, null);
        // Without a path, orientation 1 is assumed instead of reading EXIF data.
        final int orientation = path != null ? CNMLACmnUtil.getExifOrientation(path) : 1;
        final int fileWidth = CNMLImageInfoKey.getIntValue(imageInfo, 5, 0);
        final int fileHeight = CNMLImageInfoKey.getIntValue(imageInfo, 6, 0);

        // Both orientations come from the image given at construction only, so every later page
        // laid out by this instance shares the resulting page descriptions and grid.
        final int feedDirectionOrientation = CNMLTransformCoordinater.getOutputPageInfoOrientation(fileWidth, fileHeight, orientation, layout, plex);
        final int nupOrientation = CNMLTransformCoordinater.getNupOrientation(fileWidth, fileHeight, orientation);

        //印刷用出力用紙情報を作成する
        final Rect printDataOutputPaper = new Rect(0, 0, mPaperWidth, mPaperHeight);
        // The print area is the paper inset by the margin on all four sides: a 1000×1400 paper
        // with margin 50 gives (50, 50, 950, 1350).
        final Rect printDataOutputPrint = new Rect(mMargin, mMargin, mPaperWidth - mMargin, mPaperHeight - mMargin);
        mPrintDataOutputPageInfo = new CNMLTransformOutputPageInfo(printDataOutputPaper, printDataOutputPrint, mDuplexReverse, feedDirectionOrientation, layout, mFeedDirection, nupOrientation);

        //プレビュー用出力用紙情報を作成する
        final Rect thumbnailOutputPaper = new Rect(0, 0, (int) (mPaperWidth * mThumbnailScale), (int) (mPaperHeight * mThumbnailScale));
        // Each edge is scaled and truncated separately: with scale 0.25 the example above becomes
        // paper 250×350 and print area (12, 12, 237, 337).
        final Rect thumbnailOutputPrint = new Rect((int) (mMargin * mThumbnailScale), (int) (mMargin * mThumbnailScale), (int) ((mPaperWidth - mMargin) * mThumbnailScale), (int) ((mPaperHeight - mMargin) * mThumbnailScale));
        // Duplex reversal is always passed as false here, so the preview is never flipped for the
        // back side.
        mThumbnailOutputPageInfo = new CNMLTransformOutputPageInfo(thumbnailOutputPaper, thumbnailOutputPrint, false, feedDirectionOrientation, layout, mFeedDirection, nupOrientation);

        //Nupの行数・列数を取得する
        mNupRow = CNMLTransformCoordinater.getNupRow(feedDirectionOrientation, layout, mFeedDirection, nupOrientation);
        mNupColumn = CNMLTransformCoordinater.getNupColumn(feedDirectionOrientation, layout, mFeedDirection, nupOrientation);

        CNMLACmnLog.outObjectInfo(3, this, "CNMLPrintLayouter", "[new]:" + "width =" + paperWidth + ", height = " + paperHeight + ", margin = " + mMargin + ", isDuplexReverse = " + mDuplexReverse + ", feedDirection = " +
                                                                                       mFeedDirection + ", thumbnailScale = " + mThumbnailScale + ", directory = " + mDirectory + ", NupRow = " + mNupRow + ", NupColumn = " + mNupColumn + ", printDataOutputPageInfo = " +
                                                                                       mPrintDataOutputPageInfo + ", thumbnailOutputPageInfo = " + mThumbnailOutputPageInfo);
    }

    /**
     * NupRow * NupColumn 枚分のLogicalPaperを作成する.
     *
     * @param cellWidth       余白なし用紙の幅を均等配分したセルの幅
     * @param cellHeight      余白なし用紙の高さを均等配分したセルの高さ
     * @param cellAdjustWidth 端数分の幅
     * @param cellAdjustHeight 端数分の高さ
     * @param logicalPapers   logicalPaperを格納するArrayList
     * @return 処理結果
     */
    private int createLogicalPaper(final int cellWidth, final int cellHeight, final int cellAdjustWidth, final int cellAdjustHeight, @NonNull final ArrayList<CNMLPrintLogicalPaper> logicalPapers) {
        // Stays 2 when either cell size is zero or negative; in that case the list is left
        // untouched.
        int result = 2;
        if (cellWidth > 0 && cellHeight > 0) {
            logicalPapers.clear();
            //指定用紙中の各セルの論理番号
            int page = 0;

            //NupRow * NupColumn 枚のLogicalPaperを作成する
            while (page < mNupRow * mNupColumn) {
                //指定用紙のセルのサイズを取得する
                final int cellWidthCalced = CNMLPrintLayouterMatrixUtils.getRowIndex(page, mNupRow) + 1 == mNupRow ? cellWidth + cellAdjustWidth : cellWidth;
                // Only cells at the last grid index in each direction receive the remainder. For
                // example, a paper width of 1001 with mNupRow 2 gives a cellWidth of 500 and a
                // remainder of 1 in layoutToPrint. The last cell across is therefore 501 wide, and
                // the widths add up to the full 1001.
                final int cellHeightCalced = CNMLPrintLayouterMatrixUtils.getColumnIndex(page, mNupRow) + 1 == mNupColumn ? cellHeight + cellAdjustHeight : cellHeight;
                //LogicalPaperを作成する
                logicalPapers.add(new CNMLPrintLogicalPaper(cellWidthCalced, cellHeightCalced, page, mDirectory, this, mNupRow * mNupColumn, mIsDate));
                page++;
            }
            //作成されたLogicalPaperをチェック
            if (logicalPapers.size() == mNupRow * mNupColumn) {
                result = 0;
            }
            CNMLACmnLog.outObjectInfo(3, this, "createLogicalPaper", "ret = " + result);
        }
        return result;
    }


    /**
     * Matrixを作成する.
     * <p/>
     * ここでMatrixの計算を行う
     *
     * @param resourceProperties 走査するページのリソース情報
     * @param pageNumber         ページ番号
     * @param cellWidth          余白なし用紙の幅を均等配分したセルの幅
     * @param cellHeight         余白なし用紙の高さを均等配分したセルの高さ
     * @param movement          指定用紙の幅を均等配分したセルが占める物理番号指定によるずらし幅
     * @param movementHeight         指定用紙の幅を均等配分したセルが占める物理番号指定によるずらし高さ
     * @param logicalPapers      処理中のLogicalPaper
     * @param previewMatrixes    プレビュー用のマトリクス
     * @return 処理結果
     */
    private int createMatrix(@NonNull final List<SparseArray<Object>> resourceProperties, final int pageNumber, final int cellWidth, final int cellHeight, final float movement, final float movementHeight, @NonNull final ArrayList<CNMLPrintLogicalPaper> logicalPapers, @NonNull final ArrayList<Matrix> previewMatrixes) {
        int result = 2;
        // Rejects more images than cells, a paper list not built by createLogicalPaper,
        // non-positive cell sizes and a page number below 1; any of these leaves the result at 2
        // and the matrix list untouched.
        if (resourceProperties.size() <= mNupRow * mNupColumn && logicalPapers.size() == mNupRow * mNupColumn && cellHeight > 0 && cellWidth > 0 && pageNumber > 0) {
            final int providerCount = resourceProperties.size();
            result = 0;
            previewMatrixes.clear();
            //リソースプロパティから各要素を取り出す
            for (int providerIndex = 0; providerIndex < providerCount; providerIndex++) {
                //各ページの物理ページ番号
                final int pageIndex = (pageNumber - 1) * mNupRow * mNupColumn + (providerIndex + 1);

                // The pageIndex computed above is 1-based across the whole job. For pageNumber 2
                // on a 2×2 sheet, providerIndex 0 to 3 yields 5 to 8, which getTransformMatrix
                // uses to place each image.
                final SparseArray<Object> resourceProperty = resourceProperties.get(providerIndex);
                // Any failure below breaks out with 2. Logical papers and preview matrices filled
                // for earlier images stay as they are, and the caller discards them because the
                // result is non-zero.
                if (resourceProperty == null) {
                    result = 2;
                    break;
                }

                //ファイルの存在チェック
                final String path = CNMLImageInfoKey.getStringValue(resourceProperty, 8, null);
                if (path == null) {
                    result = 2;
                    break;
                }
                final File file = new File(path);
                // The path must name an existing, readable regular file before its size, type and
                // EXIF orientation are read.
                if (!file.isFile() || !file.canRead()) {
                    result = 2;
                    break;
                }

                final int providerWidth = CNMLImageInfoKey.getIntValue(resourceProperty, 5, 0);
                final int providerHeight = CNMLImageInfoKey.getIntValue(resourceProperty, 6, 0);
                final int providerType = CNMLFileUtil.binaryToFileType(path);
                final int providerOrientation = CNMLACmnUtil.getExifOrientation(path);
                final String name = CNMLImageInfoKey.getStringValue(resourceProperty, 3);
                //ジョブイメージマトリクスを取得する(pageIndex枚目のjobImageMatrix)
                final Matrix jobImageMatrix = getTransformMatrix(providerWidth, providerHeight, providerOrientation, pageIndex, false);
                // A null matrix means the stored width or height is zero or negative.
                if (jobImageMatrix == null) {
                    result = 2;
                    break;
                }

                //jobImageのmatrixを変換
                //読み込んだデータを配置する論理用紙中の何番目のセルに入るかを算出する
                final int logicalPaperIndex = CNMLPrintLayouterMatrixUtils.getLogicalIndex(
                    jobImageMatrix, providerWidth, providerHeight, cellWidth, cellHeight, mNupRow, mNupColumn);
                // The target cell is derived from where the matrix places the image, not from
                // providerIndex. An index outside the grid fails the whole page.
                if (logicalPaperIndex < 0 || logicalPaperIndex >= mNupRow * mNupColumn) {
                    result = 2;
                    break;
                }
                //jobImageのmatrixをセル分ずらす
                float jobImageMatrixShiftX = CNMLPrintLayouterMatrixUtils.getRowIndex(logicalPaperIndex, mNupRow) * -1 * movement;
                float jobImageMatrixShiftY = CNMLPrintLayouterMatrixUtils.getColumnIndex(logicalPaperIndex, mNupRow) * -1 * movementHeight;
                // This translation moves the image from whole-sheet coordinates into the cell's
                // own coordinates. With a paper width of 1001 and mNupRow 2, movement is 500.5, so
                // an image in the second cell across is shifted left by 500.5.
                jobImageMatrix.postTranslate(jobImageMatrixShiftX, jobImageMatrixShiftY);
                //ジョブイメージ用のマトリックスをLogicalPaperにセットする
                //一致する位置のLogicalPaperを探す
                final CNMLPrintLogicalPaper logicalPaper = logicalPapers.get(logicalPaperIndex);
                if (logicalPaper == null) {
                    result = 2;
                    break;
                }
                logicalPaper.setLayoutInfo(path, providerWidth, providerHeight, providerType, jobImageMatrix, name, mResolution);

                //プレビュー用のマトリクスを取得する
                final Matrix previewImageMatrix = getTransformMatrix(providerWidth, providerHeight, providerOrientation, pageIndex, true);
                // Preview matrices are not shifted, because the preview draws the whole sheet on
                // one bitmap. They are added in providerIndex order, parallel to
                // resourceProperties, which createThumbnailBitmap relies on.
                if (previewImageMatrix == null) {
                    result = 2;
                    break;
                }
                previewMatrixes.add(previewImageMatrix);
            }
            CNMLACmnLog.outObjectInfo(3, this, "createMatrix", "ret = " + result);
        }
        return result;
    }

    /**
     * プレビューイメージを作成する.
     *
     * @param resourceProperties 走査するページのリソース情報
     * @param previewMatrix      プレビュー用のマトリクス
     * @param path               保存先のパス
     * @return 処理結果
     */
    private int createThumbnail(@NonNull final List<SparseArray<Object>> resourceProperties, @NonNull final ArrayList<Matrix> previewMatrix, @NonNull final String path) {
        CNMLACmnLog.outObjectInfo(3, this, "createThumbnail", "start");
        // The initial 5 is returned only when an OutOfMemoryError skips every assignment in the
        // try block.
        int result = 5;
        // Requests a collection before allocating the preview bitmap.
        System.gc();
        CNMLPrintUtils.reportMemory();
        try {
            //プレビューイメージの作成
            final Bitmap thumbnail = createThumbnailBitmap(resourceProperties, previewMatrix);
            if (thumbnail == null) {
                result = 2;
            } else {
                //プレビューの保存
                result = CNMLPrintLayoutSpooler.writeBitmap(thumbnail, path);
                // Only a successfully written preview is recorded, so a later failure in
                // layoutToPrint deletes it.
                if (result == 0) {
                    mTemporaryFiles.add(path);
                }
                // The bitmap is recycled whether or not the write succeeded, so it must not be
                // used after this call.
                thumbnail.recycle();
            }
        } catch (OutOfMemoryError oome) {
            CNMLACmnLog.out(oome);
            // An OutOfMemoryError from createThumbnailBitmap, which rethrows it, is turned into
            // result 5 here.
            result = 5;
        }
        return result;
    }

    /**
     * プレビューイメージ用のBitmapを作成する.
     *
     * @param resourceProperties 走査するページのリソース情報
     * @param previewMatrix      プレビュー用のマトリクス
     * @return プレビュー用のBitmap（生成に失敗した場合null）
     */
    @Nullable
    private Bitmap createThumbnailBitmap(@NonNull final List<SparseArray<Object>> resourceProperties, @NonNull final ArrayList<Matrix> previewMatrix) {
        CNMLACmnLog.outObjectInfo(3, this, "createThumbnailBitmap", "start");
        Bitmap thumbnail = null;
        // The two lists are read pairwise by index, so a length mismatch returns null before
        // anything is allocated.
        if (resourceProperties.size() != previewMatrix.size()) {
            return thumbnail;
        }
        int ret = 5;
        // Same truncated size as the preview paper rectangle built in the constructor, so preview
        // matrices map onto this bitmap.
        final int width = (int) (mPaperWidth * mThumbnailScale);
        final int height = (int) (mPaperHeight * mThumbnailScale);
        try {
            thumbnail = CNMLPrintLogicalPaper.createWhiteBitmap(width, height);
            // A null bitmap leaves ret at 5, and null is returned to the caller.
            if (thumbnail != null) {
                ret = 0;
                final Canvas canvas = new Canvas(thumbnail);
                //全ページをプレビュー用に展開
                final int count = resourceProperties.size();
                for (int index = 0; index < count; index++) {
                    final SparseArray<Object> resourceProperty = resourceProperties.get(index);
                    final Matrix matrix = previewMatrix.get(index);
                    if (resourceProperty == null || matrix == null) {
                        ret = 2;
                        break;
                    }
                    final int imageWidth = CNMLImageInfoKey.getIntValue(resourceProperty, 5, 0);
                    final int imageHeight = CNMLImageInfoKey.getIntValue(resourceProperty, 6, 0);
                    final String path = CNMLImageInfoKey.getStringValue(resourceProperty, 8, null);
                    final String name = CNMLImageInfoKey.getStringValue(resourceProperty, 3, null);
                    // Every image is drawn onto the same canvas with its own matrix; the first
                    // non-zero result stops drawing.
                    ret = CNMLPrintLogicalPaper.drawPage(path, name, imageWidth, imageHeight, matrix, canvas);
                    if (ret != 0) {
                        break;
                    }
                }
            }
            // A partly drawn bitmap is released and null is returned instead.
            if (ret != 0 && thumbnail != null) {
                thumbnail.recycle();
                thumbnail = null;
            }
        } catch (OutOfMemoryError oome) {
            CNMLACmnLog.out(oome);
            // Rethrown after logging; both callers catch it and report 5.
            throw oome;
        }
        CNMLACmnLog.outObjectInfo(3, this, "createThumbnailBitmap", "thumbnail = " + thumbnail);
        return thumbnail;
    }

    /**
     * Matrixを取得する.
     * <p/>
     * 画素存在範囲、画像の向きinputOrientation、ページ番号を元にMatrixを作成する.
     *
     * @param width          画像幅
     * @param length         画像高さ
     * @param orientation    exifでの画像の向き
     * @param page           ページ番号
     * @param isForThumbnail プレビュー用のマトリックス作成時true
     * @return Matrix（生成エラーの場合null）
     */
    @Nullable
    private Matrix getTransformMatrix(final int width, final int length, final int orientation, final int page, final boolean isForThumbnail) {
        Matrix matrix = null;
        // Returns null for a zero or negative width, height or page, and callers treat that as
        // error 2.
        if (width > 0 && length > 0 && page > 0) {
            //画像の矩形
            final Rect imageRect = new Rect(0, 0, width, length);

            final CNMLTransformOutputPageInfo outputPageInfo = isForThumbnail ?
                                                               mThumbnailOutputPageInfo : mPrintDataOutputPageInfo;
            // The orientation implied by the pixel dimensions is passed separately from the EXIF
            // orientation, and both feed the input page description.
            final int inputOrientation = CNMLTransformCoordinater.getInputOrientation(width, length);

            matrix = CNMLTransformCoordinater.getNUpRenderTransform(new CNMLTransformInputPageInfo(imageRect, inputOrientation, orientation, page), outputPageInfo);

            CNMLACmnLog.outObjectInfo(3, this, "getTransformMatrix", "logicalPaperNum = " + page + ", isPreview = " + isForThumbnail + ", matrix = " + matrix);
        }
        return matrix;
    }

    /**
     * No duplicate check is made; a path added twice is simply deleted twice, and the second
     * File.delete just returns false.
     */
    @Override
    public void addTemporaryFile(@NonNull final String path) {
        CNMLACmnLog.outObjectInfo(3, this, "addTemporaryFile", "[add TemporaryFile]" + path);
        mTemporaryFiles.add(path);
    }

    @Override
    public void deleteTemporaryFiles() {
        CNMLACmnLog.outObjectInfo(3, this, "deleteTemporaryFiles", "delete TemporaryFiles");
        // Delete results are ignored, and the list is cleared even if some files could not be
        // removed.
        if (!mTemporaryFiles.isEmpty()) {
            for (final String fileName : mTemporaryFiles) {
                if (fileName != null) {
                    new File(fileName).delete();
                }
            }
            mTemporaryFiles.clear();
        }
    }

    /**
     * レイアウトを行う.
     * <p/>
     * Provider毎にレイアウトを行う/
     * レイアウトされたJobImageに加え、LogicalPaperの生成も行う.
     *
     * @param resourceProperties 印刷するイメージの情報(PrinterからUrlを切り出す)
     * @param pageNumber         物理ページ番号
     * @param filePath           生成したバイナリの保存ファイルパス
     * @return 生成結果
     */
    public int layoutToPrint(@NonNull final List<SparseArray<Object>> resourceProperties, final int pageNumber, @NonNull final String filePath, final boolean isPreviewCreate) {
        // The PDF-convert flag defaults to false, so the argument checks in the full overload
        // always apply.
        return layoutToPrint(resourceProperties, pageNumber, filePath, isPreviewCreate, false);
    }

    /**
     * プレビューイメージを作成する.
     *
     * @param resourceProperties 印刷するイメージの情報(PrinterからUrlを切り出す)
     * @param output             出力先
     * @return 生成結果
     */
    public int layoutToThumbnail(@NonNull final List<SparseArray<Object>> resourceProperties, @NonNull final CNMLImage output) {
        CNMLACmnLog.outObjectInfo(3, this, "layoutToThumbnail", "[layout to PreviewImage]");
        //private member error check
        if (mNupRow <= 0 || mNupColumn <= 0 || mPaperWidth <= 0 || mPaperHeight <= 0 || mThumbnailScale <= 0.0f) {
            CNMLACmnLog.outObjectInfo(3, this, "layoutToThumbnail", "private member error!");
            return 2;
        }
        //argument check
        if (resourceProperties.size() > mNupRow * mNupColumn) {
            CNMLACmnLog.outObjectInfo(3, this, "layoutToThumbnail", "argument error!");
            return 2;
        }
        System.gc();
        CNMLPrintUtils.reportMemory();
        int result;
        //プレビュー用のマトリクスを取得する
        final ArrayList<Matrix> previewMatrixes = new ArrayList<>();
        result = 0;
        final int fileCount = resourceProperties.size();
        for (int index = 0; index < fileCount; index++) {
            //1ページ分のリソースプロパティを取得する
            final int pageIndex = index + 1;
            // Here pageIndex counts from 1 within this call only. Unlike createMatrix, it is not
            // offset by a physical page number.
            final SparseArray<Object> resourceProperty = resourceProperties.get(index);
            if (resourceProperty == null) {
                result = 2;
                break;
            }

            //ファイルの存在チェック
            final String path = CNMLImageInfoKey.getStringValue(resourceProperty, 8, null);
            if (path == null) {
                result = 2;
                break;
            }
            final File file = new File(path);
            if (!file.isFile() || !file.canRead()) {
                result = 2;
                break;
            }

            //プレビュー用のマトリクスを取得する
            final int providerWidth = CNMLImageInfoKey.getIntValue(resourceProperty, 5, 0);
            final int providerHeight = CNMLImageInfoKey.getIntValue(resourceProperty, 6, 0);
            final int providerOrientation = CNMLACmnUtil.getExifOrientation(path);

            // Only preview matrices are built; no logical papers or print data are created on this
            // path.
            final Matrix matrix = getTransformMatrix(providerWidth, providerHeight, providerOrientation, pageIndex, true);
            if (matrix == null) {
                result = 2;
                break;
            }
            previewMatrixes.add(matrix);
        }

        if (result == 0) {
            try {
                final Bitmap bitmap = createThumbnailBitmap(resourceProperties, previewMatrixes);
                if (bitmap == null) {
                    result = 2;
                } else {
                    // The bitmap is handed to output and is not recycled here.
                    output.setData(bitmap);
                }
            } catch (OutOfMemoryError oome) {
                CNMLACmnLog.out(oome);
                // Reached when createThumbnailBitmap rethrows OutOfMemoryError.
                result = 5;
            }
        }
        CNMLACmnLog.outObjectInfo(3, this, "layoutToThumbnail", "ret = " + result);
        return result;
    }

    /**
     * レイアウトを行う.
     * <p/>
     * Provider毎にレイアウトを行う/
     * レイアウトされたJobImageに加え、LogicalPaperの生成も行う.
     *
     * @param resourceProperties 印刷するイメージの情報(PrinterからUrlを切り出す)
     * @param pageNumber         物理ページ番号
     * @param filePath           生成したバイナリの保存ファイルパス
     * @return 生成結果
     */
    public int layoutToPrint(@NonNull final List<SparseArray<Object>> resourceProperties, final int pageNumber, @NonNull final String filePath, final boolean isPreviewCreate, final boolean isPDFConvert) {
        CNMLACmnLog.outObjectInfo(3, this, "layoutToPrint", "[layout to PrintImage](" + pageNumber + ")");
        final String directory = mDirectory;

        //private member error check
        if (mNupRow <= 0 || mNupColumn <= 0 || mThumbnailScale <= 0.0f || mPaperWidth <= 0 || mPaperHeight <= 0 || directory == null) {
            // Every failure path deletes all tracked files. That includes spool and preview files
            // from earlier successful calls on this instance.
            deleteTemporaryFiles();
            CNMLACmnLog.outObjectInfo(3, this, "layoutToPrint", "private member error!");
            return 2;
        }

        //argument check
        if (!isPDFConvert) {
            // With isPDFConvert set, these checks are skipped. An empty list with a positive
            // pageNumber then passes through createMatrix with no image set on any logical paper.
            // createMatrix still returns 2 for pageNumber ≤ 0 or too many entries.
            if (resourceProperties.size() <= 0 || resourceProperties.size() > mNupRow * mNupColumn || pageNumber <= 0) {
                deleteTemporaryFiles();
                CNMLACmnLog.outObjectInfo(3, this, "layoutToPrint", "argument error!");
                return 2;
            }
        }

        //指定用紙中の各セルのサイズを取得する
        final ArrayList<CNMLPrintLogicalPaper> logicalPapers = new ArrayList<>();
        // Integer division leaves a remainder that the last cells absorb. A 1001×1400 paper on a
        // 2×2 grid gives cells of 500×700 with remainders of 1 and 0.
        final int cellWidth = mPaperWidth / mNupRow;
        final int cellHeight = mPaperHeight / mNupColumn;
        final int cellAdjustWidth = mPaperWidth - mNupRow * cellWidth;
        final int cellAdjustHeight = mPaperHeight - mNupColumn * cellHeight;

        int result;
        //結果用変数の初期化
        result = createLogicalPaper(cellWidth, cellHeight, cellAdjustWidth, cellAdjustHeight, logicalPapers);

        //プリントデータ用のマトリクスを作成する
        final ArrayList<Matrix> previewMatrixes;
        if (result == 0) {
            previewMatrixes = new ArrayList<>();
            // The shift uses the exact float share of the paper, 500.5 for the example above,
            // while cell sizes stay truncated integers.
            final float movement = (float)mPaperWidth / mNupRow;
            final float movementHeight = (float)mPaperHeight / mNupColumn;
            result = createMatrix(resourceProperties, pageNumber, cellWidth, cellHeight, movement, movementHeight, logicalPapers, previewMatrixes);
        } else {
            // The list is null only when the result is already non-zero, so createThumbnail never
            // receives null.
            previewMatrixes = null;
        }

        if (result == 0) {
            // Every logical paper must produce its print data; the first failure stops the loop
            // and its code is returned.
            for (final CNMLPrintLogicalPaper logicalPaper : logicalPapers) {
                result = logicalPaper.createPrintData();
                if (result != 0) {
                    break;
                }
            }
        }
        // The preview path is looked up even when no preview is requested; it is then replaced by
        // "none" for the spool file.
        String path = CNMLPrintLayoutSpooler.getWriteFilePath(directory, "thumbnail", null, 0, 0);
        if (result == 0) {
            if (isPreviewCreate) {
                if (path != null) {
                    result = createThumbnail(resourceProperties, previewMatrixes, path);
                } else {
                    result = 2;
                }
            } else {
                path = "none";
            }
        }
        if (result == 0) {
            // The spool file receives a copy of the paper list, the preview path or "none", the
            // paper size and the grid.
            result = CNMLPrintLayoutSpooler.writePrintSpoolFile(new ArrayList<>(logicalPapers), path, mPaperWidth, mPaperHeight, mNupRow, mNupColumn, filePath);
            if (result == 0) {
                // The spool file is tracked as well, so a failure on a later call, or an explicit
                // deleteTemporaryFiles, removes it.
                mTemporaryFiles.add(filePath);
            }
        }
        if (result != 0) {
            deleteTemporaryFiles();
        }
        CNMLACmnLog.outObjectInfo(3, this, "layoutToPrint", "[physicalNum:" + pageNumber + "]ret = " + result);
        return result;
    }
}
