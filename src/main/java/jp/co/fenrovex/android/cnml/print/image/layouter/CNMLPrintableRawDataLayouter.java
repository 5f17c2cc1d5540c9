/*
 * Turns print settings into an N-up layout for raw image data and maps each page of a document to
 * a cell on a sheet. The constructor reads paper size, margin, N-up count, orientation, duplex
 * mode and page range, asks CNMLTransformCoordinater for a render matrix per cell, and stores each
 * cell's image size and margins keyed by logical cell index. The private index helpers turn a
 * zero-based file index into a sheet, a cell on that sheet and an output position, mirroring the
 * cell order on back sides when long-edge duplex uses reverse rotation.
 * createPrintableRawDataDocument and getRawDataLayoutItem read these tables; all layout state is
 * final and fixed by the constructor.
 */
package jp.co.fenrovex.android.cnml.print.image.layouter;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.image.CNMLImageInfoCreator;
import jp.co.fenrovex.android.cnml.image.transform.CNMLTransformCoordinater;
import jp.co.fenrovex.android.cnml.image.transform.CNMLTransformInputPageInfo;
import jp.co.fenrovex.android.cnml.image.transform.CNMLTransformOutputPageInfo;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintableDocumentInterface;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingNumberUpType;
import jp.co.fenrovex.android.cnml.print.util.CNMLPrintLayoutInfo;
import jp.co.fenrovex.android.cnml.print.util.CNMLPrintUtils;

public class CNMLPrintableRawDataLayouter {

    /**
     * N-up counts whose grid is not square (2UP, 6UP, 8UP), so the way the cells run depends on
     * the document orientation; getPrintableArea divides 4UP and 9UP equally on both axes.
     */
    private static final ArrayList<Integer> NUP_DEPENDING_ON_ORIENTATION = new ArrayList<Integer>();

    static
    {
        NUP_DEPENDING_ON_ORIENTATION.add(CNMLPrintSettingNumberUpType.toInt("2UP"));
        NUP_DEPENDING_ON_ORIENTATION.add(CNMLPrintSettingNumberUpType.toInt("6UP"));
        NUP_DEPENDING_ON_ORIENTATION.add(CNMLPrintSettingNumberUpType.toInt("8UP"));
    }

    /**
     * Maps a cell's position in input order (zero-based) to the logical cell it is drawn into;
     * getLayoutedLogicalIndex falls back to the position itself when a key is missing.
     */
    @NonNull
    private final SparseIntArray mLayoutedLogicalIndexTable = new SparseIntArray();

    private final int mPaperWidth;

    private final int mPaperHeight;

    /**
     * Image width per logical cell index; mHeights and the four margin tables use the same keys
     * and are filled together in the constructor, so a key present in one is present in all.
     */
    @NonNull
    private final SparseIntArray mWidths = new SparseIntArray();

    @NonNull
    private final SparseIntArray mHeights = new SparseIntArray();

    /**
     * True only when duplex is long-edge and the layout info asks for reverse rotation; isReverse
     * combines it with the sheet parity.
     */
    private final boolean mIsReversRotation;

    @NonNull
    private final SparseIntArray mLeftMargins = new SparseIntArray();

    @NonNull
    private final SparseIntArray mTopMargins = new SparseIntArray();

    @NonNull
    private final SparseIntArray mRightMargins = new SparseIntArray();

    @NonNull
    private final SparseIntArray mBottomMargins = new SparseIntArray();

    /**
     * Cells across the paper width, since the constructor divides paperWidth by it; mNupColumn
     * divides paperHeight, and their product is the N-up count used by every index helper.
     */
    private final int mNupRow;

    private final int mNupColumn;

    /**
     * Duplex value as read from the setting; only "DuplexLongEdge" changes behaviour, in
     * isObverse.
     */
    @Nullable
    private final String mDuplex;

    /**
     * One-based page range bounds; both stay 0 when no print setting is given.
     */
    private final int mPrintRangeTo;

    private final int mPrintRangeFrom;

    /**
     * Page number with the image size of the cell it is laid into, as returned by
     * getRawDataLayoutItem.
     */
    public static class RawDataLayoutItem {

