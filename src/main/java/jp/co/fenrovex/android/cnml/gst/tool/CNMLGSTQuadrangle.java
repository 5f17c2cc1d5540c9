/*
 * Turns four points into an ordered four-cornered shape: construction copies the points, reorders
 * them into one winding with a chosen corner at index 0, then derives four edge lines and four
 * edge midpoints from that order. Corners, midpoints and lines are kept in step, since every path
 * that changes corners (constructors, adjustArea, moveCorner) rebuilds midpoints and lines
 * afterwards, while only the constructors reorder. Getters hand out copies, so stored values
 * change only through moveCorner or adjustArea. Static checks test edge lengths and the signs of
 * cross products of consecutive edges to tell a convex shape from a self-crossing one.
 */
package jp.co.fenrovex.android.cnml.gst.tool;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 四辺形要素。
 * <p>
 * 点 Corner(4点)　→ 辺 line(4辺：corner間を結ぶ直線)　→ 中点 Median(4点：各辺の中点)
 * </p>
 * <p>
 * インデックスは corner の index に準拠する。 辺の場合は corner の index を終点とする<br>
 * </p>
 */
public class CNMLGSTQuadrangle {

    /** Cornerのサイズ. */
    private static final int CORNER_SIZE = 4;

    /** data. */
    private final PointF[] mCorners;
    /** data. */
    private PointF[] mMedians;
    /** data. */
    private CNMLGSTLine[] mLines;

    /**
     * コンストラクタ。
     *
     * @param corners 点群。以下の順に格納されている。<br>
     *         0：左上 1：右上 2：右下 3：左下
     */
    public CNMLGSTQuadrangle(@NonNull final PointF[] corners) {
        // sortCorners can return null; in that case mMedians and mLines stay null, which is what
        // the two null checks guard.
        mCorners = sortCorners(corners);

        if (null != mCorners) {
            mMedians = calcMedian(mCorners);
        }
        if (null != mCorners) {
            mLines = calcLine(mCorners);
        }
    }

    /**
     * コンストラクタ。
     *
     * @param ltPoint 左上の点
     * @param rtPoint 右上の点
     * @param rbPoint 右下の点
     * @param lbPoint 左下の点
     */
    public CNMLGSTQuadrangle(@NonNull final PointF ltPoint, @NonNull final PointF rtPoint, @NonNull final PointF rbPoint,
            @NonNull final PointF lbPoint) {
        // The parameter names do not fix the final order; the points go through the same
        // sortCorners path as the array constructor.
        final PointF[] corners = {ltPoint, rtPoint, rbPoint, lbPoint};
        mCorners = sortCorners(corners);

        if (null != mCorners) {
            mMedians = calcMedian(mCorners);
        }
        if (null != mCorners) {
            mLines = calcLine(mCorners);
        }
    }

    /**
     * コピーコンストラクタ。
     *
     * @param quad インスタンス
     */
    public CNMLGSTQuadrangle(@NonNull final CNMLGSTQuadrangle quad) {
        // getCorner returns fresh PointF copies, so the new instance shares no point objects with
        // quad.
        final PointF[] corners = new PointF[4];
        corners[0] = quad.getCorner(0);
        corners[1] = quad.getCorner(1);
        corners[2] = quad.getCorner(2);
        corners[3] = quad.getCorner(3);

        mCorners = sortCorners(corners);

        if (null != mCorners) {
            mMedians = calcMedian(mCorners);
        }
        if (null != mCorners) {
            mLines = calcLine(mCorners);
        }
    }

