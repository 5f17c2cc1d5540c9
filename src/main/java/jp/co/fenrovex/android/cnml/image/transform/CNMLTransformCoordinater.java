package jp.co.fenrovex.android.cnml.image.transform;

import android.graphics.Matrix;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Transform Coordinater Class for Mobile Device Connection Library.<br>
 */
public class CNMLTransformCoordinater {

    /** Index of the column in the N-up info */
    private final static int COLUMN_INDEX = 1;
    /** Number of matrix values */
    public final static int MATRIX_SIZE = 9;

    /** Length of the N-up info (row, column) */
    private static final int NUP_INFO_LENGTH = 2;
    /** Index of the row in the N-up info */
    private static final int ROW_INDEX = 0;

    static {
        // The native methods below are resolved from libmprint when the class is initialized. If
        // loading fails, class initialization fails and no method here can be used.
        System.loadLibrary("mprint");
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting input orientation from the image size.<br>
     *
     * @param width  Width of image<br>
     * @param height Height of image<br>
     * @return  Orientation : Portrait/Landscape<br>
     */
    public static int getInputOrientation(final int width, final int height) {
        // Landscape only when width is strictly greater than height. For example, 1200x800 gives
        // LANDSCAPE (1), while 800x800 and non-positive sizes give PORTRAIT (0).
        int orientation = (width > height) ? CNMLTransformInputPageInfo.CNMLInputTransformOrientation.CNML_INPUT_TRANSFORM_ORIENTATION_LANDSCAPE :
                CNMLTransformInputPageInfo.CNMLInputTransformOrientation.CNML_INPUT_TRANSFORM_ORIENTATION_PORTRAIT;

        StringBuilder logInfo = new StringBuilder();
        logInfo.append("width = ").append(width).append(", height = ").append(height).
                append(", inputOrientation = ").append(orientation);
        CNMLACmnLog.outStaticMethod(2, CNMLTransformCoordinater.class,
                "getInputOrientation", logInfo.toString());

        return orientation;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for Native API call to get the N-up render matrix.<br>
     *
     * @param inputInfo  Transform rectangular coordinates information<br>
     * @param outputInfo Output information<br>
     * @return  Conversion matrix
     */
    @Nullable
    private native static float[] nativeCnmlTransformGetNUpRenderTransform(final CNMLTransformInputPageInfo inputInfo,
                                                                           final CNMLTransformOutputPageInfo outputInfo);

    /**
     * This API is used for Native API call to get the N-up orientation.<br>
     *
     * @param inputOrientation Print Orientation setting information
     * @param exifOrientation  Image Orientation setting information
     * @return  N-up orientation
     */
    private native static int nativeCnmlTransformGetNupOrientation(final int inputOrientation, final int exifOrientation);

    /**
     * This API is used for Native API call to get the output page orientation.<br>
     *
     * @param inputOrientation   Display Orientation setting information
     * @param exifOrientation Image Orientation setting information
     * @param nupNum          Number of to print on one paper planes
     * @param pageOrientation Print Orientation setting information
     * @return  Output orientation
     */
    private native static int nativeCnmlTransformGetOutputPageInfoOrientation(final int inputOrientation,
                                                                              final int exifOrientation,
                                                                              final int nupNum,
                                                                              final int pageOrientation);


    /**
     * This API is used for Coordinate Transform library call (Native API).<br>
     *
     * @param nupNum          Number of to print on one paper<br>
     * @param outputOrientation Print Orientation setting information<br>
     * @param feedDirection   Feed Direction setting information<br>
     * @param nupOrientation  Layout Orientation setting information<br>
     * @return  Row and column of the N-up layout
     */
    @Nullable
    private native static int[] nativeCnmlTransformGetOutputPageNupInfoWithFeedDir(final int nupNum,
                                                                                   final int outputOrientation,
                                                                                   final int feedDirection,
                                                                                   final int nupOrientation);

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting matrix for N-up.<br>
     *
     * @param inputInfo  Transform rectangular coordinates information<br>
     * @param outputInfo Output information<br>
     * @return  Conversion matrix
     */
    @Nullable
    public static Matrix  getNUpRenderTransform(@Nullable final CNMLTransformInputPageInfo inputInfo,
                                                @Nullable final CNMLTransformOutputPageInfo outputInfo) {
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("inputPageInfo = ").append(inputInfo).append(", outputPageInfo = ").append(outputInfo);
        CNMLACmnLog.outStaticMethod(2, CNMLTransformCoordinater.class,
                "getNUpRenderTransform", logInfo.toString());

        // Stays null when either info is null, or when the native call returns null or anything
        // other than 9 values. Matrix.setValues reads the 9 values of a 3x3 matrix in row order.
        Matrix matrix = null;
        if ((inputInfo != null) && (outputInfo != null)) {
            float[] matrixData = nativeCnmlTransformGetNUpRenderTransform(inputInfo, outputInfo);
            if ((matrixData != null) && (matrixData.length == MATRIX_SIZE)) {
                matrix = new Matrix();
                matrix.setValues(matrixData);
            }
            logInfo = new StringBuilder();
            logInfo.append("matrix = ").append(matrix);
            CNMLACmnLog.outStaticMethod(2, CNMLTransformCoordinater.class,
                    "getNUpRenderTransform", logInfo.toString());
        }

        return matrix;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used to get the column for print.<br>
     *
     * @param outputOrientation Output orientation<br>
     * @param nupNum            Number of to print on one paper<br>
     * @param feedDirection     Feed direction<br>
     * @param nupOrientation    Layout orientation<br>
     * @return Column
     */
    public static int getNupColumn(final int outputOrientation, final int nupNum, final int feedDirection, final int nupOrientation) {
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("outputOrientation = ").append(outputOrientation).append(", nupNum = ").append(nupNum).
                append(", feedDirection = ").append(feedDirection).append(", nupOrientation = ").append(nupOrientation);
        CNMLACmnLog.outStaticMethod(2, CNMLTransformCoordinater.class,
                "getNupColumn", logInfo.toString());

        // 0 is returned for any argument outside its allowed set and for a native result that is
        // not a pair. Callers see both cases as 0.
        int column = 0;
        // Every argument is checked against its allowed set, so the native call only ever sees
        // listed values.
        if (CNMLTransformOutputPageInfo.CNMLOutputTransformOrientation.contains(outputOrientation) &&
                CNMLTransformOutputPageInfo.CNMLTransformNupNum.contains(nupNum) &&
                CNMLTransformOutputPageInfo.CNMLTransformFeedDirection.contains(feedDirection) &&
                CNMLTransformOutputPageInfo.CNMLTransformNupOrientation.contains(nupOrientation)) {
            // The native call takes nupNum first and outputOrientation second, the reverse of this
            // method's parameters.
            int[] nupInfo = nativeCnmlTransformGetOutputPageNupInfoWithFeedDir(nupNum, outputOrientation, feedDirection, nupOrientation);
            // The native result is {row, column}. For example, {2, 3} gives column 3; any other
            // length gives 0.
            if ((nupInfo != null) && (nupInfo.length == NUP_INFO_LENGTH)) {
                column = nupInfo[COLUMN_INDEX];
            }
            CNMLACmnLog.outStaticMethod(2, CNMLTransformCoordinater.class,
                    "getNupColumn", "column = " + column);
        }

        return column;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting orientation.<br>
     *
     * @param width           Width in Pix<br>
     * @param height          Height in Pix<br>
     * @param exifOrientation Orientation archived at the time of shooting by the Exif<br>
     * @return  Orientation set<br>
     */
    public static int getNupOrientation(final int width, final int height, final int exifOrientation) {
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("width = ").append(width).append(", height = ").append(height).
                append(", exifOrientation = ").append(exifOrientation);
        CNMLACmnLog.outStaticMethod(2, CNMLTransformCoordinater.class,
                "getImageOrientation", logInfo.toString());

        // Stays 0 for a non-positive width or height, or an exifOrientation outside 0..ROTATE270
        // (8).
        int nupOrientation = 0;
        // Range check instead of CNMLTransformExif.contains. It relies on 8 being the largest Exif
        // value, and it lets 0 through.
        if ((0 < width) && (0 < height) &&
                ((0 <= exifOrientation) && (exifOrientation <= CNMLTransformInputPageInfo.CNMLTransformExif.CNML_TRANSFORM_EXIF_ROTATE270))) {
            int inputOrientation = getInputOrientation(width, height);
            // Exif 0 is sent as HORIZON (1). For example, 4000x3000 with exif 0 calls native with
            // (LANDSCAPE, HORIZON).
            nupOrientation = nativeCnmlTransformGetNupOrientation(inputOrientation,
                    ((0 < exifOrientation) ? exifOrientation : CNMLTransformInputPageInfo.CNMLTransformExif.CNML_TRANSFORM_EXIF_HORIZON));
            CNMLACmnLog.outStaticMethod(2, CNMLTransformCoordinater.class,
                    "getImageOrientation", "nupOrientation = " + nupOrientation);
        }

        return nupOrientation;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used to get the line position for printing.<br>
     *
     * @param outputOrientation Output orientation<br>
     * @param nupNum            Number of to print on one paper<br>
     * @param feedDirection     Feed direction<br>
     * @param nupOrientation    Layout orientation<br>
     * @return row
     */
    public static int getNupRow(final int outputOrientation, final int nupNum, final int feedDirection, final int nupOrientation) {
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("outputOrientation = ").append(outputOrientation).append(", nupNum = ").append(nupNum).
                append(", feedDirection = ").append(feedDirection).append(", nupOrientation = ").append(nupOrientation);
        CNMLACmnLog.outStaticMethod(2, CNMLTransformCoordinater.class,
                "getNupRow", logInfo.toString());

        // Stays 0 for any argument outside its allowed set, or when the native result is not a
        // pair.
        int row = 0;
        if (CNMLTransformOutputPageInfo.CNMLOutputTransformOrientation.contains(outputOrientation) &&
                CNMLTransformOutputPageInfo.CNMLTransformNupNum.contains(nupNum) &&
                CNMLTransformOutputPageInfo.CNMLTransformFeedDirection.contains(feedDirection) &&
                CNMLTransformOutputPageInfo.CNMLTransformNupOrientation.contains(nupOrientation)) {
            // The native call takes nupNum first and outputOrientation second, the reverse of this
            // method's parameters.
            int[] nupInfo = nativeCnmlTransformGetOutputPageNupInfoWithFeedDir(nupNum, outputOrientation, feedDirection, nupOrientation);
            if ((nupInfo != null) && (nupInfo.length == NUP_INFO_LENGTH)) {
                // The native result is {row, column}. For example, {2, 3} gives row 2.
                row = nupInfo[ROW_INDEX];
            }
            CNMLACmnLog.outStaticMethod(2, CNMLTransformCoordinater.class,
                    "getNupRow", "row = " + row);
        }

        return row;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used to calculates landscape or portrait of paper.<br>
     *
     * @param width           Width of image<br>
     * @param height          Height of image<br>
     * @param exifOrientation Orientation archived at the time of shooting by the Exif<br>
     * @param nupNum          Number of Layout<br>
     * @param pageOrientation Document orientation<br>
     * @return  Output orientation
     */
    public static int getOutputPageInfoOrientation(final int width, final int height, final int exifOrientation,
                                                   final int nupNum, final int pageOrientation) {
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("width = ").append(width).append(", height = ").append(height).
                append(", exifOrientation = ").append(exifOrientation).
                append(", nupNum = ").append(nupNum).append(" pageOrientation = ").append(pageOrientation);
        CNMLACmnLog.outStaticMethod(2, CNMLTransformCoordinater.class,
                "getOutputPageInfoOrientation", logInfo.toString());

        // Stays 0 for a non-positive size, an exif outside 0..8, or an nupNum or pageOrientation
        // outside its allowed set.
        int outputOrientation = 0;
        if ((0 < width) && (0 < height) &&
                ((0 <= exifOrientation) && (exifOrientation <= CNMLTransformInputPageInfo.CNMLTransformExif.CNML_TRANSFORM_EXIF_ROTATE270)) &&
                CNMLTransformOutputPageInfo.CNMLTransformNupNum.contains(nupNum) &&
                CNMLTransformOutputPageInfo.CNMLTransformPageOrientation.contains(pageOrientation)) {
            int inputOrientation = getInputOrientation(width, height);
            // Exif 0 is sent as HORIZON (1), as in getNupOrientation.
            outputOrientation = nativeCnmlTransformGetOutputPageInfoOrientation(inputOrientation,
                    ((0 < exifOrientation) ? exifOrientation : CNMLTransformInputPageInfo.CNMLTransformExif.CNML_TRANSFORM_EXIF_HORIZON),
                    nupNum, pageOrientation);
            CNMLACmnLog.outStaticMethod(2, CNMLTransformCoordinater.class,
                    "getOutputPageInfoOrientation", "outputOrientation = " + outputOrientation);
        }

        return outputOrientation;
    }
}
