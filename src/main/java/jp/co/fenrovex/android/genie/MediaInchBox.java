package jp.co.fenrovex.android.genie;

/**
 * Size of a page in inches.
 */
public class MediaInchBox {

	private final double width_;
	private final double height_;

	public MediaInchBox(double width, double height) {
		this.width_ = width;
		this.height_ = height;
	}

	public double getWidth() {
		return width_;
	}

	public double getHeight() {
		return height_;
	}
}