    /**
     * 座標配列を左上、右上、右下、左下の順に並べ替える。
     *
     * @param orgCorners 座標配列
     * @return 座標配列
     */
    @Nullable
    private static PointF[] sortCorners(@NonNull final PointF[] orgCorners) {
        // The result array is created first so a wrong-length input yields four empty slots rather
        // than null.
        final PointF[] corners = new PointF[CORNER_SIZE];
        if (orgCorners.length != CORNER_SIZE) {
            return corners;
        }

        // コピー
        final PointF[] prevCorners = {new PointF(orgCorners[0].x, orgCorners[0].y),
                new PointF(orgCorners[1].x, orgCorners[1].y), new PointF(orgCorners[2].x, orgCorners[2].y),
                new PointF(orgCorners[3].x, orgCorners[3].y)};

        // 時計回りに並べ替え
        final PointF a = prevCorners[0];
        // Vectors from corner 0 to each other corner; only their unit directions (mCos, mSin) are
        // used by the angle test below.
        final CNMLGSTVector v1 = (null != a && null != prevCorners[1]) ? new CNMLGSTVector(a, prevCorners[1]) : null;
        final CNMLGSTVector v2 = (null != a && null != prevCorners[2]) ? new CNMLGSTVector(a, prevCorners[2]) : null;
        final CNMLGSTVector v3 = (null != a && null != prevCorners[3]) ? new CNMLGSTVector(a, prevCorners[3]) : null;

        if (null == v1 || null == v2 || null == v3) {
            // ベクトルの作成に失敗
            return null;
        }

        // Each dot product of unit vectors is the cosine of the angle between two directions seen
        // from corner 0; the smallest marks the widest pair, taken as the two corners next to
        // corner 0, leaving the third as the one across the diagonal.
        final double dot12 = v1.mCos * v2.mCos + v1.mSin * v2.mSin;
        final double dot23 = v2.mCos * v3.mCos + v2.mSin * v3.mSin;
        final double dot31 = v3.mCos * v1.mCos + v3.mSin * v1.mSin;

        // Puts the diagonal corner at index 2. Example 0=(0,0), 1=(1,0), 2=(0,1), 3=(1,1):
        // dot12=0, dot23 and dot31 are about 0.707, so 2 and 3 swap, giving
        // (0,0),(1,0),(1,1),(0,1).
        if (dot12 <= dot23 && dot12 <= dot31) {
            // 2,3swap
            final PointF tmp = prevCorners[2];
            prevCorners[2] = prevCorners[3];
            prevCorners[3] = tmp;
        } else if (dot23 <= dot12 && dot23 <= dot31) {
            // 1,2swap
            final PointF tmp = prevCorners[1];
            prevCorners[1] = prevCorners[2];
            prevCorners[2] = tmp;
        } else {
            // 3のみ:そのまま
        }

        // 上方を向くベクトルのとき反転処理
        final PointF b = prevCorners[1];
        // ベクトル[1 0]
        final CNMLGSTVector v4 = (null != a && null != b) ? new CNMLGSTVector(b, a) : null;
        // ベクトル[0 3]
        final CNMLGSTVector v5 = (null != a && null != prevCorners[3]) ? new CNMLGSTVector(a, prevCorners[3]) : null;
        // 外積が正の場合[1 3]のswap
        float exp;
        // Cross product of vector 1→0 and 0→3 fixes the winding. For 0=(0,0), 1=(1,0), 3=(0,1) it
        // is (-1)(1)-0 = -1, so nothing swaps; with 1 and 3 reversed it is +1 and swapping 1 and 3
        // restores the first direction. A zero product leaves the order as is.
        if (null != v4 && null != v5) {
            exp = CNMLGSTVector.calcExteriorProduct(v4, v5);
        } else {
            exp = 0.0f;
        }

        if (exp > 0) {
            final PointF tmp = prevCorners[3];
            prevCorners[3] = prevCorners[1];
            prevCorners[1] = tmp;
        }

        // 各∠最大値の始点を求める
        int maxIdx = 0;
        // -1 is the lowest possible cosine; since maxIdx starts at 0, the result stays valid even
        // when no edge beats it.
        double prevMaxCos = -1.0f;
        for (int i = 0; i < CORNER_SIZE; i++) {
            final PointF c1 = prevCorners[i];
            final PointF c2 = prevCorners[(i + 1) % CORNER_SIZE];

            if (null == c1 || null == c2) {
                return null;
            }

            // mCos of edge i→i+1 is its x direction, so the edge pointing most toward +x wins, and
            // the strict comparison keeps the earlier index on ties. For the square
            // (0,0),(1,0),(1,1),(0,1) the cosines are 1,0,-1,0, so maxIdx is 0.
            final double cos = new CNMLGSTVector(c1, c2).mCos;

            if (prevMaxCos < cos) {
                prevMaxCos = cos;
                maxIdx = i;
            }
        }
        // Rotates without changing the winding so the start of that edge becomes corner 0; maxIdx
        // 2 gives old corners 2,3,0,1.
        for (int i = 0; i < CORNER_SIZE; i++) {
            corners[i] = prevCorners[(i + maxIdx) % CORNER_SIZE];
        }

        return corners;
    }

    /**
     * 線要素群を作成して返す。
     * <p>
     * 作成される準拠するcorner間の直線群。<br>
     * [0]：左辺<br>
     * [1]：上辺<br>
     * [2]：右辺<br>
     * [3]：下辺<br>
     * </p>
     *
     * @param corners 4点の座標
     * @return 線要素群
     */
    @NonNull
    private static CNMLGSTLine[] calcLine(@NonNull final PointF[] corners) {
        final CNMLGSTLine[] lines = new CNMLGSTLine[CORNER_SIZE];
        if (corners.length != CORNER_SIZE) {
            return lines;
        }

        for (int i = 0; i < CORNER_SIZE; i++) {
            final PointF p1 = corners[(i + CORNER_SIZE - 1) % CORNER_SIZE];
            final PointF p2 = corners[i % CORNER_SIZE];

            // A null corner leaves that slot null, which getLine then returns as null.
            if (null != p1 && null != p2) {
                lines[i] = new CNMLGSTLine(p1, p2);
            }
        }

        return lines;
    }

