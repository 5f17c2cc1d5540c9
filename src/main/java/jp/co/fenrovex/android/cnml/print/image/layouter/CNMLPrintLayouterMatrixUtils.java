/*
 * Computes where and how an Android Matrix places a source rectangle of a given width and height,
 * and reads back the rotation, scale and mirroring that its values encode. The size and margin
 * helpers all map the rectangle (0, 0, srcWidth, srcHeight) through getDstRectF and truncate one
 * edge or extent of the result to int, returning 0 when the matrix is null or a size is not
 * positive. getRotate, getScale and isMirror inspect only the signs and sizes of the scale and
 * skew entries, reading the scale entries first and the skew entries only when MSCALE_X is zero.
 * getLogicalIndex and the row and column helpers turn positions or indexes into N-up grid indexes.
 */
package jp.co.fenrovex.android.cnml.print.image.layouter;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.Nullable;

public final class CNMLPrintLayouterMatrixUtils {

    /**
     * Angles in degrees; getRotate returns only R_0, R_90, R_180 or R_270.
     */
    static final int R_0 = 0;
    static final int R_90 = 90;
    static final int R_180 = 180;
    static final int R_270 = 270;
    static final int R_360 = 360;

    /**
     * Returned by getLogicalIndex when the matrix is null or any size, margin or N-up count is not
     * positive.
     */
    static final int LOGICAL_PAPER_INDEX_ERORR = -1;

    /**
     * Maps the source rectangle (0, 0, srcWidth, srcHeight) with the matrix.
     *
     * @return the mapped rectangle, or null on invalid arguments
     */
    @Nullable
    public static RectF getDstRectF(@Nullable final Matrix matrix, final int srcWidth, final int srcHeight) {
        if ((matrix == null)
                || (srcWidth <= 0)
                || (srcHeight <= 0)) {
            return null;
        }

        RectF srcRectF = new RectF(0, 0, srcWidth, srcHeight);
        RectF dstRectF = new RectF();
        // mapRect stores the axis-aligned bounds of the mapped rectangle, so after a 90 degree
        // rotation the width and height come out swapped.
        matrix.mapRect(dstRectF, srcRectF);
        return dstRectF;
    }

    public static int getHeight(@Nullable final Matrix matrix, final int srcWidth, final int srcHeight) {
        int ret = 0;

        final RectF rect = getDstRectF(matrix, srcWidth, srcHeight);
        if (rect != null) {
            // The cast truncates toward zero, so a height of 1199.9 gives 1199.
            ret = (int)rect.height();
        }

        return ret;
    }

    public static int getLeftMargin(@Nullable final Matrix matrix, final int srcWidth, final int srcHeight) {
        int ret = 0;
        final RectF rect = getDstRectF(matrix, srcWidth, srcHeight);
        if (rect != null) {
            ret = (int)rect.left;
        }

        return ret;
    }

    /**
     * Returns the index of the logical paper on which the mapped rectangle starts.
     *
     * @return the index, or LOGICAL_PAPER_INDEX_ERORR on invalid arguments
     */
    public static int getLogicalIndex(@Nullable final Matrix matrix, final int srcWidth, final int srcHeight, final int margeLeft, final int margeTop, final int nupRow, final int nupColumn) {
        int ret = LOGICAL_PAPER_INDEX_ERORR;

        if ((matrix == null)
                || (srcWidth <= 0)
                || (srcHeight <= 0)
                || (margeLeft <= 0)
                || (margeTop <= 0)
                || (nupRow <= 0)
                || (nupColumn <= 0)) {
            return ret;
        }

        RectF dstRectF = getDstRectF(matrix, srcWidth, srcHeight);
        if (dstRectF == null) {
            return ret;
        }

        // Adding 1 before dividing lets an edge a fraction below a grid line count as being on it,
        // e.g. top 1199.7 with margeTop 1200 and left 0 with margeLeft 800 gives row 1 and column
        // 0, and with nupRow 2 the index is 1 * 2 + 0 = 2.
        int row = (int)((dstRectF.top + 1) / margeTop);
        int column = (int)((dstRectF.left + 1) / margeLeft);

        ret = row * nupRow + column;

        return ret;
    }

