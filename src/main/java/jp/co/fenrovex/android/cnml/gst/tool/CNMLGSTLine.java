package jp.co.fenrovex.android.cnml.gst.tool;

import android.graphics.PointF;

import androidx.annotation.NonNull;

/**
 * 直線要素。
 * <p>
 * 直線の方程式 a * x + b * y + c = 0 とする。
 * </p>
 */
public class CNMLGSTLine {

    /** data. */
    final float mA;
    /** data. */
    final float mB;
    /** data. */
    final float mC;

    /** アクセス時の規定値. */
    public static final float NO_VALUE = Float.MAX_VALUE;

    /**
     * コンストラクタ。2点から構築する。
     *
     * @param p1 点1
     * @param p2 点2
     */
    public CNMLGSTLine(@NonNull final PointF p1, @NonNull final PointF p2) {
        // The coefficients come from the two points so that both satisfy a*x + b*y + c = 0. For
        // example, (0,0) and (2,2) give a=2, b=-2, c=0, which is the line y = x. Two equal points
        // give all three as 0.
        this.mA = p2.y - p1.y;
        this.mB = -p2.x + p1.x;
        this.mC = p2.x * p1.y - p1.x * p2.y;
    }

    /**
     * コピーコンストラクタ。
     *
     * @param line インスタンス
     */
    public CNMLGSTLine(@NonNull final CNMLGSTLine line) {
        this.mA = line.mA;
        this.mB = line.mB;
        this.mC = line.mC;
    }

    /**
     * 交点を求める。
     *
     * @param currentLine 一方の直線
     * @param op 他方の直線
     * @return 点
     */
    @NonNull
    public static PointF calcCrossPoint(@NonNull final CNMLGSTLine currentLine, @NonNull final CNMLGSTLine op) {
        float x;
        float y;

        final float a1 = currentLine.mA;
        final float a2 = op.mA;
        final float b1 = currentLine.mB;
        final float b2 = op.mB;
        final float c1 = currentLine.mC;
        final float c2 = op.mC;
        // Cramer's rule: x = dx/dz and y = dy/dz, where dz is the determinant. For example, y = x
        // (2,-2,0) and x + y - 2 = 0 (1,1,-2) give dx=4, dy=4, dz=4, so the crossing is (1,1).
        final float dx = -((b2 * c1) - (b1 * c2));
        final float dy = ((c1 * a2) - (c2 * a1));
        final float dz = ((a1 * b2) - (a2 * b1));

        // When both numerators are near 0, (0,0) is returned without dividing. This is checked
        // before dz.
        if (equalsDouble(dx, 0.0f) && equalsDouble(dy, 0.0f)) {
            // 同一直線上
            x = 0f;
            y = 0f;
        } else if (!equalsDouble(dz, 0.0f)) {
            // 一点で交差
            x = dx / dz;
            y = dy / dz;
        } else {
            // 平行
            x = CNMLGSTLine.NO_VALUE;
            y = CNMLGSTLine.NO_VALUE;
        }

        return new PointF(x, y);
    }

    /**
     * 算出値が0に収束しているか。
     *
     * @param d1 判定対象1
     * @param d2 判定対象2
     * @return true.収束
     */
    private static boolean equalsDouble(final double d1, final double d2) {
        // The tolerance is absolute and is not scaled by coordinate size.
        return Math.abs(d1 - d2) <= DOUBLE_DELTA;
    }

    private static final double DOUBLE_DELTA = 0.000000000000001d;

    /**
     * 計測点から直線までの距離を算出する。
     *
     * @param p 計測対象の点
     * @param op 対象の直線
     * @return 距離
     */
    public static float calcDistance(@NonNull final PointF p, @NonNull final CNMLGSTLine op) {
        // | ax+by+c |/sqrt( a*a+b*b )
        final double norm = Math.sqrt(op.mA * op.mA + op.mB * op.mB);
        // For example, point (0,2) and the line y = x give numb=4 and norm=sqrt(8), so the
        // distance is about 1.414.
        final double numb = Math.abs((op.mA * p.x) + (op.mB * p.y) + op.mC);

        double distance;
        if (!equalsDouble(numb, 0.0d)) {
            // norm is 0 only for a line built from two equal points.
            if (!equalsDouble(norm, 0.0d)) {
                distance = numb / norm;
            } else {
                // 方向ベクトルが0の場合あり得ない
                distance = CNMLGSTLine.NO_VALUE;
            }
        } else {
            // 点が直線上にある
            distance = 0f;
        }

        return (float) distance;
    }

}
