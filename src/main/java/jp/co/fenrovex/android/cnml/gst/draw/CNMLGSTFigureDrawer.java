/*
 * Draws an editable quadrangle over a fitted image and turns touches into edits of that
 * quadrangle. The quadrangle is kept in image pixel coordinates. Touch points and thresholds are
 * converted from UI to pixels before comparing them, and tracker points are converted back to UI
 * for drawing. layout must succeed before anything works, because it creates the coordinate
 * mapping and the handle sizes. setFigureData supplies the quadrangle, the candidate guide lines
 * and the density. After that, checkHit picks a tracker (corners 0–3, edge midpoints 4–7),
 * getTouchMargin and move edit the figure, draw renders it, and finish and getFigure finalise it.
 * Bit 1 of the flags marks an invalid quadrangle.
 */
package jp.co.fenrovex.android.cnml.gst.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTLine;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTQuadrangle;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTVector;

/**
 * 図形の描画とユーザー入力に対する処理を行います。
 */
@SuppressWarnings("unused")
public class CNMLGSTFigureDrawer {

    /**
     * 描画に使用する色
     */
    private static final int COLOR_BASE         = 0xFF0EA84D;
    /**
     * These are ARGB colours; each _TRANS variant has the same RGB as its opaque colour with alpha
     * 0x7F and is used for the ring around a corner handle.
     */
    private static final int COLOR_BASE_TRANS   = 0x7F0EA84D;
    private static final int COLOR_INVALID      = 0xFFE5352C;
    private static final int COLOR_TOUCHING     = 0xFFFFCC00;
    /**
     * Puts alpha 0x7F into the top byte over the low 24 bits of the opaque colour, giving
     * 0x7FFFCC00.
     */
    private static final int COLOR_TOUCHING_TRANS   = (int) (0x7F << 24) | (COLOR_TOUCHING & 0x00FFFFFF);
    private static final int COLOR_CORNER_INVALID = 0xFFFF3B30;
    /**
     * Built the same way, giving 0x7FFF3B30.
     */
    private static final int COLOR_CORNER_INVALID_TRANS = (int) (0x7F << 24) | (COLOR_CORNER_INVALID & 0x00FFFFFF);

    /**
     * 描画に使用する値に対し密度に依存しない幅に変換するための係数
     */
    private static final float CIRCLE_RADIAN        = 0.25f;
    /**
     * layout multiplies these by the display width on phones: CIRCLE_RADIAN gives the ring's outer
     * diameter, and LINE_CIRCLE_WIDTH is the fraction of that diameter used as the ring's stroke.
     */
    private static final float LINE_CIRCLE_WIDTH    = 0.19f;

    /**
     * The corner dot and midpoint dot diameters, as fractions of the same display size.
     */
    private static final float CORNER_RADIAN        = 0.02f;
    private static final float MEDIAN_RADIAN        = 0.06f;

    /**
     * Tablet counterparts, used when layout is called with isTablet; on tablets they multiply the
     * shorter display side.
     */
    private static final float CIRCLE_RADIAN_TABLET = 0.1f;
    private static final float CORNER_RADIAN_TABLET = 0.01f;
    private static final float MEDIAN_RADIAN_TABLET = 0.03f;


    /**
     * 現在の密度
     */
    private static float mDensity;

    /**
     * The edge stroke width in density-independent units, scaled by mDensity in drawLine;
     * CIRCLE_LINE_WIDTH is applied unscaled to the handle dots.
     */
    private static final float LINE_WIDTH = 3f;

    private static final float CIRCLE_LINE_WIDTH = 2f;

    /**
     * Handle geometry in UI pixels, written by layout and read when drawing and hit testing; these
     * fields are static, so every instance shares them and the most recent layout call wins.
     */
    private static float mRingRadius;
    private static float mLineCircleWidth;
    private static float mCornerRadius;
    private static float mMedianRadius;

    /**
     * Touch radii in UI pixels; checkHit and move convert them to image pixels on each call.
     */
    private static float mTouchCornerThreshold;
    private static float mTouchMedianThreshold;

    // 線のガイドに自動調整する基準の距離
    private static final float FITTING_DISTANCE     = 10f;