        private final int mNumber;

        private final int mWidth;

        private final int mHeight;

        public int getNumber() {
            return this.mNumber;
        }

        public int getWidth() {
            return this.mWidth;
        }

        public int getHeight() {
            return this.mHeight;
        }

        public RawDataLayoutItem(int number, int width, int height, int reserved) {
            this(number, width, height);
        }

        private RawDataLayoutItem(int number, int width, int height) {

            this.mNumber = number;
            this.mWidth = width;
            this.mHeight = height;
        }
    }

    /**
     * Margins of one cell's image inside its cell, plus the sheet size and grid, handed to
     * CNMLImageInfoCreator with each page's image info.
     */
    public static class SpoolInfoOptionItem {

        private final int mLeftMargin;

        private final int mTopMargin;

        private final int mRightMargin;

        private final int mBottomMargin;

        private final int mPaperWidth;

        private final int mPaperHeight;

        private final int mNupRow;

        private final int mNupColumn;

        @Nullable
        private final String mPreviewPath;

        public int getLeftMargin() {
            return this.mLeftMargin;
        }

        public int getTopMargin() {
            return this.mTopMargin;
        }

        public int getRightMargin() {
            return this.mRightMargin;
        }

        public int getBottomMargin() {
            return this.mBottomMargin;
        }

        public int getPaperWidth() {
            return this.mPaperWidth;
        }

        public int getPaperHeight() {
            return this.mPaperHeight;
        }

        public int getNupRow() {
            return this.mNupRow;
        }

        public int getNupColumn() {
            return this.mNupColumn;
        }

        @Nullable
        public String getPreviewPath() {
            return this.mPreviewPath;
        }

        /**
         * The public constructor always sets the preview path to "none".
         */
        public SpoolInfoOptionItem(int leftMargin, int topMargin, int rightMargin, int bottomMargin, int paperWidth, int paperHeight, int nupRow, int nupColumn) {
            this(leftMargin, topMargin, rightMargin, bottomMargin, paperWidth, paperHeight, nupRow, nupColumn, "none");
        }

        private SpoolInfoOptionItem(int leftMargin, int topMargin, int rightMargin, int bottomMargin, int paperWidth, int paperHeight, int nupRow, int nupColumn, @Nullable String previewPath) {

            this.mLeftMargin = leftMargin;
            this.mTopMargin = topMargin;
            this.mRightMargin = rightMargin;
            this.mBottomMargin = bottomMargin;
            this.mPaperWidth = paperWidth;
            this.mPaperHeight = paperHeight;
            this.mNupRow = nupRow;
            this.mNupColumn = nupColumn;
            this.mPreviewPath = previewPath;
        }
    }

    /**
     * Defaults to a portrait image, which decides how getPrintableArea orients each cell's size.
     */
    public CNMLPrintableRawDataLayouter(@Nullable CNMLPrintSetting printSetting) {
        this(printSetting, true);
    }

