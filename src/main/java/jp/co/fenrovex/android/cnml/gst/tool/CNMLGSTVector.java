package jp.co.fenrovex.android.cnml.gst.tool;

import android.graphics.PointF;

import androidx.annotation.NonNull;

/**
 * ベクトル要素。
 *
 */
public class CNMLGSTVector {
    /** data. */
    final float mX;
    /** data. */
    final float mY;
    /** data. */
    final double mNorm;
    /** data. */
    final double mCos;
    /** data. */
    final double mSin;

    /**
     * コンストラクタ。
     *
     * @param x x変化量
     * @param y y変化量
     */
    public CNMLGSTVector(final float x, final float y) {
        mX = x;
        mY = y;
        mNorm = convertToNorm(mX, mY);
        mCos = convertToCos(mX, mNorm);
        mSin = convertToSin(mY, mNorm);
    }

    /**
     * コンストラクタ。
     *
     * @param start 始点
     * @param end 終点
     */
    public CNMLGSTVector(@NonNull final PointF start, @NonNull final PointF end) {
        // The vector points from start to end.
        mX = end.x - start.x;
        mY = end.y - start.y;
        mNorm = convertToNorm(mX, mY);
        mCos = convertToCos(mX, mNorm);
        mSin = convertToSin(mY, mNorm);
    }

    /**
     * コンストラクタ。
     *
     * @param line 直線
     */
    public CNMLGSTVector(@NonNull final CNMLGSTLine line) {
        // (b, -a) lies along the line. For a line built from p1 to p2 it points from p2 to p1. For
        // example, (0,0) and (2,2) give (-2,-2).
        mX = line.mB;
        mY = -line.mA;
        mNorm = convertToNorm(mX, mY);
        mCos = convertToCos(mX, mNorm);
        mSin = convertToSin(mY, mNorm);
    }

    /**
     * ノルムを取得する。
     *
     * @param vec ベクトル要素
     * @return ノルム
     */
    public static double getNorm(@NonNull final CNMLGSTVector vec) {
        return vec.mNorm;
    }

    /**
     * ノルムを算出する。
     *
     * @param x x変化量
     * @param y y変化量
     * @return ノルム
     */
    private static double convertToNorm(final float x, final float y) {
        return Math.sqrt((x * x) + (y * y));
    }

    /**
     * コサイン成分を算出する。
     *
     * @param x x変化量
     * @param norm ノルム
     * @return コサイン成分
     */
    private static double convertToCos(final float x, final double norm) {
        // A zero-length vector gets cos 1 and sin 0, so it counts as pointing along +x. In
        // sortCorners it can therefore win the max-cos search.
        double cos = 1.0d;

        if (0 < norm) {
            cos = x / norm;
        }

        return cos;
    }

    /**
     * サイン成分を算出する。
     *
     * @param y y変化量
     * @param norm ノルム
     * @return サイン成分
     */
    private static double convertToSin(final float y, final double norm) {
        double sin = 0.0d;

        if (0 < norm) {
            sin = y / norm;
        }

        return sin;
    }

    /**
     * 外積を計算する。<br>
     * targetを右回転方向とする。
     *
     * @param target 対象のベクトル要素
     * @param op 参照するベクトル要素
     * @return 外積
     */
    public static float calcExteriorProduct(@NonNull final CNMLGSTVector target, @NonNull final CNMLGSTVector op) {
        // This is the z component of the 2D cross product. For example, target (1,0) and op (0,1)
        // give 1, a clockwise turn on a y-down screen.
        return target.mX * op.mY - target.mY * op.mX;
    }

    /**
     * ベクトル要素のなす角を算出する。
     *
     * @param target 対象のベクトル要素
     * @param op 参照するベクトル要素
     * @return ベクトル間の角度(rad)
     */
    public static double calcVectorRadian(@NonNull final CNMLGSTVector target, @NonNull final CNMLGSTVector op) {
        // acos gives 0..π, and the sign of sin(θtarget - θop) extends it to [0, 2π). For example,
        // target (0,1) and op (1,0) give π/2. Swapped, they give 3π/2.
        double rad = Math.acos(target.mCos * op.mCos + target.mSin * op.mSin);

        double exp = target.mSin * op.mCos - target.mCos * op.mSin;
        if (exp < 0d) {
            rad = (Math.PI * 2) - rad;
        }

        return rad;
    }

    /**
     * ベクトル要素の角度を算出する。<br>
     * <br>
     * target と (1,0)との間の角度。
     *
     * @param target 対象のベクトル要素
     * @return ベクトル間の角度
     */
    public static double calcVectorRadian(@NonNull final CNMLGSTVector target) {
        // 角度0度の基準ベクトル (1、0)
        final double rad = Math.acos(target.mCos);
        // The result is in [0, 2π). For example, (0,-1) gives 3π/2.
        if (target.mSin < 0d) {
            return (Math.PI * 2) - rad;
        }
        return rad;
    }
}
