package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper;

import app.eula.ThemeAttributes;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import surface.MenuViewModel;

/**
 * Surface view for preview images.
 */
@SuppressWarnings("rawtypes")
public class ImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Mask color.
	 */
	public static final int MASK_COLOR = Color.argb(128, 128, 128, 128);

	/**
	 * Displayed Bitmap data.
	 */
	public Bitmap bitmap = null;

	/**
	 * Drawing matrix.
	 */
	public Matrix matrix = null;

	/**
	 * Is the Surface ready?
	 */
	public boolean surfaceReady = false;

	/**
	 * Trimming enabled?
	 */
	public boolean trimmingEnabled = false;

	/**
	 * Background padding color of the preview.<br>
	 * Used in order to adjust the displayed image to the aspect of the preview.
	 */
	public Integer paddingColor = null;

	/**
	 * Padding of the preview.
	 */
	public float padding = 0;

	/**
	 * Preview corner radius.
	 */
	public float cornerRadius = 0;

	/**
	 * Mask color drawing/painting object.
	 */
	public Paint maskPaint = null;

	/**
	 * Frame outer drawing/painting object.
	 */
	public Paint framePaint = null;

	/**
	 * Preview aspect ratio.
	 */
	public float aspectRatio = 0;

	/**
	 * Preview rect. Used to draw preview mask.
	 */
	public RectF frameRect = null;

	/**
	 * Constructor.
	 *
	 * @param context context
	 * @param attrs attributeSet
	 */
	public ImageSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The integer indices read below are positions within ThemeAttributes.themeAttributeIds,
		// not attribute ids, so reordering that array changes which value each read returns.
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, ThemeAttributes.themeAttributeIds, 0, 0);
		int maskColor = attributes.getColor(1, MASK_COLOR);
		int frameColor = attributes.getColor(2, Color.WHITE);
		cornerRadius = attributes.getDimension(3, 10.0f);
		// Field initializers have just run, so paddingColor is always null here and the styled
		// value, or transparent, is always taken.
		if (paddingColor == null) {
			paddingColor = attributes.getColor(0, Color.TRANSPARENT);
		}
		padding = attributes.getDimension(4, 10.0f);
		// Recycle only after the last read from the TypedArray.
		attributes.recycle();

		maskPaint = new Paint();
		maskPaint.setColor(maskColor);

		framePaint = new Paint();
		framePaint.setColor(frameColor);
		framePaint.setAntiAlias(true);

		// A translucent surface lets a transparent padding color show the views behind the
		// surface.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Registering the callback keeps surfaceReady in step with the surface lifecycle.
		getHolder().addCallback(this);

		addOnLayoutChangeListener(new MenuViewModel(this));
	}

	/**
	 * Updates the mask region.
	 */
	public final void updateFrameRect() {
		// Before the first layout there is no size to fit a frame into, so frameRect stays null
		// until a later call.
		if (getWidth() == 0 || getHeight() == 0) {
			frameRect = null;
			return;
		}

		float viewWidth = getWidth() - padding * 2;
		float viewHeight = getHeight() - padding * 2;
		float frameWidth;
		float frameHeight;
		// Fits a frame of width/height = aspectRatio into the padded area, truncating the computed
		// side to whole pixels. Example: 420x320 view, padding 10, leaves 400x300; 400/300 >= 1.0,
		// so the frame is 300x300 at left 60, top 10. An aspectRatio of 0 gives a zero-width
		// frame.
		if (viewWidth / viewHeight >= aspectRatio) {
			frameWidth = (int)(viewHeight * aspectRatio);
			frameHeight = viewHeight;
		} else {
			frameWidth = viewWidth;
			frameHeight = (int)(viewWidth / aspectRatio);
		}

		float left = padding + (getWidth() - padding * 2 - frameWidth) / 2;
		float top = padding + (getHeight() - padding * 2 - frameHeight) / 2;
		frameRect = new RectF(left, top, left + frameWidth, top + frameHeight);
	}

	/**
	 * Changes the preview aspect ratio to match the specified orientation.
	 *
	 * @param orientation Device orientation (Portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
	 * @return true if the aspect ratio has been changed, else false
	 */
	@SuppressWarnings("unused")
	public final boolean applyOrientation(int orientation) {
		// Flips the ratio only when it disagrees with the requested orientation. Example: 0.75
		// under portrait becomes 1.333. A ratio of exactly 1 is inverted to itself and still
		// reports true.
		boolean consistency = true;

		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && aspectRatio <= 1) {
			setAspectRatio(1 / aspectRatio);
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && aspectRatio >= 1) {
			setAspectRatio(1 / aspectRatio);
		} else {
			consistency = false;
		}

		return consistency;
	}

	/**
	 * Re-draws the image.
	 */
	public final void redraw() {
		// The owner must set both bitmap and matrix before anything is drawn.
		if (getVisibility() != View.VISIBLE) {
			return;
		}

		if (bitmap == null || matrix == null) {
			return;
		}

		// lockCanvas returns null while no surface exists. Each successful lock must reach
		// unlockCanvasAndPost, so no early return may be added between the two.
		Canvas canvas = getHolder().lockCanvas();
		if (canvas == null) {
			return;
		}

		// SRC replaces pixels including alpha, so a transparent padding color clears the previous
		// frame instead of blending over it.
		canvas.drawColor(paddingColor, PorterDuff.Mode.SRC);
		canvas.drawBitmap(bitmap, matrix, new Paint());

		if (trimmingEnabled) {
			// frameRect must be non-null here. It is set by updateFrameRect once the view has a
			// size. The outer rectangle is clockwise and the frame counter-clockwise, so the frame
			// becomes a hole and only the area outside it is masked.
			Path path = new Path();
			path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			path.addRect(frameRect, Path.Direction.CCW);
			canvas.drawPath(path, maskPaint);

			// The rounded rectangle extends cornerRadius beyond the frame on every side. Cutting
			// the frame out of it leaves a border ring cornerRadius wide.
			RectF borderRect = new RectF(frameRect.left - cornerRadius, frameRect.top - cornerRadius, frameRect.right + cornerRadius, frameRect.bottom + cornerRadius);
			float radius = cornerRadius;
			path = new Path();
			path.addRoundRect(borderRect, radius, radius, Path.Direction.CW);
			path.addRect(frameRect, Path.Direction.CCW);
			canvas.drawPath(path, framePaint);
		}

		getHolder().unlockCanvasAndPost(canvas);
	}

	/**
	 * Returns the preview aspect ratio.
	 *
	 * @return Preview aspect ratio.
	 */
	public float getAspectRatio() {
		return aspectRatio;
	}

	/**
	 * Return the preview rect.
	 *
	 * @return Preview rect.
	 */
	@SuppressWarnings("WeakerAccess")
	public RectF getFrameRect()
	{
		return frameRect;
	}

	/**
	 * Returns the device orientation for which the aspect ratio is consistent.
	 *
	 * @return The device orientation (Portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
	 */
	public int getOrientation() {
		return (aspectRatio >= 1) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}


	@Override
	public final Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	/**
	 * Sets the aspect ratio of the preview.<br>
	 * If the view is shown and the surface is ready, the frame is updated and redrawn.
	 *
	 * @param aspectRatio Aspect ratio of the preview
	 */
	public void setAspectRatio(float aspectRatio) {
		// While the view is hidden or the surface is not ready, the ratio is only stored.
		// surfaceCreated recomputes the frame later.
		this.aspectRatio = aspectRatio;
		if (isShown() && surfaceReady) {
			updateFrameRect();
			redraw();
		}
	}

	/**
	 * Sets the padding color.<br>
	 * The image may have transparent pixels depending on the aspect ratio of the preview.<br>
	 * The transparent area is filled with the padding color specified here.
	 *
	 * @param paddingColor Padding color
	 */
	@SuppressWarnings("WeakerAccess")
	public void setPaddingColor(int paddingColor) {
		// redraw's own guards cover the case where the surface is not ready.
		this.paddingColor = paddingColor;
		redraw();
	}

	/**
	 * Enables/disables trimming.
	 *
	 * @param enabled Trimming enabled?
	 */
	public void setTrimmingEnabled(boolean enabled) {
		// Redraws only when the value actually changes.
		boolean redraw = trimmingEnabled != enabled;
		trimmingEnabled = enabled;
		if (redraw) {
			redraw();
		}
	}


	@Override
	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		// This only computes the frame. The first draw comes from surfaceChanged, which the
		// platform calls after creation.
		surfaceReady = true;

		updateFrameRect();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		redraw();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Stops setAspectRatio from drawing until the surface is created again.
		surfaceReady = false;
	}
}
