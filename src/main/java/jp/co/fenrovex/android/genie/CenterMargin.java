/*
 * Holds a non-negative pair of center margins and can clear one axis according to the output
 * orientation.
 */
package jp.co.fenrovex.android.genie;

public class CenterMargin {

	private double x_;
	private double y_;

	private static final double DOUBLE_MAX = Double.MAX_VALUE;

	public CenterMargin(double x, double y) {

		// The range test also rejects NaN, since any comparison with NaN is false, and positive
		// infinity, which exceeds Double.MAX_VALUE.
		if (!(0D <= x && x <= DOUBLE_MAX))
			throw new IllegalArgumentException("Invalid x");
		if (!(0D <= y && y <= DOUBLE_MAX))
			throw new IllegalArgumentException("Invalid y");

		this.x_ = x;
		this.y_ = y;
	}

	public void ResetCenterMargin(int centerMarginType,
			GenieDefine.OutputOrientation Orientation) {
		// Only type 2 changes anything; for other types or orientations both values stay as
		// constructed.
		if (centerMarginType == 2) {
			if (Orientation == GenieDefine.OutputOrientation.ORIENTATION_PORTRAIT) {
				// 縦向きのみの場合、横軸を0に設定
				x_ = 0;
			} else if (Orientation == GenieDefine.OutputOrientation.ORIENTATION_LANDSCAPE) {
				// 横向きのみの場合、縦軸を0に設定
				y_ = 0;
			}
		}
	}

	public double getCenterMarginX() {
		return x_;
	}

	public double getCenterMarginY() {
		return y_;
	}
}
