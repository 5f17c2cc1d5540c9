/*
 * Maps between image pixel coordinates and on-screen UI coordinates by scaling the image to fit
 * the view while keeping its aspect ratio, then centring it. The constructor builds the forward
 * matrix and its inverse once, and neither changes afterwards. The distance methods use the two
 * matrices to convert lengths, and the point methods use them to convert positions. getUIArea
 * reports the rectangle that the fitted image covers in UI coordinates.
 */
package jp.co.fenrovex.android.cnml.gst.draw;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@link CNMLGSTFigureCoordinate}はUI座標系と画素座標系の情報を保持します.<br>
 */
/* package */ class CNMLGSTFigureCoordinate {

    /**
     * 画素座標系の位置をUI座標系の位置に変換する変換行列<br>
     */
    @NonNull
    private final Matrix    mPXtoUI;
    /**
     * UI座標系の位置を画素座標系の位置に変換する変換行列<br>
     */
    @NonNull
    private final Matrix    mUItoPX;
    /**
     * UI座標系における有効領域の矩形<br>
     */
    @NonNull
    private final RectF     mUIArea;

    /**
     * 表示領域とイメージの情報を元に座標系の変換情報を生成します.<br>
     *
     * @param srcWidth  表示領域の幅
     * @param srcHeight 表示領域の高さ
     * @param dstWidth  イメージの幅
     * @param dstHeight イメージの高さ
     */
    public CNMLGSTFigureCoordinate(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        // These are the ratios of view size to image size; a zero image width or height makes both
        // ratios 1, which avoids a division by zero.
        float rateX;
        float rateY;
        if (0 != dstWidth && 0 != dstHeight) {
            rateX = (float) srcWidth / (float) dstWidth;
            rateY = (float) srcHeight / (float) dstHeight;
        } else {
            rateX = 1;
            rateY = 1;
        }

        // Using the smaller ratio makes the whole image fit. Example: a 1080x1920 view and a
        // 2000x3000 image give rateX 0.54, rateY 0.64 and minRate 0.54, so the image is 1080x1620
        // and posX is 0, posY 150.
        float minRate = Math.min(rateX, rateY);
        float posX = (srcWidth - dstWidth * minRate) / 2;
        float posY = (srcHeight - dstHeight * minRate) / 2;

        mPXtoUI = new Matrix();
        mPXtoUI.postScale(minRate, minRate);
        mPXtoUI.postTranslate(posX, posY);

        // The copy is only a target for invert; if the forward matrix cannot be inverted, invert
        // returns false and leaves the copy, equal to the forward matrix, in place.
        mUItoPX = new Matrix(mPXtoUI);
        mPXtoUI.invert(mUItoPX);

        // The margins are equal on both sides, so the far edge is the view size minus the near
        // offset; in the example the area runs from (0,150) to (1080,1770).
        float mapEndX = srcWidth - posX;
        float mapEndY = srcHeight - posY;

        mUIArea = new RectF(posX, posY, mapEndX, mapEndY);
    }

    /**
     * 画素座標系で指定された距離をUI座標系の距離に変換します.<br>
     *
     * @param distance 画素座標系の距離
     * @return 距離(UI座標系)
     */
    public float convertDistancePXtoUI(float distance) {
        // Maps both (distance,0) and the origin and measures the gap between them, so the
        // translation cancels and only the scale remains; the length is always positive, so the
        // input's sign is put back afterwards.
        float[] point = new float[]{distance, 0, 0, 0};
        mPXtoUI.mapPoints(point);
        float gapX = point[0] - point[2];
        float gapY = point[1] - point[3];

        float result = (float) Math.sqrt(gapX * gapX + gapY * gapY);
        if (distance < 0) {
            result *= -1;
        }

        return result;
    }

    /**
     * UI座標系で指定された距離を画素座標系での距離に変換します.<br>
     *
     * @param distance UI座標系での距離
     * @return 距離(画素座標系)
     */
    public float convertDistanceUItoPX(float distance) {
        // This mirrors the PX-to-UI version using the inverse matrix; with minRate 0.54, 54 UI
        // units become 100 pixels.
        float[] point = new float[]{distance, 0, 0, 0};
        mUItoPX.mapPoints(point);
        float gapX = point[0] - point[2];
        float gapY = point[1] - point[3];

        float result = (float) Math.sqrt(gapX * gapX + gapY * gapY);
        if (distance < 0) {
            result *= -1;
        }

        return result;
    }

    /**
     * 画素座標系で指定された位置をUI座標系での位置に変換します.<br>
     *
     * @param point 画素座標系での位置
     * @return UI座標系での位置, 変換できないときはnullを返却
     */
    @Nullable
    public PointF convertPointPXtoUI(@Nullable PointF point) {
        // A null input gives null; otherwise the result is a new PointF.
        PointF result = null;
        if (null != point) {
            float[] setPoint = new float[]{point.x, point.y};
            mPXtoUI.mapPoints(setPoint);
            result = new PointF(setPoint[0], setPoint[1]);
        }

        return result;
    }

    /**
     * UI座標系で指定された位置を画素座標系での位置に変換します.<br>
     *
     * @param point UI座標系での位置
     * @return 変換後の位置
     */
    @NonNull
    public PointF convertPointUItoPX(@NonNull PointF point) {
        float[] setPoint = new float[]{point.x, point.y};
        mUItoPX.mapPoints(setPoint);

        return new PointF(setPoint[0], setPoint[1]);
    }

    /**
     * UI座標系における有効領域の矩形を返します.<br>
     *
     * @return 有効領域の矩形(UI座標系)
     */
    @NonNull
    public RectF getUIArea() {
        // Returns a new RectF so callers cannot alter the stored area.
        return new RectF(mUIArea);
    }
}
