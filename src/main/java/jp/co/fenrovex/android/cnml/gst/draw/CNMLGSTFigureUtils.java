/*
 * Maps tracker codes onto a quadrangle's corners and edge midpoints, and finds which tracker a
 * touch hits. Corner codes 0 to 3 index the quadrangle's corners directly. Midpoint codes 4 to 7
 * become an edge whose start and end corners follow clockwise order, so one midpoint code yields
 * the midpoint, both ends of the edge and a line through them. The nearest-tracker searches,
 * getTrackerPoint and moveCornerToOverLine all build on these conversions. Out-of-range codes fall
 * back to the left-top corner or the left edge instead of failing.
 */
package jp.co.fenrovex.android.cnml.gst.draw;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTLine;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTQuadrangle;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTVector;

/**
 * 図形処理ユーティリティ.
 */
public class CNMLGSTFigureUtils {

    /**
     * Status codes 0, 1 and 2, each one above the last; nothing in this class reads them.
     */
    public class StatusFlag {
        /** 通常. */
        public static final int NORMAL = 0x00;
        /** 四角形でない. */
        public static final int NOT_QUADRANGLE = NORMAL + 1;
        /** 四角形追従終了. */
        public static final int TRACK_END = NOT_QUADRANGLE + 1;

        /**
         * コンストラクタ.
         */
        private StatusFlag() {
        }
    }

    /**
     * Tracker codes run from -1 to 7: NONE is -1, corners 0 to 3 go clockwise from left-top, and
     * midpoints 4 to 7 go left, top, right, bottom, so a corner code is also the corner index
     * passed to the quadrangle.
     */
    public class Tracker {
        /** トラッカー無し. */
        public static final int NONE = -1;
        /** トラッカー左上. */
        public static final int CORNER_LEFT_TOP = NONE + 1;
        /** トラッカー右上. */
        public static final int CORNER_RIGHT_TOP = CORNER_LEFT_TOP + 1;
        /** トラッカー右下. */
        public static final int CORNER_RIGHT_BOTTOM = CORNER_RIGHT_TOP + 1;
        /** トラッカー左下. */
        public static final int CORNER_LEFT_BOTTOM = CORNER_RIGHT_BOTTOM + 1;
        /** トラッカー左辺中央. */
        public static final int MEDIAN_LEFT = CORNER_LEFT_BOTTOM + 1;
        /** トラッカー上辺中央. */
        public static final int MEDIAN_TOP = MEDIAN_LEFT + 1;
        /** トラッカー右辺中央. */
        public static final int MEDIAN_RIGHT = MEDIAN_TOP + 1;
        /** トラッカー下辺中央. */
        public static final int MEDIAN_BOTTOM = MEDIAN_RIGHT + 1;

        /**
         * コンストラクタ.
         */
        private Tracker() {
        }
    }

    /**
     * トラッカー種別を含むタッチ座標から、最も近いコーナートラッカー種別を取得する.
     * 最も近いものの決定は最短距離.
     *
     * @param touchPoint Android座標系のタッチ位置
     * @param trackRadius トラッカー反応範囲（ピクセル座標系）
     * @param nowQuadrangle 現在の描画図形
     *
     * @return 最も近いトラッカー種別(CNMLGSTFigureUtils.Trackerの定数)
     */
    public static int getNearestCornerTracker(@NonNull PointF touchPoint,
                                              double trackRadius,
                                              @Nullable CNMLGSTQuadrangle nowQuadrangle) {
        // NONE is kept when no corner lies strictly inside trackRadius, and is returned at once
        // for a null quadrangle.
        int ret = Tracker.NONE;

        if (nowQuadrangle == null) {
            return ret;
        }

        double minDist = Double.MAX_VALUE;

        // Corners are checked in code order, and a later one wins only at a strictly smaller
        // distance, so on a tie the lower code stays; with radius 30 and distances 40, 20, 20, 50
        // the result is CORNER_RIGHT_TOP.
        for (int i = Tracker.CORNER_LEFT_TOP; i <= Tracker.CORNER_LEFT_BOTTOM; i++) {
            CNMLGSTVector diff = new CNMLGSTVector(getCornerPoint(i, nowQuadrangle), touchPoint);
            double dist = CNMLGSTVector.getNorm(diff);
            if ((dist < minDist) && (dist < trackRadius)) {
                ret = i;
                minDist = dist;
            }
        }

        return ret;
    }