    /**
     * Integer bounds of the image area in UI coordinates; this stays empty until layout succeeds,
     * and while it is empty draw does nothing.
     */
    @NonNull
    private final Rect                          mArea = new Rect();

    /**
     * Null until layout receives positive sizes; checkHit, draw, getTouchMargin and move return
     * early while it is null.
     */
    private CNMLGSTFigureCoordinate             mCoordinate;

    @Nullable
    private CNMLGSTQuadrangle mQuadrangle;
    /**
     * Candidate lines for each side; move snaps a dragged edge to the nearest one.
     */
    @Nullable
    private List<CNMLGSTLine>                   mCandidateLeftLines;
    @Nullable
    private List<CNMLGSTLine>                   mCandidateTopLines;
    @Nullable
    private List<CNMLGSTLine>                   mCandidateRightLines;
    @Nullable
    private List<CNMLGSTLine>                   mCandidateBottomLines;

    @Nullable
    private List<CNMLGSTLine> getCandidateLines(int target) {
        List<CNMLGSTLine>   result = null;

        // Maps a midpoint tracker to its side's list: 4 left, 5 top, 6 right, 7 bottom; any other
        // value gives null, which means no snapping.
        if (4 == target) {
            result = mCandidateLeftLines;
        } else if (5 == target) {
            result = mCandidateTopLines;
        } else if (6 == target) {
            result = mCandidateRightLines;
        } else if (7 == target) {
            result = mCandidateBottomLines;
        }

        return result;
    }

    /**
     * Stores the given references as they are, and also sets the static density for all instances.
     * The return value is 1 when a non-null quadrangle fails checkQuadrangle and 0 otherwise, so a
     * null quadrangle gives 0.
     */
    public int setFigureData(
            @Nullable CNMLGSTQuadrangle quadrangle,
            @Nullable List<CNMLGSTLine> candidateLeftLines,
            @Nullable List<CNMLGSTLine> candidateTopLines,
            @Nullable List<CNMLGSTLine> candidateRightLines,
            @Nullable List<CNMLGSTLine> candidateBottomLines,
            float density) {
        mQuadrangle = quadrangle;
        mCandidateLeftLines = candidateLeftLines;
        mCandidateTopLines = candidateTopLines;
        mCandidateRightLines = candidateRightLines;
        mCandidateBottomLines = candidateBottomLines;
        mDensity = density;

        int flag = 0;
        if ((null != mQuadrangle) && (!CNMLGSTQuadrangle.checkQuadrangle(mQuadrangle))) {
            flag |= 1;
        }
        return flag;
    }