    /**
     * 中点群を作成して返す。
     * <p>
     * 作成される準拠するcorner間の中点群。corner間を結ぶ直線の位置。<br>
     * [0]：左辺<br>
     * [1]：上辺<br>
     * [2]：右辺<br>
     * [3]：下辺<br>
     * </p>
     *
     * @param corners 4点の座標
     * @return 中点群
     */
    @NonNull
    private static PointF[] calcMedian(@NonNull final PointF[] corners) {
        final PointF[] medians = new PointF[CORNER_SIZE];
        if (corners.length != CORNER_SIZE) {
            return medians;
        }

        for (int i = 0; i < CORNER_SIZE; i++) {
            final PointF p1 = corners[(i + CORNER_SIZE - 1) % CORNER_SIZE];
            final PointF p2 = corners[i % CORNER_SIZE];

            // Midpoint i sits on the same edge as line i; median 0 is halfway between corner 3 and
            // corner 0.
            final float x = (p1.x + p2.x) / 2.0f;
            final float y = (p1.y + p2.y) / 2.0f;

            medians[i] = new PointF(x, y);
        }

        return medians;
    }

    /**
     * 四辺形の各コーナーを指定範囲内に収まるよう補正する。
     *
     * @param quad 四辺形要素
     * @param xs 範囲の左端
     * @param ys 範囲の上端
     * @param xe 範囲の右端
     * @param ye 範囲の下端
     */
    public static void adjustArea(@Nullable final CNMLGSTQuadrangle quad, final float xs, final float ys, final float xe,
            final float ye) {
        if (null == quad) {
            return;
        }
        // Clamps the stored points in place without re-sorting. x is tested against xs before xe,
        // so if xs exceeds xe every x ends at xe; y behaves the same with ys and ye.
        for (int i = 0; i < CORNER_SIZE; i++) {
            final PointF corner = quad.mCorners[i];
            if (corner.x < xs) {
                corner.x = xs;
            }
            if (corner.x > xe) {
                corner.x = xe;
            }
            if (corner.y < ys) {
                corner.y = ys;
            }
            if (corner.y > ye) {
                corner.y = ye;
            }
        }
        // Midpoints and lines were derived from the old corner values, so both are rebuilt.
        if (null != quad.mCorners) {
            quad.mMedians = calcMedian(quad.mCorners);
        }
        if (null != quad.mCorners) {
            quad.mLines = calcLine(quad.mCorners);
        }
    }

    /**
     * 指定したコーナーを移動し、中点と辺を再計算する。
     *
     * @param index コーナーのindex
     * @param loc 移動先の座標
     */
    public void moveCorner(final int index, @NonNull final PointF loc) {
        // An out-of-range index changes nothing; a valid one moves the stored point in place, and
        // the corner order is not recomputed even if the new position changes the winding.
        if (0 > index || index >= mCorners.length) {
            return;
        }
        final PointF target = mCorners[index];
        target.x = loc.x;
        target.y = loc.y;

        if (null != mCorners) {
            mMedians = calcMedian(mCorners);
        }
        if (null != mCorners) {
            mLines = calcLine(mCorners);
        }
    }

    /**
     * コーナー座標取得。
     *
     * @param index index 範囲外のindex値は0として扱う
     * @return 値
     */
    @NonNull
    public PointF getCorner(int index) {
        // Returns a copy, so changing the result does not affect the stored corner.
        if (0 > index || index >= mCorners.length) {
            index = 0;
        }
        return new PointF(mCorners[index].x, mCorners[index].y);
    }

    /**
     * 中点座標取得。
     *
     * @param index index
     * @return 値
     */
    @NonNull
    public PointF getMedian(int index) {
        if (0 > index || index >= mMedians.length) {
            index = 0;
        }
        return new PointF(mMedians[index].x, mMedians[index].y);
    }

    /**
     * コーナー辺線分取得。
     *
     * @param index index 範囲外のindex値は0として扱う
     * @return 値
     */
    @Nullable
    public CNMLGSTLine getLine(int index) {
        if (0 > index || index >= mLines.length) {
            index = 0;
        }
        // Copies the line so callers cannot change the stored one; a slot that was never built
        // yields null.
        final CNMLGSTLine line = mLines[index];
        if (null != line) {
            return new CNMLGSTLine(line);
        }

        return null;
    }