    public CNMLPrintableRawDataLayouter(@Nullable CNMLPrintSetting printSetting, boolean isPortrait) {
        super();
        String duplex = null;
        String pageOrientation = null;
        int printRangeFrom = 0;
        int printRangeTo = 0;
        int paperWidth = 0;
        int paperHeight = 0;
        int margin = 0;
        int feedDir = 0;
        boolean isReverseRotation = false;
        int nupRow;
        int nupColumn;
        int imageWidth;
        int imageHeight;
        boolean isExchangeNupRowColumn;
        int documentOrientation;
        int paperOrientation;
        CNMLTransformOutputPageInfo outputPageInfo;
        CNMLTransformOutputPageInfo exchangedOutputPageInfo;
        CNMLTransformInputPageInfo inputPageInfo;
        Matrix matrix;
        int width;
        int height;
        int leftMargin;
        int topMargin;
        int rightMargin;
        int bottomMargin;
        int logicalIndex;
        Matrix exchangedMatrix;
        int exchangedPageInputLogicalIndex;

        CNMLACmnLog.outObjectInfo(0, this, "CNMLPrintableRawDataLayouter", "isPortrait = " + isPortrait);
        // Without a setting the count stays 1UP and the paper size stays 0, which leads to the 1x1
        // fallback below.
        int numberUpInDocument = CNMLPrintSettingNumberUpType.toInt("1UP");
        if (printSetting != null) {
            numberUpInDocument = CNMLPrintSettingNumberUpType.toInt(printSetting.getValue("NumberUpInDocument"));
            duplex = printSetting.getValue("Duplex");
            pageOrientation = printSetting.getValue("PageOrientation");
            printRangeFrom = CNMLJCmnUtil.stringToInt(printSetting.getValue("PrintRangeFrom"), 0);
            printRangeTo = CNMLJCmnUtil.stringToInt(printSetting.getValue("PrintRangeTo"), 0);
            CNMLPrintLayoutInfo.Item printLayoutInfoItem = CNMLPrintUtils.getPrintLayoutInfoItem(printSetting);
            if (printLayoutInfoItem != null) {
                margin = printLayoutInfoItem.getMargin();
                paperWidth = printLayoutInfoItem.getRenderingSizeWidth();
                paperHeight = printLayoutInfoItem.getRenderingSizeHeight();
                // Reverse rotation is only taken from the layout info for long-edge duplex; for
                // any other duplex value it stays false.
                if ("DuplexLongEdge".equals(duplex)) {
                    isReverseRotation = printLayoutInfoItem.isReversRotation();
                }
                feedDir = printLayoutInfoItem.getFeedDir();
            }
        }
        // Size of the image area inside one cell. For example, Portrait 4UP on 2480x3508 with
        // margin 50 gives (2480-150)/2 = 1165 by (3508-150)/2 = 1679.
        Pair<Integer, Integer> printableArea = getPrintableArea(paperWidth, paperHeight, margin, numberUpInDocument, pageOrientation, isPortrait);
        imageWidth = printableArea.first;
        imageHeight = printableArea.second;
        // With no usable size the grid is 1x1 and no per-cell data is stored, so later lookups
        // return 0 for every size and margin and logical index 0 for every page.
        if ((paperWidth <= 0) || (paperHeight <= 0) || (imageWidth <= 0) || (imageHeight <= 0)) {
            nupRow = 1;
            nupColumn = 1;
        } else {
            // documentOrientation is -1 when the orientation is missing or any other string.
            if ("Portrait".equals(pageOrientation)) {
                documentOrientation = 0;
            } else if ("Landscape".equals(pageOrientation)) {
                documentOrientation = 1;
            } else {
                documentOrientation = -1;
            }
            // Landscape layouts whose cell order does not depend on the orientation are mapped through a second layout
            isExchangeNupRowColumn = (("Landscape".equals(pageOrientation)) && (numberUpInDocument > 1)) && (!(NUP_DEPENDING_ON_ORIENTATION.contains(numberUpInDocument)));
            // Only orientation-dependent counts pass the document orientation; the others pass -1
            // so that the primary grid comes out the same for portrait and landscape documents.
            if (NUP_DEPENDING_ON_ORIENTATION.contains(numberUpInDocument)) {
                paperOrientation = CNMLTransformCoordinater.getOutputPageInfoOrientation(imageWidth, imageHeight, 0, numberUpInDocument, documentOrientation);
            } else {
                paperOrientation = CNMLTransformCoordinater.getOutputPageInfoOrientation(imageWidth, imageHeight, 0, numberUpInDocument, -1);
            }
            int orientation = CNMLTransformCoordinater.getNupOrientation(imageWidth, imageHeight, 0);
            // marginRect insets the paper by the same margin on all four sides.
            Rect paperRect = new Rect(0, 0, paperWidth, paperHeight);
            Rect marginRect = new Rect(margin, margin, (paperWidth - margin), (paperHeight - margin));
            outputPageInfo = new CNMLTransformOutputPageInfo(paperRect, marginRect, isReverseRotation, paperOrientation, numberUpInDocument, feedDir, orientation);
            if (isExchangeNupRowColumn) {
                int exchangedPaperOrientation = CNMLTransformCoordinater.getOutputPageInfoOrientation(imageWidth, imageHeight, 0, numberUpInDocument, documentOrientation);
                exchangedOutputPageInfo = new CNMLTransformOutputPageInfo(paperRect, marginRect, isReverseRotation, exchangedPaperOrientation, numberUpInDocument, feedDir, orientation);
            } else {
                exchangedOutputPageInfo = null;
            }
            // Cell size uses integer division. For example, paperWidth 4961 with nupRow 2 gives
            // rawDataWidth 2480 and remainderWidth 1; a zero row or column count yields 0 instead
            // of dividing by zero.
            nupRow = CNMLTransformCoordinater.getNupRow(paperOrientation, numberUpInDocument, feedDir, orientation);
            nupColumn = CNMLTransformCoordinater.getNupColumn(paperOrientation, numberUpInDocument, feedDir, orientation);
            int rawDataWidth = (nupRow != 0) ? (paperWidth / nupRow) : 0;
            int remainderWidth = (nupRow != 0) ? (paperWidth % nupRow) : 0;
            int rawDataHeight = (nupColumn != 0) ? (paperHeight / nupColumn) : 0;
            int remainderHeight = (nupColumn != 0) ? (paperHeight % nupColumn) : 0;

            for (int i = 0; i < (nupRow * nupColumn); i++) {
                // The fourth argument is the one-based page number i + 1, so the coordinator
                // places page i into its cell for this sheet layout.
                inputPageInfo = new CNMLTransformInputPageInfo(new Rect(0, 0, imageWidth, imageHeight), CNMLTransformCoordinater.getInputOrientation(imageWidth, imageHeight), 0, i + 1);
                exchangedPageInputLogicalIndex = -1;
                matrix = CNMLTransformCoordinater.getNUpRenderTransform(inputPageInfo, outputPageInfo);
                if (matrix != null) {
                    // The logical cell index is derived from where the matrix puts the image
                    // inside the rawDataWidth by rawDataHeight grid.
                    logicalIndex = CNMLPrintLayouterMatrixUtils.getLogicalIndex(matrix, imageWidth, imageHeight, rawDataWidth, rawDataHeight, nupRow, nupColumn);
                    if (isExchangeNupRowColumn) {
                        // The exchanged layout is consulted only for the page-to-cell table; sizes
                        // and margins below still come from the primary matrix.
                        exchangedMatrix = CNMLTransformCoordinater.getNUpRenderTransform(inputPageInfo, exchangedOutputPageInfo);
                        if (exchangedMatrix != null) {
                            exchangedPageInputLogicalIndex = CNMLPrintLayouterMatrixUtils.getLogicalIndex(exchangedMatrix, imageWidth, imageHeight, rawDataWidth, rawDataHeight, nupRow, nupColumn);
                        }
                    }
                    // Move the cell to the origin so that the sizes and margins are measured within one cell
                    matrix.postTranslate((CNMLPrintLayouterMatrixUtils.getRowIndex(logicalIndex, nupRow) * -1) * ((float) paperWidth / (float) nupRow),  (CNMLPrintLayouterMatrixUtils.getColumnIndex(logicalIndex, nupRow) * -1) * ((float) paperHeight / (float) nupColumn));
                    width = CNMLPrintLayouterMatrixUtils.getWidth(matrix, imageWidth, imageHeight);
                    height = CNMLPrintLayouterMatrixUtils.getHeight(matrix, imageWidth, imageHeight);
                    leftMargin = CNMLPrintLayouterMatrixUtils.getLeftMargin(matrix, imageWidth, imageHeight);
                    topMargin = CNMLPrintLayouterMatrixUtils.getTopMargin(matrix, imageWidth, imageHeight);
                    // The right and bottom margins take whatever the cell has left: with
                    // rawDataWidth 2480, leftMargin 100 and width 2200 the right margin is 180.
                    rightMargin = (rawDataWidth - leftMargin) - width;
                    bottomMargin = (rawDataHeight - topMargin) - height;
                } else {
                    // A null matrix yields -1, so the check below skips storing anything for this
                    // cell.
                    logicalIndex = -1;
                    width = 0;
                    height = 0;
                    leftMargin = 0;
                    topMargin = 0;
                    rightMargin = 0;
                    bottomMargin = 0;
                }
                if (logicalIndex >= 0) {
                    this.mWidths.append(logicalIndex, width);
                    this.mHeights.append(logicalIndex, height);
                    this.mLeftMargins.append(logicalIndex, leftMargin);
                    this.mTopMargins.append(logicalIndex, topMargin);
                    this.mRightMargins.append(logicalIndex, rightMargin);
                    this.mBottomMargins.append(logicalIndex, bottomMargin);
                    // The table maps this position to the exchanged layout's cell, while the size
                    // tables stay keyed by the primary layout's index.
                    if ((isExchangeNupRowColumn) && (exchangedPageInputLogicalIndex >= 0)) {
                        this.mLayoutedLogicalIndexTable.append(i, exchangedPageInputLogicalIndex);
                    } else {
                        this.mLayoutedLogicalIndexTable.append(i, logicalIndex);
                    }
                    CNMLACmnLog.outObjectInfo(0, this, "CNMLPrintableRawDataLayouter", "layoutedLogicalIndex = " + logicalIndex + ", exchangedLayoutedLogicalIndex = " + exchangedPageInputLogicalIndex + ", width = " + width + ", height = " + height + ", leftMargin = " + leftMargin + ", topMargin = " + topMargin + ", rightMargin = " + rightMargin + ", bottomMargin = " + bottomMargin);
                }
            }
            // The last row and column take the pixels left over by the integer division
            for (int j = 0; j < (nupRow * nupColumn); j += 1) {
                boolean isRightMarginLogicalIndex;
                // Cells in the last row index get remainderWidth added to their right margin, and
                // cells in the last column index get remainderHeight added to their bottom margin;
                // append on an existing key replaces the value, and a key never filled counts as
                // 0.
                int rowIndex = CNMLPrintLayouterMatrixUtils.getRowIndex(j, nupRow);
                int columnIndex = CNMLPrintLayouterMatrixUtils.getColumnIndex(j, nupRow);
                isRightMarginLogicalIndex = rowIndex == (nupRow - 1);
                if (isRightMarginLogicalIndex) {
                    this.mRightMargins.append(j, getLogicalValue(this.mRightMargins, j) + remainderWidth);
                }
                isRightMarginLogicalIndex = columnIndex == (nupColumn - 1);
                if (isRightMarginLogicalIndex) {
                    this.mBottomMargins.append(j, getLogicalValue(this.mBottomMargins, j) + remainderHeight);
                }
            }
        }
        // Assigned after both branches so the fallback path also leaves the grid at 1x1.
        this.mPaperWidth = paperWidth;
        this.mPaperHeight = paperHeight;
        this.mIsReversRotation = isReverseRotation;
        this.mNupRow = nupRow;
        this.mNupColumn = nupColumn;
        this.mDuplex = duplex;
        this.mPrintRangeTo = printRangeTo;
        this.mPrintRangeFrom = printRangeFrom;
        CNMLACmnLog.outObjectInfo(0, this, "CNMLPrintableRawDataLayouter", "paperWidth = " + this.mPaperWidth + ", paperHeight = " + this.mPaperHeight + ", imageWidth = " + imageWidth + ", imageHeight = " + imageHeight + ", isReversRotation = " + this.mIsReversRotation + ", nupRow = " + this.mNupRow + ", nupColumn = " + this.mNupColumn + ", duplex = " + this.mDuplex + ", printRangeTo = " + this.mPrintRangeTo + ", printRangeFrom = " + this.mPrintRangeFrom);
    }

