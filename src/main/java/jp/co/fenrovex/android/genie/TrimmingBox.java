package jp.co.fenrovex.android.genie;

/**
 * Offsets in pixels trimmed from each side of the rendered page.
 */
public class TrimmingBox {

	private final int left_;
	private final int right_;
	private final int top_;
	private final int bottom_;

	public TrimmingBox(int left, int right, int top, int bottom) {
		this.left_ = left;
		this.right_ = right;
		this.top_ = top;
		this.bottom_ = bottom;
	}

	public int getOffsetLeft() {
		return left_;
	}

	public int getOffsetRight() {
		return right_;
	}

	public int getOffsetTop() {
		return top_;
	}

	public int getOffsetBottom() {
		return bottom_;
	}
}