    /**
     * トラッカー種別を含むタッチ座標から、最も近い辺中央トラッカー種別を取得する。
     * 最も近いものの決定は最短距離。
     *
     * @param touchPoint Android座標系のタッチ位置
     * @param trackRadius トラッカー反応範囲（ピクセル座標系）
     * @param nowQuadrangle 現在の描画図形
     *
     * @return 最も近いトラッカー種別(CNMLGSTFigureUtils.Trackerの定数)
     */
    public static int getNearestMedianTracker(@NonNull PointF touchPoint,
                                              double trackRadius,
                                              @NonNull CNMLGSTQuadrangle nowQuadrangle) {
        // Unlike the corner search there is no null check here, so nowQuadrangle must be non-null.
        int ret = Tracker.NONE;
        double minDist = Double.MAX_VALUE;

        // Same strict-radius, first-wins-on-tie rule as the corner search, over midpoint codes 4
        // to 7.
        for (int i = Tracker.MEDIAN_LEFT; i <= Tracker.MEDIAN_BOTTOM; i++) {
            CNMLGSTVector diff = new CNMLGSTVector(
                    getLineMedianPoint(i, nowQuadrangle),
                                                   touchPoint);
            double dist = CNMLGSTVector.getNorm(diff);
            if ((dist < minDist) && (dist < trackRadius)) {
                ret = i;
                minDist = dist;
            }
        }

        return ret;
    }

    /**
     * 内部正規化済みトラッカー種別から対応する図形コーナー座標を取り出す.
     *
     * @param tracker 内部正規化済みトラッカー種別
     * @param quadrangle 図形
     *
     * @return 対応する図形コーナー座標
     */
    @NonNull
    public static PointF getCornerPoint(int tracker, @NonNull CNMLGSTQuadrangle quadrangle) {
        int normalTracker = tracker;
        // Any non-corner code, NONE and midpoint codes included, falls back to the left-top
        // corner.
        if (!isCorner(normalTracker)) {
            normalTracker = Tracker.CORNER_LEFT_TOP;
        }
        return quadrangle.getCorner(normalTracker);
    }

    /**
     * トラッカー種別に対応する辺の開始点を取り出す。
     * 辺は時計回りに定義されたものとする。
     *
     * トラッカーから中点，起点，終点の全てを取得可能。
     *
     * @param tracker 取得したいトラッカー種別
     * @param quadrangle 図形
     *
     * @return 辺開始点
     */
    @NonNull
    public static PointF getLineStartPoint(int tracker, @NonNull CNMLGSTQuadrangle quadrangle) {
        int normalTracker = tracker;
        // A non-midpoint code falls back to the left edge, as in getLineEndPoint and
        // getLineMedianPoint, so the three results stay on one edge.
        if (!isMedian(normalTracker)) {
            normalTracker = Tracker.MEDIAN_LEFT;
        }
        // The start is the corner before the end corner in clockwise order: MEDIAN_LEFT (4) gives
        // corner 3, left-bottom; MEDIAN_TOP (5) gives 0; MEDIAN_RIGHT (6) gives 1; MEDIAN_BOTTOM
        // (7) gives 2.
        return quadrangle.getCorner((normalTracker + 3) % 4);
    }

    /**
     * トラッカー種別に対応する辺の終了点を取り出す。
     * 辺は時計回りに定義されたものとする。
     *
     * トラッカーから中点，起点，終点の全てを取得可能。
     *
     * @param tracker 取得したいトラッカー種別
     * @param quadrangle 図形
     *
     * @return 辺終了点
     */
    @NonNull
    public static PointF getLineEndPoint(int tracker, @NonNull CNMLGSTQuadrangle quadrangle) {
        int normalTracker = tracker;
        if (!isMedian(normalTracker)) {
            normalTracker = Tracker.MEDIAN_LEFT;
        }

        // Code mod 4 gives the end corner: 4 gives 0 (left-top), 5 gives 1, 6 gives 2 and 7 gives
        // 3, so each edge runs clockwise from its start to this corner.
        return quadrangle.getCorner(normalTracker % 4);
    }

    /**
     * トラッカー種別に対応する辺の中点を取り出す。
     *
     * @param tracker 取得したいトラッカー種別
     * @param quadrangle 図形
     *
     * @return 辺中点
     */
    @NonNull
    public static PointF getLineMedianPoint(int tracker, @NonNull CNMLGSTQuadrangle quadrangle) {
        int normalTracker = tracker;
        if (!isMedian(normalTracker)) {
            normalTracker = Tracker.MEDIAN_LEFT;
        }

        // Subtracting MEDIAN_LEFT turns codes 4 to 7 into midpoint indexes 0 to 3.
        return quadrangle.getMedian(normalTracker - Tracker.MEDIAN_LEFT);
    }