    /**
     * pageNumber is one-based and becomes a zero-based file index; pages outside
     * mPrintRangeFrom..mPrintRangeTo yield null.
     */
    @Nullable
    public RawDataLayoutItem getRawDataLayoutItem(int pageNumber) {
        int logicalIndex;

        if ((canRawDataPrint()) && (pageNumber >= this.mPrintRangeFrom) && (pageNumber <= this.mPrintRangeTo)) {
            logicalIndex = getLayoutedLogicalIndex(pageNumber - 1);
            RawDataLayoutItem layoutItem = new RawDataLayoutItem(pageNumber, getLogicalValue(this.mWidths, logicalIndex), getLogicalValue(this.mHeights, logicalIndex), 0);
            return layoutItem;
        }
        return null;
    }

    @Nullable
    public CNMLPrintableDocumentInterface createPrintableRawDataDocument(@Nullable List<String> pathList, @Nullable final String documentName) {
        if (pathList == null) {
            return null;
        }
        if (!(canRawDataPrint())) {
            return null;
        }
        final int pathCount = pathList.size();
        int imageInfoCount = pathCount;
        final int nup = getNup();
        // Pad the count so that the pages fill whole sheets
        if (nup > 1) {
            // Only pages from the range start on are counted, so pages before it are not padded.
            // Example: nup 4, mPrintRangeFrom 3 and 5 paths: (5-2)%4 = 3, so the count grows to 6,
            // where (6-2)%4 = 0.
            while (((imageInfoCount - (this.mPrintRangeFrom - 1)) % nup) != 0) {
                imageInfoCount += 1;

            }
        }
        SparseArray<SparseArray<Object>> infoArray = new SparseArray<SparseArray<Object>>();
        for (int i = 0; i < imageInfoCount; i += 1) {

            int layoutedIndex = getLayoutedIndex(i);
            int layoutedLogicalIndex = getLayoutedLogicalIndex(i);
            boolean isReverse = isReverse(i);
            // Padding entries past the end of the list get a null path.
            String path = i < pathCount ? pathList.get(i) : null;
            // The logical cell index is passed one-based; the size and margins come from that
            // cell's tables.
            SparseArray<Object> info = CNMLImageInfoCreator.createImageInfo(path,
                    layoutedLogicalIndex + 1,
                    getLogicalValue(mWidths, layoutedLogicalIndex),
                    getLogicalValue(mHeights, layoutedLogicalIndex),
                    isReverse ? 601 : 600,
                    new SpoolInfoOptionItem(
                            getLogicalValue(this.mLeftMargins, layoutedLogicalIndex),
                            getLogicalValue(this.mTopMargins, layoutedLogicalIndex),
                            getLogicalValue(this.mRightMargins, layoutedLogicalIndex),
                            getLogicalValue(this.mBottomMargins, layoutedLogicalIndex),
                            CNMLPrintableRawDataLayouter.this.mPaperWidth,
                            CNMLPrintableRawDataLayouter.this.mPaperHeight,
                            CNMLPrintableRawDataLayouter.this.mNupRow,
                            CNMLPrintableRawDataLayouter.this.mNupColumn));
            // Keyed by output position, not by file index, so getFileInfo returns pages in sheet
            // order.
            infoArray.append(layoutedIndex, info);

            CNMLACmnLog.outObjectInfo(0, this, "createPrintableRawDataDocument",
                    "infoArray[" + layoutedIndex + "] : layoutedLogicalIndex = " + layoutedLogicalIndex
                            + ", isReverse = " + isReverse + ", path = " + path);
        }

        // Copied into a final local so the anonymous class can return it.
        final int infoCount = imageInfoCount;
        return new CNMLPrintableDocumentInterface() {
            @Override
            public int getFileCount() {
                return infoCount;
            }

            @Nullable
            @Override
            public SparseArray<Object> getFileInfo(int i) {
                // The interface index is one-based: getFileInfo(1) returns position 0, and a
                // position with no entry returns null.
                return infoArray.get(i-1);
            }

            @Nullable
            @Override
            public String getDocumentName() {
                return documentName;
            }

            @Nullable
            @Override
            public String getPassword() {
                return null;
            }
        };
    }

