/*
 * Draws a bitmap through a transform matrix onto a SurfaceView. When trimming is on, it masks
 * everything outside a centred frame of the current aspect ratio and outlines that frame with a
 * rounded border. updateFrameRect derives the frame from the view size, padding and aspectRatio,
 * and redraw reads it together with bitmap, matrix and the two paints. The SurfaceHolder callbacks
 * keep surfaceReady in step with the surface: surfaceCreated computes the frame and surfaceChanged
 * triggers the paint. Callers must set the public bitmap and matrix fields before redraw draws
 * anything.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper;

import android.content.Context;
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

import res.Styleable;

import listener.LayoutChangeListener;

/**
 * 表示用のImageSurfaceView.
 *
 */
public class ImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /** 表示するBitmap */
    public Bitmap bitmap = null;

    /** 描画行列 */
    public Matrix matrix = null;

    /** パディング部分の色のデフォルト値 */
    public static final int DEFAULT_FRAME_COLOR = Color.argb(128, 128, 128, 128);

    /** SurfaceViewCallBack用 */
    public boolean surfaceReady = false;

    /** trimming enabled */
    public boolean trimmingEnabled = false;

    /** Padding color. */
    public Integer paddingColor = null;

    /** padding width. */
    public float padding = 0f;

    /** border radius. */
    public float frameRadius = 0f;

    /** Padding paint instance. */
    public Paint paddingPaint = null;

    /** border paint instance. */
    public Paint framePaint = null;

    /** image aspect ratio. */
    public float aspectRatio = 0f;

    /** frame position and size computed from view size and aspect ratio. */
    public RectF frameRect = null;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public ImageSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indices read here are: 0 for the fill behind the image, 1 for the mask outside
        // the frame, 2 for the border colour, 3 for the border radius and 4 for the padding. The
        // dimension defaults of 10 are raw pixels.
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                Styleable.ATTRS, 0, 0);
        int paddingColor = ta.getColor(1,
                DEFAULT_FRAME_COLOR);
        int frameColor = ta.getColor(2, Color.WHITE);
        frameRadius = ta.getDimension(3, 10);
        // The field is still null at this point, so it is always read from index 0 with
        // transparent as default; it fills the whole canvas in redraw, while the local value from
        // index 1 only colours paddingPaint.
        if (this.paddingColor == null) {
            this.paddingColor = ta.getColor(0, Color.TRANSPARENT);
        }
        padding = ta.getDimension(4, 10);
        ta.recycle();

        paddingPaint = new Paint();
        paddingPaint.setColor(paddingColor);

        framePaint = new Paint();
        framePaint.setColor(frameColor);
        framePaint.setAntiAlias(true);

        // A translucent format keeps the alpha of the fill, mask and border colours instead of
        // drawing them opaque.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);

        addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    /**
     * updates the frame rect.
     */
    public final void updateFrameRect() {
        // Before layout the size is zero, so frameRect is cleared rather than computed from an
        // empty area.
        if (getWidth() == 0 || getHeight() == 0) {
            frameRect = null;
            return;
        }
        float fh = getHeight() - padding * 2;
        float fw = getWidth() - padding * 2;
        float waspectRatio = fw / fh;
        // Example: view 1000x600 with padding 10 gives fh 580 and fw 980 (ratio 1.69); with
        // aspectRatio 1.5 the wider box is narrowed to fw 870, then fl = 10 + 110/2 = 65 and ft =
        // 10, giving (65,10,935,590).
        if (waspectRatio >= aspectRatio) {
            fw = (int) (aspectRatio * fh);
        } else {
            fh = (int) (fw / aspectRatio);
        }
        float fl = padding + (getWidth() - padding * 2 - fw) / 2;
        float ft = padding + (getHeight() - padding * 2 - fh) / 2;
        frameRect = new RectF(fl, ft, fl + fw, ft + fh);
    }

    /**
     * 指定した向きになるようアスペクト比を反転する
     *
     * @param orientation 向き (1: 横長, 0: 縦長)
     * @return 変更の有無
     */
    public boolean applyOrientation(final int orientation) {
        // Example: aspectRatio 0.75 with orientation 1 becomes 1.333 and returns true; a ratio of
        // exactly 1.0 inverts to itself yet still reports a change for either orientation.
        if (orientation == 1) {
            if (aspectRatio <= 1.0f) {
                setAspectRatio(1.0f / aspectRatio);
                return true;
            }
        } else if (orientation == 0) {
            if (aspectRatio >= 1.0f) {
                setAspectRatio(1.0f / aspectRatio);
                return true;
            }
        }
        return false;
    }

    /**
     * 描画処理.
     */
    public void redraw() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        if ((bitmap == null) || (matrix == null)) {
            return;
        }
        // lockCanvas returns null when no surface is available, and then nothing is drawn.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        // SRC mode replaces every pixel including alpha, wiping the previous frame instead of
        // blending over it.
        canvas.drawColor(paddingColor, PorterDuff.Mode.SRC);
        canvas.drawBitmap(bitmap, matrix, new Paint());
        if (trimmingEnabled) {
            // The view rectangle is added clockwise and frameRect counter-clockwise, so under the
            // default winding fill the frame is a hole and only the area outside it gets the mask
            // colour.
            Path path = new Path();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRect(frameRect, Path.Direction.CCW);
            canvas.drawPath(path, paddingPaint);
            // The border ring is frameRect grown by frameRadius on every side with corners of that
            // radius, minus frameRect itself; radius 10 around (65,10,935,590) gives outer
            // (55,0,945,600).
            RectF outerRect = new RectF(frameRect.left - frameRadius, frameRect.top - frameRadius,
                    frameRect.right + frameRadius, frameRect.bottom + frameRadius);
            float rx = frameRadius;
            float ry = frameRadius;
            path = new Path();
            path.addRoundRect(outerRect, rx, ry, Path.Direction.CW);
            path.addRect(frameRect, Path.Direction.CCW);
            canvas.drawPath(path, framePaint);
        }
        getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * アスペクト比を設定する。
     * @param aspectRatio アスペクト比
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // When hidden or without a surface only the ratio is stored; surfaceCreated later
        // recomputes the frame from it.
        if (isShown() && surfaceReady) {
            updateFrameRect();
            redraw();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    /**
     * 向きを取得する。
     * @return 1: 横長 / 0: 縦長
     */
    public int getOrientation() {
        // A square ratio of exactly 1 counts as landscape.
        if (aspectRatio >= 1.0f) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The frame is computed here but not painted; the holder calls surfaceChanged after
        // creation, and that paints.
        surfaceReady = true;
        updateFrameRect();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Until the surface is recreated, setAspectRatio only stores the ratio.
        surfaceReady = false;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * 外部からのパディング色指定変更。
     * @param color パディング色
     */
    public void setPaddingColor(final int color) {
        // Only the full-canvas fill changes; paddingPaint, used for the mask outside the frame,
        // keeps its colour.
        paddingColor = color;
        redraw();
    }

    /**
     * Enable trimming.
     * @param enable true to enable trimming
     */
    public void setTrimmingEnabled(boolean enable) {
        // A repaint happens only when the state actually flips.
        boolean changed = trimmingEnabled != enable;
        trimmingEnabled = enable;
        if (changed) {
            redraw();
        }
    }

}