    /**
     * トラッカー種別に対応する線から線分を構築。
     * 辺は時計回りに定義されたものとする.
     *
     * @param tracker 取得したいトラッカー種別
     * @param quadrangle 図形
     *
     * @return cnmlgstlineのクラス
     */
    @NonNull
    public static CNMLGSTLine getQuadrangleLine(int tracker, @NonNull CNMLGSTQuadrangle quadrangle) {
        // Start and end come from the same tracker code, so the line runs clockwise along that one
        // edge.
        return new CNMLGSTLine(getLineStartPoint(tracker, quadrangle),
                                                 getLineEndPoint(tracker, quadrangle));
    }

    /**
     * 内部表現したトラッカーnoから座標を取得する。
     *
     * @param trackNo 座標取得したいトラッカー種別
     * @param quadrangle 図形
     *
     * @return 座標
     */
    @Nullable
    public static PointF getTrackerPoint(int trackNo, @Nullable CNMLGSTQuadrangle quadrangle) {
        // Null only when the quadrangle is null; NONE or any other non-midpoint code goes through
        // getCornerPoint and so yields the left-top corner.
        PointF ret = null;
        if (quadrangle != null) {
            if (CNMLGSTFigureUtils.isMedian(trackNo)) {
                ret = CNMLGSTFigureUtils.getLineMedianPoint(trackNo, quadrangle);
            } else {
                ret = CNMLGSTFigureUtils.getCornerPoint(trackNo, quadrangle);
            }
        }
        return ret;
    }

    /**
     * 図形に対して、任意のコーナー座標を任意の直線上に移動させた図形を生成する。
     * 他のコーナー位置は移動コーナー隣接辺直線上の位置となる。
     * 移動直線と隣接辺直線が平行の場合、四角形が単純四角形でなくなったり、凸多角形でなくなった
     * りする可能性がある。
     *
     * @param baseCorner 移動対象コーナー種別。{@link CNMLGSTFigureUtils.Tracker}の定数。
     * @param figure 基本図形
     * @param baseLine 移動直線
     *
     * @return 移動後図形
     */
    @NonNull
    public static CNMLGSTQuadrangle moveCornerToOverLine(int baseCorner, @NonNull CNMLGSTQuadrangle figure, @NonNull CNMLGSTLine baseLine) {
        // The corners are gathered into a fresh array, which the assignments below change, and the
        // result is built from it as a new quadrangle.
        PointF[] corners = new PointF[4];
        corners[0] = figure.getCorner(0);
        corners[1] = figure.getCorner(1);
        corners[2] = figure.getCorner(2);
        corners[3] = figure.getCorner(3);

        // prevTracker is the corner before baseCorner clockwise; adding MEDIAN_LEFT makes it the
        // midpoint code whose edge ends at that corner. For example, baseCorner 1 (right-top)
        // gives prevTracker 0 and MEDIAN_LEFT, the edge from corner 3 to corner 0.
        int prevTracker = (baseCorner + 3) % 4;
        CNMLGSTLine prevLine = getQuadrangleLine(prevTracker
                                          + CNMLGSTFigureUtils.Tracker.MEDIAN_LEFT, figure);

        // The corner after baseCorner, as a midpoint code whose edge starts at baseCorner;
        // baseCorner 1 gives MEDIAN_RIGHT (6), the edge from corner 1 to corner 2.
        int nextTracker = ((baseCorner + 1) % 4)
                          + CNMLGSTFigureUtils.Tracker.MEDIAN_LEFT;
        CNMLGSTLine nextLine = getQuadrangleLine(nextTracker, figure);

        // Each new corner is where baseLine crosses one of the two edges flanking the edge from
        // prevTracker to baseCorner. In the example, corners 0 and 1 both move onto baseLine along
        // the left and right edges while corners 2 and 3 stay.
        PointF prevNow = CNMLGSTLine.calcCrossPoint(baseLine, prevLine);
        PointF nextNow = CNMLGSTLine.calcCrossPoint(baseLine, nextLine);
        corners[prevTracker] = prevNow;
        corners[baseCorner % 4] = nextNow;

        return new CNMLGSTQuadrangle(corners);
    }

    /**
     * True only for codes 0 to 3; NONE (-1) is excluded.
     */
    public static boolean isCorner(int trackNo) {
        return trackNo >= Tracker.CORNER_LEFT_TOP
                && trackNo <= Tracker.CORNER_LEFT_BOTTOM;
    }

    /**
     * True only for codes 4 to 7.
     */
    public static boolean isMedian(int trackNo) {
        return trackNo >= Tracker.MEDIAN_LEFT
                && trackNo <= Tracker.MEDIAN_BOTTOM;
    }
}