    /**
     * Returns true here; both public builders check it before doing any work.
     */
    public boolean canRawDataPrint() {
        return true;
    }

    /**
     * Outside long-edge duplex every sheet counts as a front side; in long-edge duplex even paper
     * indexes are fronts, and since Java keeps the sign of %, a negative paper index such as -1
     * counts as a back.
     */
    private boolean isObverse(int fileIndex) {
        return (!"DuplexLongEdge".equals(this.mDuplex))
                || (getPaperIndex(fileIndex) % 2 == 0);
    }

    /**
     * Only back sides are reversed, and only when the layout asked for reverse rotation.
     */
    private boolean isReverse(int fileIndex) {
        return (!(isObverse(fileIndex))) && (this.mIsReversRotation);
    }

    /**
     * Output position of a file: pages before the range start and 1-up layouts keep their index.
     * Example: nup 4, range from 1, fileIndex 5 is on sheet 1 at cell 1, giving 4 + 0 + the table
     * value for cell 1 (mirrored if the sheet is a reversed back).
     */
    private int getLayoutedIndex(int fileIndex) {
        if (fileIndex < 0) {
            return fileIndex;
        }
        if (fileIndex < (this.mPrintRangeFrom - 1)) {
            return fileIndex;
        }
        int nup = getNup();
        if (nup <= 1) {
            return fileIndex;
        }
        int layoutedLogicalIndex = getLayoutedLogicalIndex(fileIndex);
        int paperIndex = getPaperIndex(fileIndex);
        return (paperIndex * nup) + (this.mPrintRangeFrom - 1) + layoutedLogicalIndex;
    }