    /**
     * Returns the rotation angle of the matrix (0, 90, 180 or 270).
     */
    public static int getRotate(@Nullable final Matrix matrix) {
        int rotate = R_0;
        if (matrix == null) {
            return rotate;
        }

        float[] values = new float[9];
        matrix.getValues(values);

        // With Android's rotation layout MSCALE_X is the cosine of the angle, so a positive value
        // means 0 degrees and a negative one means 180, whatever the skew.
        if (values[Matrix.MSCALE_X] > 0) {
            rotate = R_0;
            return rotate;
        } else if (values[Matrix.MSCALE_X] < 0) {
            rotate = R_180;
            return rotate;
        }

        // When the cosine is zero, MSKEW_X holds minus the sine, so rotate(90) gives -1 and R_90
        // and rotate(270) gives +1 and R_270; an all-zero entry pair falls through to R_0.
        if (values[Matrix.MSKEW_X] < 0) {
            rotate = R_90;
            return rotate;
        } else if (values[Matrix.MSKEW_X] > 0) {
            rotate = R_270;
            return rotate;
        }

        return rotate;
    }

    public static int getColumnIndex(final int index, final int nupRow) {
        int ret = index;

        if (nupRow > 0) {
            // For example, index 5 with nupRow 2 gives 2; a non-positive nupRow returns index
            // unchanged.
            ret = index / nupRow;
        }

        return ret;
    }

    public static int getRowIndex(final int index, final int nupRow) {
        int ret = index;

        if (nupRow > 0) {
            // For example, index 5 with nupRow 2 gives 1.
            ret = index % nupRow;
        }

        return ret;
    }

    /**
     * Returns the absolute scale of the matrix, taking rotation into account.
     */
    public static float getScale(@Nullable final Matrix matrix) {
        float ret = 1.0f;
        if (matrix == null) {
            return ret;
        }

        float[] values = new float[9];
        matrix.getValues(values);

        // Returns the absolute value of whichever entry is non-zero, e.g. a 0.5 scale rotated by
        // 90 degrees has MSKEW_X -0.5 and gives 0.5; when both entries are zero the default 1.0 is
        // kept.
        if (values[Matrix.MSCALE_X] > 0) {
            ret = values[Matrix.MSCALE_X];
        } else if (values[Matrix.MSCALE_X] < 0) {
            ret = values[Matrix.MSCALE_X];
            ret *= -1;
        } else if (values[Matrix.MSKEW_X] < 0) {
            ret = values[Matrix.MSKEW_X];
            ret *= -1;
        } else if (values[Matrix.MSKEW_X] > 0) {
            ret = values[Matrix.MSKEW_X];
        }

        return ret;
    }

    public static int getTopMargin(@Nullable final Matrix matrix, final int srcWidth, final int srcHeight) {
        int ret = 0;

        final RectF rect = getDstRectF(matrix, srcWidth, srcHeight);
        if (rect != null) {
            ret = (int)rect.top;
        }

        return ret;
    }

    public static int getWidth(@Nullable final Matrix matrix, final int srcWidth, final int srcHeight) {
        int ret = 0;

        final RectF rect = getDstRectF(matrix, srcWidth, srcHeight);
        if (rect != null) {
            ret = (int)rect.width();
        }

        return ret;
    }

    /**
     * Returns whether the matrix mirrors the image.
     */
    public static boolean isMirror(@Nullable final Matrix matrix) {
        boolean ret = false;
        if (matrix == null) {
            return ret;
        }

        float[] values = new float[9];
        matrix.getValues(values);

        // An unrotated or 180 degree matrix mirrors when the two scale entries differ in sign; a
        // 90 or 270 degree one mirrors when the two skew entries share a sign, since plain
        // rotation makes them opposite.
        if (values[Matrix.MSCALE_X] > 0) {
            if (values[Matrix.MSCALE_Y] < 0) {
                ret = true;
            }
        } else if (values[Matrix.MSCALE_X] < 0) {
            if (values[Matrix.MSCALE_Y] > 0) {
                ret = true;
            }
        } else {
            if (values[Matrix.MSKEW_X] < 0) {
                if (values[Matrix.MSKEW_Y] < 0) {
                    ret = true;
                }
            } else if (values[Matrix.MSKEW_X] > 0) {
                if (values[Matrix.MSKEW_Y] > 0) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * constructor
     */
    private CNMLPrintLayouterMatrixUtils() {
    }

}
