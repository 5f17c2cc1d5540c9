/*
 * Builds 3x3 perspective matrices from quadrilateral corners. fromPoints maps the unit square onto
 * four points and uses a simpler affine form when the points form a parallelogram. compose calls
 * fromPoints for both the source and destination quads, then multiplies the destination matrix by
 * the adjugate of the source matrix, which gives one map from the first quad to the second.
 * Instances are immutable: all nine entries are final and are set once by the constructor.
 */
package geometry;

import util.MathUtil;

public final class Homography {
  public final float m00, m01, m02, m10, m11, m12, m20, m21, m22;

  /**
   * Arguments come column by column, starting with m00, m10, m20, so callers must pass entries in
   * that order rather than in row order; each value is stored unchanged in the matching field.
   */
  public Homography(
      float m00,
      float m10,
      float m20,
      float m01,
      float m11,
      float m21,
      float m02,
      float m12,
      float m22) {
    this.m00 = m00;
    this.m01 = m01;
    this.m02 = m02;
    this.m10 = m10;
    this.m11 = m11;
    this.m12 = m12;
    this.m20 = m20;
    this.m21 = m21;
    this.m22 = m22;
  }

  /** Maps the first quadrilateral onto the second by way of the unit square. */
  public static Homography compose(
      float src0x,
      float src0y,
      float src1x,
      float src1y,
      float src2x,
      float src2y,
      float src3x,
      float src3y,
      float dst0x,
      float dst0y,
      float dst1x,
      float dst1y,
      float dst2x,
      float dst2y,
      float dst3x,
      float dst3y) {
    // The adjugate computed below stands in for the inverse of src. It differs from the true
    // inverse only by the factor of the determinant, and a homography is unchanged by scaling, so
    // no division is done.
    Homography src = fromPoints(src0x, src0y, src1x, src1y, src2x, src2y, src3x, src3y);
    // adjugate of the source mapping
    float A = src.m11 * src.m22 - src.m12 * src.m21;
    float B = src.m12 * src.m20 - src.m10 * src.m22;
    float C = src.m10 * src.m21 - src.m11 * src.m20;
    float D = src.m02 * src.m21 - src.m01 * src.m22;
    float E = src.m00 * src.m22 - src.m02 * src.m20;
    float F = src.m01 * src.m20 - src.m00 * src.m21;
    float G = src.m01 * src.m12 - src.m02 * src.m11;
    float H = src.m02 * src.m10 - src.m00 * src.m12;
    float I = src.m00 * src.m11 - src.m01 * src.m10;
    Homography dst = fromPoints(dst0x, dst0y, dst1x, dst1y, dst2x, dst2y, dst3x, dst3y);
    // Each result entry sums three products of dst entries with adjugate entries, forming the
    // matrix product of dst and the inverted source map.
    return new Homography(
        dst.m10 * D + dst.m00 * A + dst.m20 * G,
        dst.m20 * H + (dst.m10 * E + dst.m00 * B),
        dst.m20 * I + (dst.m10 * F + dst.m00 * C),
        dst.m21 * G + (dst.m11 * D + dst.m01 * A),
        dst.m21 * H + (dst.m11 * E + dst.m01 * B),
        dst.m11 * F + dst.m01 * C + dst.m21 * I,
        G * dst.m22 + (D * dst.m12 + A * dst.m02),
        E * dst.m12 + B * dst.m02 + H * dst.m22,
        dst.m22 * I + (dst.m12 * F + dst.m02 * C));
  }

  /** Maps the unit square onto the given quadrilateral. */
  public static Homography fromPoints(
      float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
    // x02 and y02 are both zero exactly when x0+x2 equals x1+x3 and y0+y2 equals y1+y3. Then the
    // diagonals share a midpoint and the points form a parallelogram.
    float x02 = x0 - x1 + x2 - x3;
    float y02 = y0 - y1 + y2 - y3;
    if (x02 == 0.0f && y02 == 0.0f) {
      // Parallelogram case: there are no perspective terms, and the translation is (x0, y0). For
      // the points (0,0), (2,0), (2,2), (0,2) both sums are 0, which gives m00=2, m10=0, m01=0,
      // m11=2 and m20=m21=0.
      return new Homography(
          x1 - x0, x2 - x1, x0,
          y1 - y0, y2 - y1, y0,
          0.0f, 0.0f, 1.0f);
    } else {
      float x1sub2 = x1 - x2;
      float x3sub2 = x3 - x2;
      float y1sub2 = y1 - y2;
      float y3sub2 = y3 - y2;
      // det is the cross product of the edges running from point 2 to points 1 and 3; it is the
      // last argument to both crossDiv calls that yield the perspective terms a and b.
      float det = x1sub2 * y3sub2 - x3sub2 * y1sub2;
      float a = MathUtil.crossDiv(x3sub2, y02, y3sub2 * x02, det);
      float b = MathUtil.crossDiv(x02, y1sub2, x1sub2 * y02, det);
      float c = x0;
      float f = y0;
      // The remaining entries are corner differences corrected by a and b, so the last perspective
      // column becomes (a, b, 1).
      float d = x1 - x0 + a * x1;
      float e = x3 - x0 + b * x3;
      float g = y1 - y0 + a * y1;
      float h = y3 - y0 + b * y3;
      return new Homography(
          d, e, c,
          g, h, f,
          a, b, 1.0f);
    }
  }
}