    /**
     * Cell a file lands in on its sheet: the table lookup, mirrored on reversed sides as nup - x -
     * 1, so with nup 4 cell 0 becomes 3 and cell 3 becomes 0.
     */
    private int getLayoutedLogicalIndex(int fileIndex) {
        int nup = getNup();
        if (nup <= 1) {
            return 0;
        }
        boolean isReverse = isReverse(fileIndex);
        int logicalIndex = getLogicalIndex(fileIndex);
        int layoutedLogicalIndex = this.mLayoutedLogicalIndexTable.get(logicalIndex, logicalIndex);
        return isReverse ? (nup - layoutedLogicalIndex - 1) : layoutedLogicalIndex;
    }

    /**
     * Position of a file within its sheet, made non-negative for pages before the range. Example:
     * mPrintRangeFrom 3, nup 4, fileIndex 0 gives -2 % 4 = -2, then -2 + 4 = 2.
     */
    private int getLogicalIndex(int fileIndex) {
        int nup = getNup();
        if (nup <= 1) {
            return 0;
        }
        int index = getPrintRangeIndex(fileIndex) % nup;
        return index < 0 ? (index + nup) : index;
    }

    /**
     * A key never stored reads as 0.
     */
    private static int getLogicalValue(@Nullable SparseIntArray rawDataValues, int logicalIndex) {
        return rawDataValues != null ? rawDataValues.get(logicalIndex) : 0;
    }