    /**
     * 辺の距離が精度の許容範囲内か判断する。
     *
     * @param quad 四辺形要素
     * @param precision 精度
     * @return true.許容範囲内
     */
    public static boolean checkCornerDistance(@NonNull final CNMLGSTQuadrangle quad, final double precision) {
        boolean isOK = true;
        for (int i = 0; i < CORNER_SIZE; i++) {
            final PointF p1 = quad.mCorners[i];
            final PointF p2 = quad.mCorners[(i + 1) % CORNER_SIZE];

            if (null == p1 || null == p2) {
                continue;
            }

            // Edge i runs from corner i to corner i+1; the check stops at the first length below
            // precision, while an equal length passes. Precision 10 with an edge of 9.9 gives
            // false.
            final CNMLGSTVector v = new CNMLGSTVector(p1, p2);
            if (v.mNorm < precision) {
                isOK = false;
                break;
            }
        }

        return isOK;
    }

    /**
     * 四辺形がクロス構造になっているか。
     *
     * @param quad 四辺形要素
     * @return true.外積の正負の数が同じ（クロス構造）
     */
    public static boolean checkCross(@NonNull final CNMLGSTQuadrangle quad) {
        // 4辺のベクトルの外積の符号を数える
        final CNMLGSTVector[] corVector = new CNMLGSTVector[CORNER_SIZE];
        if (null != quad.mCorners[0] && null != quad.mCorners[1]) {
            corVector[0] = new CNMLGSTVector(quad.mCorners[0], quad.mCorners[1]);
        }
        if (null != quad.mCorners[1] && null != quad.mCorners[2]) {
            corVector[1] = new CNMLGSTVector(quad.mCorners[1], quad.mCorners[2]);
        }
        if (null != quad.mCorners[2] && null != quad.mCorners[3]) {
            corVector[2] = new CNMLGSTVector(quad.mCorners[2], quad.mCorners[3]);
        }
        if (null != quad.mCorners[3] && null != quad.mCorners[0]) {
            corVector[3] = new CNMLGSTVector(quad.mCorners[3], quad.mCorners[0]);
        }

        int sus = 0;
        int noSu = 0;
        // Cross product of each edge with the next; zero products count toward neither sign. A
        // convex shape gives four of one sign (4 against 0, false); the bow-tie 0=(0,0), 1=(1,1),
        // 2=(1,0), 3=(0,1) gives -1,-1,+1,+1, so 2 equals 2 and the result is true. Four zero
        // products also give 0 equals 0, true.
        for (int i = 0; i < CORNER_SIZE; i++) {
            final CNMLGSTVector v1 = corVector[i];
            final CNMLGSTVector v2 = corVector[(i + 1) % CORNER_SIZE];

            float exp = 0;
            if (null != v1 && null != v2) {
                exp = CNMLGSTVector.calcExteriorProduct(v1, v2);
            }

            if (exp > 0) {
                sus++;
            } else if (exp < 0) {
                noSu++;
            }
        }
        // 異なる2方向にクロスした時は、プラスとマイナスの数は同じになる。
        return sus == noSu;

    }

    /**
     * 四辺形が問題ない形質かどうか。
     *
     * @param quad 四辺形要素
     * @return true.OK（スキャン対象として適している四辺形）
     */
    public static boolean checkQuadrangle(@NonNull final CNMLGSTQuadrangle quad) {
        // 凸多角形の判定
        // 4辺のベクトルの外積の符号が全て同じならば凸四角形

        final CNMLGSTVector[] corVector = new CNMLGSTVector[CORNER_SIZE];
        if (null != quad.mCorners[0] && null != quad.mCorners[1]) {
            corVector[0] = new CNMLGSTVector(quad.mCorners[0], quad.mCorners[1]);
        }
        if (null != quad.mCorners[1] && null != quad.mCorners[2]) {
            corVector[1] = new CNMLGSTVector(quad.mCorners[1], quad.mCorners[2]);
        }
        if (null != quad.mCorners[2] && null != quad.mCorners[3]) {
            corVector[2] = new CNMLGSTVector(quad.mCorners[2], quad.mCorners[3]);
        }
        if (null != quad.mCorners[3] && null != quad.mCorners[0]) {
            corVector[3] = new CNMLGSTVector(quad.mCorners[3], quad.mCorners[0]);
        }

        int sus = 0;
        int noSu = 0;

        // Same products as checkCross, but true only when all four are strictly of one sign; a
        // zero product, as from a repeated corner, leaves a count short of four and returns false.
        // The square (0,0),(1,0),(1,1),(0,1) gives +1 for every pair, so true.
        for (int i = 0; i < CORNER_SIZE; i++) {
            final CNMLGSTVector v1 = corVector[i];
            final CNMLGSTVector v2 = corVector[(i + 1) % CORNER_SIZE];

            float exp = 0;
            if (null != v1 && null != v2) {
                exp = CNMLGSTVector.calcExteriorProduct(v1, v2);
            }

            if (exp > 0) {
                sus++;
            } else if (exp < 0) {
                noSu++;
            }
        }
        return sus == CORNER_SIZE || noSu == CORNER_SIZE;

    }

}