    /**
     * 線を描画します。
     */
    private static void drawLine(@NonNull Canvas canvas, @NonNull PointF startPoint, @NonNull PointF endPoint, @NonNull Paint paint) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: density 2.625 gives 7.875 +
        // 0.5 = 8.375, which becomes 8.
        paint.setStrokeWidth((int) ((mDensity * LINE_WIDTH) + 0.5f));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
    }

    /**
     * 中点を描画します。
     *
     * @param canvas 描画先のキャンバス
     * @param posPoint 座標
     * @param mediaPaint 中点の描画パラメータ
     */
    private static void drawMedian(@NonNull Canvas canvas, @NonNull PointF posPoint, @NonNull Paint mediaPaint) {
        // The radius comes from layout and is 0 until layout has run.
        mediaPaint.setStrokeWidth(CIRCLE_LINE_WIDTH);
        mediaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(posPoint.x, posPoint.y, mMedianRadius, mediaPaint);
    }

    /**
     * 頂点を描画します。
     *
     * @param canvas 描画先のキャンバス
     * @param posPoint 座標
     * @param cornerPaint 頂点の描画パラメータ
     * @param ringPaint リングの描画パラメータ
     */
    private static void drawCorner(@NonNull Canvas canvas, @NonNull PointF posPoint, @NonNull Paint cornerPaint, @NonNull Paint ringPaint, boolean isFirst) {
        // Draws a small filled dot of radius mCornerRadius inside a hollow ring of radius
        // mRingRadius, whose stroke is mLineCircleWidth.
        cornerPaint.setStrokeWidth(CIRCLE_LINE_WIDTH);
        cornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ringPaint.setStrokeWidth(mLineCircleWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(posPoint.x, posPoint.y, mCornerRadius, cornerPaint);
        canvas.drawCircle(posPoint.x, posPoint.y, mRingRadius, ringPaint);
    }

    /**
     * 図形の頂点、中点にタッチの判定を行います。<br>
     *
     * @param posPoint 判定に使用するポイント（UI座標系）
     * @param flags 図形の状態を表すフラグ
     * @return 頂点(0〜3)、中点(4〜7)の番号<br>
     *      -1が返された場合、タッチされていないことを表す。
     */
    public int checkHit(@NonNull PointF posPoint, int flags) {
        if (null == mCoordinate || null == mQuadrangle) {
            // 座標系情報の取得に失敗
            return -1;
        }

        int             result = -1;

        // The touch and both radii are converted into image pixels so they can be compared in the
        // quadrangle's own space.
        PointF          setPoint = mCoordinate.convertPointUItoPX(posPoint);
        float           cornerThreshold = mCoordinate.convertDistanceUItoPX(mTouchCornerThreshold);
        float           medianThreshold = mCoordinate.convertDistanceUItoPX(mTouchMedianThreshold);

        // Midpoints are searched first, and only while the invalid bit of flags is clear; for an
        // invalid figure only corners can be hit.
        if ((!CNMLGSTFigureUtils.isCorner(result)) && (0 == (flags & 1)) && (null != mQuadrangle)) {
            result = CNMLGSTFigureUtils.getNearestMedianTracker(setPoint, medianThreshold, mQuadrangle);
        }

        // Corners are searched only when no midpoint lay within its threshold.
        if ((-1 == result) && (null != mQuadrangle)) {
            result = CNMLGSTFigureUtils.getNearestCornerTracker(setPoint, cornerThreshold, mQuadrangle);
        }

        return result;
    }

    /**
     * 図形を描画します。
     */
    public void draw(Canvas canvas, int target, int flags) {
        if ((null == canvas) || mArea.isEmpty()) {
            // 不正な描画先を指定されたか、有効領域が未検出のときは処理しない
            return;
        }

        if ((null == mCoordinate) || (null == mQuadrangle)) {
            // 座標系情報または図形情報が未検出のときは処理しない
            return;
        }

        // Tracker points are read in image pixels and mapped to UI; if any one of them is null,
        // nothing is drawn.
        PointF leftTopPoint = mCoordinate.convertPointPXtoUI(CNMLGSTFigureUtils.getTrackerPoint(0, mQuadrangle));
        PointF rightTopPoint = mCoordinate.convertPointPXtoUI(CNMLGSTFigureUtils.getTrackerPoint(1, mQuadrangle));
        PointF rightBottomPoint = mCoordinate.convertPointPXtoUI(CNMLGSTFigureUtils.getTrackerPoint(2, mQuadrangle));
        PointF leftBottomPoint = mCoordinate.convertPointPXtoUI(CNMLGSTFigureUtils.getTrackerPoint(3, mQuadrangle));

        PointF leftPoint = mCoordinate.convertPointPXtoUI(CNMLGSTFigureUtils.getTrackerPoint(4, mQuadrangle));
        PointF topPoint = mCoordinate.convertPointPXtoUI(CNMLGSTFigureUtils.getTrackerPoint(5, mQuadrangle));
        PointF rightPoint = mCoordinate.convertPointPXtoUI(CNMLGSTFigureUtils.getTrackerPoint(6, mQuadrangle));
        PointF bottomPoint = mCoordinate.convertPointPXtoUI(CNMLGSTFigureUtils.getTrackerPoint(7, mQuadrangle));

        if ((null == topPoint) || (null == bottomPoint)
                || (null == leftPoint) || (null == rightPoint)
                || (null == leftTopPoint) || (null == rightTopPoint) || (null == rightBottomPoint) || (null == leftBottomPoint)) {
            return;
        }
        // Each per-element paint is a copy of basePaint, so changing its colour in the loops
        // leaves the others untouched.
        Paint   basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setColor(COLOR_BASE);
        Paint   cornerPaint = new Paint(basePaint);
        Paint   mediaPaint = new Paint(basePaint);

        // 4辺描画
        PointF[]    startPoints = new PointF[] {
                leftBottomPoint, leftTopPoint, rightTopPoint, rightBottomPoint,
        };
        // Edge i runs from startPoints[i] to endPoints[i]: left, top, right, bottom, matching
        // midpoint 4+i. endPoints[i] is also corner i, so the corner pass reuses it.
        PointF[]    endPoints = new PointF[] {
                leftTopPoint, rightTopPoint, rightBottomPoint, leftBottomPoint
        };
        PointF[]    mediaPoints = new PointF[] {
                leftPoint, topPoint, rightPoint, bottomPoint,
        };

        // Colouring: the invalid bit turns everything red. A corner target t highlights edges t
        // and (t+1)%4, which are the two edges meeting at it; for example corner 3 (left-bottom)
        // lights edges 3 (bottom) and 0 (left). A midpoint target m highlights edge m-4.
        for (int loop = 0; loop < 4; loop++) {
            if (0 != (flags & 1)) {
                cornerPaint.setColor(COLOR_INVALID);
                mediaPaint.setColor(COLOR_INVALID);
            } else if ((CNMLGSTFigureUtils.isCorner(target))
                    && ((target == loop) || (((target + 1) % 4) == loop))) {
                cornerPaint.setColor(COLOR_TOUCHING);
                mediaPaint.setColor(COLOR_TOUCHING);
            } else if ((CNMLGSTFigureUtils.isMedian(target))
                    && (loop == (target - 4))) {
                cornerPaint.setColor(COLOR_TOUCHING);
                mediaPaint.setColor(COLOR_TOUCHING);
            } else {
                cornerPaint.setColor(COLOR_BASE);
                mediaPaint.setColor(COLOR_BASE);
            }

            PointF startPoint = startPoints[loop];
            PointF endPoint = endPoints[loop];
            if ((null != startPoint) && (null != endPoint)) {
                drawLine(canvas, startPoint, endPoint, cornerPaint);
            }

            PointF circleCenter = mediaPoints[loop];
            if (null != circleCenter) {
                drawMedian(canvas, circleCenter, mediaPaint);
            }
        }

        // 4頂点描画
        Paint   cornerPaint2 = new Paint(basePaint);
        Paint   ringPaint2 = new Paint(basePaint);

        // Corners are drawn after all edges so the handles sit on top of the lines. A corner
        // target lights only itself. A midpoint target m lights corners m-4 and (m-1)%4, the two
        // ends of edge m-4; for example m=5 (top) lights corners 1 and 0.
        for (int loop = 0; loop < 4; loop++) {
            if (0 != (flags & 1)) {
                cornerPaint2.setColor(COLOR_CORNER_INVALID);
                ringPaint2.setColor(COLOR_CORNER_INVALID_TRANS);
            } else if ((CNMLGSTFigureUtils.isCorner(target))
                    && (target == loop)) {
                cornerPaint2.setColor(COLOR_TOUCHING);
                ringPaint2.setColor(COLOR_TOUCHING_TRANS);
            } else if ((CNMLGSTFigureUtils.isMedian(target))
                    && (((target - 4) == loop) || (((target - 1) % 4) == loop))) {
                cornerPaint2.setColor(COLOR_TOUCHING);
                ringPaint2.setColor(COLOR_TOUCHING_TRANS);

            } else {
                cornerPaint2.setColor(COLOR_BASE);
                ringPaint2.setColor(COLOR_BASE_TRANS);
            }

            // Corner i is the end point of edge i.
            PointF circleCenter = endPoints[loop];
            if (null == circleCenter) {
                continue;
            }

            if (null != circleCenter) {
                drawCorner(canvas, circleCenter, cornerPaint2, ringPaint2, loop == 0 ? true : false);
            }
        }
    }

    /**
     * ユーザーの入力した情報・確定した図形情報を返します。<br>
     *
     * @return 図形情報, 四角形として無効な場合はnull
     */
    @Nullable
    public CNMLGSTQuadrangle getFigure() {
        // Returns null for a missing or invalid quadrangle; otherwise it returns a new object
        // built from the stored one.
        if ((null == mQuadrangle) || (!CNMLGSTQuadrangle.checkQuadrangle(mQuadrangle))) {
            return null;
        }

        return (null != mQuadrangle) ? new CNMLGSTQuadrangle(mQuadrangle) : null;
    }

    /**
     * タッチした座標と選択されたトラッカーの座標の差分を返します。
     *
     * @param posPoint タッチした座標(UI座標系)
     * @param target 選択されたトラッカーの番号
     * @return 差分(UI座標系)
     */
    @NonNull
    public PointF getTouchMargin(@NonNull PointF posPoint, int target) {
        // The offset from the touch to the tracker is measured in image pixels, then each axis is
        // scaled back to UI with its sign kept. With minRate 0.5, a tracker 20 px to the right of
        // the touch gives marginX 10. Target -1, or no tracker point, gives (0,0).
        float   marginX = 0;
        float   marginY = 0;
        if ((null != mCoordinate) && (null != mQuadrangle)) {
            PointF  setPoint = mCoordinate.convertPointUItoPX(posPoint);
            PointF  trackerPoint = (-1 != target) ? CNMLGSTFigureUtils.getTrackerPoint(target, mQuadrangle) : null;
            if (null != trackerPoint) {
                marginX = trackerPoint.x - setPoint.x;
                marginY = trackerPoint.y - setPoint.y;
            }
            marginX = mCoordinate.convertDistancePXtoUI(marginX);
            marginY = mCoordinate.convertDistancePXtoUI(marginY);
        }

        return new PointF(marginX, marginY);
    }

    /**
     * 現在ユーザが指定している図形情報を確定させます。
     *
     * @param flags 図形の状態を表すフラグ
     */
    public int finish(int flags) {
        // With the invalid bit set, the quadrangle is rebuilt only when checkCross passes, and the
        // bit is cleared only if the rebuilt figure is valid; otherwise the flags come back
        // unchanged. A valid figure is simply rebuilt.
        if (null != mQuadrangle) {
            if (0 != (flags & 1)) {
                if (CNMLGSTQuadrangle.checkCross(mQuadrangle)) {
                    if (null != mQuadrangle) {
                        mQuadrangle = new CNMLGSTQuadrangle(mQuadrangle);
                    }
                    if ((null != mQuadrangle) && (CNMLGSTQuadrangle.checkQuadrangle(mQuadrangle))) {
                        flags &= ~1;
                    }
                }
            } else {
                if (null != mQuadrangle) {
                    mQuadrangle = new CNMLGSTQuadrangle(mQuadrangle);
                }
            }
        }

        return flags;
    }

    /**
     * 画面サイズや密度が変更されたとき、プロパティを再計算します。
     *
     * @param dstWidth イメージ幅
     * @param dstHeight イメージ高さ
     */
    public void layout(int srcWidth, int srcHeight, int dstWidth, int dstHeight, boolean isTablet) {
        // A non-positive size leaves the previous mapping, area and handle sizes in place.
        if ((0 >= srcWidth) || (0 >= srcHeight) || (0 >= dstWidth) || (0 >= dstHeight)) {
            // 無効なパラメータが渡された場合、更新しない
            return;
        }

        mCoordinate = new CNMLGSTFigureCoordinate(srcWidth, srcHeight, dstWidth, dstHeight);
        RectF leftTopArea = mCoordinate.getUIArea();
        // Left and top are rounded down and right and bottom up, so the integer area covers the
        // whole fractional area.
        mArea.set((int) Math.floor(leftTopArea.left), (int) Math.floor(leftTopArea.top),
                (int) Math.ceil(leftTopArea.right), (int) Math.ceil(leftTopArea.bottom));

        int shortSide = 0;
        // Handle sizes come from the physical display in pixels, not from the view size passed in.
        int displayWidth = CNMLACmnUtil.getDisplayWidthPixels(CNMLManager.getContext());
        int displayHeight = CNMLACmnUtil.getDisplayHeightPixels(CNMLManager.getContext());
        if (isTablet) {
            shortSide = Math.min(displayWidth, displayHeight);
            float   size = CIRCLE_RADIAN_TABLET * shortSide;
            mLineCircleWidth = LINE_CIRCLE_WIDTH * size;
            mRingRadius = (size / 2) - (mLineCircleWidth / 2);
            mCornerRadius = (CORNER_RADIAN_TABLET * shortSide) / 2;
            mMedianRadius = (MEDIAN_RADIAN_TABLET * shortSide) / 2;
        } else {
            shortSide = displayWidth;
            // Example for a phone 1080 px wide: size 270, ring stroke 51.3, ring radius 135 -
            // 25.65 = 109.35, corner radius 10.8, midpoint radius 32.4. The thresholds then become
            // 109.35 + 102.6 = 211.95 for corners and 64.8 for midpoints.
            float   size = CIRCLE_RADIAN * shortSide;
            mLineCircleWidth = LINE_CIRCLE_WIDTH * size;
            mRingRadius = (size / 2) - (mLineCircleWidth / 2);
            mCornerRadius = (CORNER_RADIAN * shortSide) / 2;
            mMedianRadius = (MEDIAN_RADIAN * shortSide) / 2;
        }

        // 頂点をタッチと判別する閾値
        mTouchCornerThreshold = mRingRadius + mLineCircleWidth * 2;
        // 中点をタッチと判別する閾値
        mTouchMedianThreshold = mMedianRadius * 2;
    }

    /**
     * 頂点もしくは辺を移動します。<br>
     *
     * @param movePoint 移動先の位置(UI座標系)
     * @param target 移動対象の頂点(0〜3)または中点(4〜7)の番号
     * @return 現在のステータス(四角形として無効な場合は1のビットが立つ)
     */
    public int move(@NonNull PointF movePoint, int target, int imageWidth, int imageHeight) {
        // Returns 0 (no status bits) when layout or setFigureData has not supplied what is needed.
        if ((null == mCoordinate) || (null == mQuadrangle)) {
            // 座標系情報または図形情報が未検出の場合、移動できない
            return 0;
        }

        int         result = 0;

        PointF      setPoint = mCoordinate.convertPointUItoPX(movePoint);
        float       cornerThreshold = mCoordinate.convertDistanceUItoPX(mTouchCornerThreshold);
        float       medianThreshold = mCoordinate.convertDistanceUItoPX(mTouchMedianThreshold);
        // The guide snap radius is 10 UI units, converted to image pixels like the other
        // thresholds.
        float       guidThreshold = mCoordinate.convertDistanceUItoPX(FITTING_DISTANCE);

        if (CNMLGSTFigureUtils.isCorner(target)) { // 頂点変更
            // 選択された頂点を移動するかどうか
            boolean     isMove = false;

            if (null != mQuadrangle) {
                // 選択された頂点を取得
                PointF oppoPoint = CNMLGSTFigureUtils.getCornerPoint(target, mQuadrangle);

                // タッチされた座標が選択された頂点から閾値以上離れている場合は移動しない
                CNMLGSTVector baseVector = new CNMLGSTVector(setPoint, oppoPoint);
                if (CNMLGSTVector.getNorm(baseVector) >= cornerThreshold) {
                    result = 2;
                } else {
                    isMove = true;
                    // 他の頂点と閾値より近い場合も移動しない
                    for (int loop = 0;loop < 4; loop++) {
                        if (loop == target) {
                            continue; // 選択された頂点自身は比較対象にしない
                        }
                        if (null == mQuadrangle) {
                            continue;
                        }
                        PointF targetPoint = CNMLGSTFigureUtils.getCornerPoint(loop, mQuadrangle);
                        CNMLGSTVector   targetVector = new CNMLGSTVector(setPoint, targetPoint);
                        if (CNMLGSTVector.getNorm(targetVector) < cornerThreshold) {
                            isMove = false;
                            break;
                        }
                    }
                }
            }

            if (isMove) {
                if (null != mQuadrangle) {
                    // 選択された頂点を移動
                    mQuadrangle.moveCorner(target, setPoint);
                    // After the move, the image bounds 0, 0, imageWidth, imageHeight are passed to
                    // adjustArea.
                    CNMLGSTQuadrangle.adjustArea(mQuadrangle, 0, 0, imageWidth, imageHeight);
                }
            }
            // This runs even when nothing moved, so a refused drag on an invalid figure returns 2
            // | 1 = 3.
            if ((null != mQuadrangle) && (!CNMLGSTQuadrangle.checkQuadrangle(mQuadrangle))) {
                // 四角形として無効
                result |= 1;
            }
        } else if(CNMLGSTFigureUtils.isMedian(target)) { // 辺移動
            // 中点変更
            // 変更後の辺情報
            CNMLGSTLine      setLine = null;

            // ガイドの自動調整チェック
            CNMLGSTLine guidLine = null;
            // Finds the nearest non-null candidate by calcDistance; on a tie the earlier line is
            // kept.
            float       nearDist = Float.MAX_VALUE;
            float       calcDist;
            List<CNMLGSTLine>   guids = getCandidateLines(target);

            if (null != guids) {
                for (CNMLGSTLine guide : guids) {
                    if (null != guide) {
                        calcDist = CNMLGSTLine.calcDistance(setPoint, guide);
                        if (calcDist < nearDist) {
                            nearDist = calcDist;
                            guidLine = guide;
                        }
                    }
                }
            }

            // A candidate closer than guidThreshold is used as the new edge, and the midpoint
            // distance check below is skipped in that case. Otherwise the edge is moved by the
            // touch's offset from its midpoint.
            if ((null != guidLine) && (nearDist < guidThreshold)) {
                setLine = guidLine;
            } else if (null != mQuadrangle) {
                PointF      startPoint = CNMLGSTFigureUtils.getLineStartPoint(target, mQuadrangle);
                PointF      endPoint = CNMLGSTFigureUtils.getLineEndPoint(target, mQuadrangle);
                PointF      centerPoint = CNMLGSTFigureUtils.getLineMedianPoint(target, mQuadrangle);
                if (null != centerPoint) {
                    CNMLGSTVector   distVector = new CNMLGSTVector(setPoint, centerPoint);
                    // The drag must stay within twice the midpoint threshold; with the phone
                    // example and minRate 0.5, that is 2 × 129.6 = 259.2 image pixels.
                    if (CNMLGSTVector.getNorm(distVector) >= medianThreshold * 2) {
                        // 移動後中点が大きく離れている場合、移動できない
                        result = 2;
                    } else {
                        // タッチした座標と中点の差分
                        float   diffX = setPoint.x - centerPoint.x;
                        float   diffY = setPoint.y - centerPoint.y;

                        // 差分だけ辺の座標を移動
                        if ((null != startPoint) && (null != endPoint)) {
                            setLine = new CNMLGSTLine(
                                    new PointF(startPoint.x + diffX, startPoint.y + diffY),
                                    new PointF(endPoint.x + diffX, endPoint.y + diffY));
                        }
                    }
                }
            }

            if ((null != setLine) && (null != mQuadrangle)) {
                // 辺の両端に該当する頂点を選択された辺が超えるように変更
                CNMLGSTQuadrangle   replaceQuadrangle;
                // The candidate figure is adjusted to the image bounds and replaces mQuadrangle
                // only if checkCornerDistance passes with cornerThreshold; otherwise the figure
                // stays as it was.
                replaceQuadrangle = CNMLGSTFigureUtils.moveCornerToOverLine(target, mQuadrangle, setLine);
                CNMLGSTQuadrangle.adjustArea(replaceQuadrangle, 0, 0, imageWidth, imageHeight);
                if (CNMLGSTQuadrangle.checkCornerDistance(replaceQuadrangle, cornerThreshold)) {
                    mQuadrangle = replaceQuadrangle;
                }
            }

            // The validity bit is applied on the edge path as well, whether or not the edge moved.
            if ((null != mQuadrangle) && (!CNMLGSTQuadrangle.checkQuadrangle(mQuadrangle))) {
                // 四角形として無効
                result |= 1;
            }
        }

        // Bit 2 means the touch was too far from the tracker, and bit 1 means the resulting figure
        // is invalid.
        return result;
    }
}