    private int getNup() {
        return this.mNupRow * this.mNupColumn;
    }

    /**
     * Sheet index as a floor division, so pages before the range land on negative sheets. Example:
     * nup 4, printRangeIndex -2 gives (-2-3)/4 = -1, and -4 gives (-4-3)/4 = -1; with nup 1 each
     * page is its own sheet.
     */
    private int getPaperIndex(int fileIndex) {
        int printRangeIndex = getPrintRangeIndex(fileIndex);
        int nup = getNup();
        if (nup > 1) {
            printRangeIndex = printRangeIndex >= 0 ? (printRangeIndex / nup) : ((printRangeIndex - (nup - 1)) / nup);
        }
        return printRangeIndex;
    }

    /**
     * Zero-based offset from the first page of the range; with mPrintRangeFrom 0 it is fileIndex +
     * 1.
     */
    private int getPrintRangeIndex(int fileIndex) {
        return fileIndex - (this.mPrintRangeFrom - 1);
    }

    @NonNull
    private static Pair<Integer, Integer> getPrintableArea(int paperWidth, int paperHeight, int margin, int nUpInDocument, String pageOrientation, boolean isPortrait) {
        int width = 0;
        int height = 0;
        int tmp;
        int tmp2;
        // Swaps so that paperWidth is the short side before any formula uses it.
        if (paperWidth > paperHeight) {
            tmp2 = paperWidth;
            paperWidth = paperHeight;
            paperHeight = tmp2;
        }
        if (null != pageOrientation) {
            switch (pageOrientation) {
                case "Portrait":
                    width = paperWidth - (margin * 2);
                    height = paperHeight - (margin * 2);
                    // The isPortrait choice decides which axis is split; for 2UP on 2480x3508 with
                    // margin 50 and a portrait image, width is (2480-150)/2 = 1165 and height
                    // 3508-100 = 3408.
                    if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("2UP")) {
                        if (isPortrait) {
                            width = ((paperWidth - (margin * 3)) / 2);
                        } else {
                            height = ((paperHeight - (margin * 3)) / 2);
                        }
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("4UP")) {
                        width = (paperWidth - (margin * 3)) / 2;
                        height = (paperHeight - (margin * 3)) / 2;
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("6UP")) {
                        if (isPortrait) {
                            width = ((paperWidth - (margin * 4)) / 3);
                            height = ((paperHeight - (margin * 3)) / 2);
                        } else {
                            width = ((paperWidth - (margin * 3)) / 2);
                            height = ((paperHeight - (margin * 4)) / 3);
                        }
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("8UP")) {
                        if (isPortrait) {
                            width = ((paperWidth - (margin * 5)) / 4);
                            height = ((paperHeight - (margin * 3)) / 2);
                        } else {
                            width = ((paperWidth - (margin * 3)) / 2);
                            height = ((paperHeight - (margin * 5)) / 4);
                        }
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("9UP")) {
                        width = (paperWidth - (margin * 4)) / 3;
                        height = (paperHeight - (margin * 4)) / 3;
                    }
                    break;
                case "Landscape":
                    // Landscape takes the long side as width, so every split below uses
                    // paperHeight for width and paperWidth for height.
                    width = paperHeight - (margin * 2);
                    height = paperWidth - (margin * 2);
                    if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("2UP")) {
                        if (isPortrait) {
                            width = ((paperHeight - (margin * 3)) / 2);
                        } else {
                            height = ((paperWidth - (margin * 3)) / 2);
                        }
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("4UP")) {
                        width = (paperHeight - (margin * 3)) / 2;
                        height = (paperWidth - (margin * 3)) / 2;
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("6UP")) {
                        if (isPortrait) {
                            width = ((paperHeight - (margin * 4)) / 3);
                            height = ((paperWidth - (margin * 3)) / 2);
                        } else {
                            width = ((paperHeight - (margin * 3)) / 2);
                            height = ((paperWidth - (margin * 4)) / 3);
                        }
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("8UP")) {
                        if (isPortrait) {
                            width = ((paperHeight - (margin * 5)) / 4);
                            height = ((paperWidth - (margin * 3)) / 2);
                        } else {
                            width = ((paperHeight - (margin * 3)) / 2);
                            height = ((paperWidth - (margin * 5)) / 4);
                        }
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("9UP")) {
                        width = (paperHeight - (margin * 4)) / 3;
                        height = (paperWidth - (margin * 4)) / 3;
                    }
                    break;
                default:
                    // Any other orientation string splits 2UP, 6UP and 8UP along the long side, as
                    // Landscape does for a portrait image, while 4UP and 9UP match Portrait.
                    width = paperWidth - (margin * 2);
                    height = paperHeight - (margin * 2);
                    if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("2UP")) {
                        width = ((paperHeight - (margin * 3)) / 2);
                        height = paperWidth - (margin * 2);
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("4UP")) {
                        width = (paperWidth - (margin * 3)) / 2;
                        height = (paperHeight - (margin * 3)) / 2;
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("6UP")) {
                        width = ((paperHeight - (margin * 4)) / 3);
                        height = ((paperWidth - (margin * 3)) / 2);
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("8UP")) {
                        width = ((paperHeight - (margin * 5)) / 4);
                        height = ((paperWidth - (margin * 3)) / 2);
                    } else if (nUpInDocument == CNMLPrintSettingNumberUpType.toInt("9UP")) {
                        width = (paperWidth - (margin * 4)) / 3;
                        height = (paperHeight - (margin * 4)) / 3;
                    }
                    break;
            }
        }
        // Swaps so the result is taller than wide for a portrait image and wider than tall
        // otherwise; equal sides are never swapped.
        if (isPortrait
                ? (width > height) : (width < height)) {
            tmp = width;
            width = height;
            height = tmp;
        }
        return new Pair<>(width, height);
    }
}
