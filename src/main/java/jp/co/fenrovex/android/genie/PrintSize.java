package jp.co.fenrovex.android.genie;

/**
 * Output size of the rendering: either a resolution in dpi, with an optional trimming box, or a
 * fixed width and height.
 */
public class PrintSize {

	private int resolution_;
	private int scale_ = 1;
	private int width_;
	private int height_;
	private GenieDefine.OutputOrientation orientation_ = GenieDefine.OutputOrientation.ORIENTATION_SAME_AS_INPUT;
	private boolean keepAspect_;
	private boolean rotate_;
	private TrimmingBox trimmingBox_;

	public PrintSize(int resolution) {
		this.resolution_ = resolution;
	}

	public PrintSize(int resolution, TrimmingBox trimmingBox) {
		this(resolution);
		this.trimmingBox_ = trimmingBox;
	}

	public PrintSize(int scale, int resolution, boolean keepAspect, boolean rotate) {
		this(resolution);
		this.scale_ = scale;
		this.keepAspect_ = keepAspect;
		this.rotate_ = rotate;
	}

	public PrintSize(int width, int height, GenieDefine.OutputOrientation orientation, boolean keepAspect) {
		this.width_ = width;
		this.height_ = height;
		this.orientation_ = orientation;
		this.keepAspect_ = keepAspect;
	}

	public int getResolution() {
		return resolution_;
	}

	public int getScale() {
		return scale_;
	}

	public int getWidth() {
		return width_;
	}

	public int getHeight() {
		return height_;
	}

	public GenieDefine.OutputOrientation getOrientation() {
		return orientation_;
	}

	public boolean isKeepAspect() {
		return keepAspect_;
	}

	public boolean isRotate() {
		return rotate_;
	}

	public TrimmingBox getTrimmingBox() {
		return trimmingBox_;
	}
}
