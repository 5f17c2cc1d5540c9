/*
 * Draws an editable quadrangle over an image and tracks which of its handles is being dragged.
 * setFigure stores the image size, builds a fresh CNMLGSTFigureDrawer from the figure and line
 * data, and lays it out against the view's current size. onDraw then hands the canvas to that
 * drawer together with movingTracker and figureStatus. A FigureTouchListener installed in the
 * constructor reads and writes these same public fields during a drag. A FigureLayoutListener is
 * registered with the view tree observer from construction and while the view is attached.
 */
package com.fenrovex.oip.android.cms.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.layout.FigureLayoutListener;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.util.List;

import jp.co.fenrovex.android.cnml.gst.draw.CNMLGSTFigureDrawer;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTLine;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTQuadrangle;

public class CNMLGSTFigureView extends View {

    /**
     * Initial value of figureStatus, used until setFigure stores the status returned by the
     * drawer.
     */
    public static final int STATE_IDLE = 0;
    public interface FigureListener {
    }

    public FigureLayoutListener layoutListener = null;
    public FigureListener receiver;
    /**
     * Index returned by the drawer's checkHit for the handle being dragged; -1 means no drag is in
     * progress, and onDraw passes the value to the drawer unchanged.
     */
    public int movingTracker = -1;
    public int figureStatus = STATE_IDLE;
    public CNMLGSTFigureDrawer drawer;
    public int imageWidth;
    public int imageHeight;
    /**
     * Offset from getTouchMargin at touch-down, added to each later touch position of the same
     * drag.
     */
    public PointF touchMargin = new PointF(0, 0);

    public CNMLGSTFigureView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        if (layoutListener != null) {
            ViewTreeObserver vto = getViewTreeObserver();
            vto.removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        layoutListener = new FigureLayoutListener(this);
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(layoutListener);
        this.setOnTouchListener(new FigureTouchListener(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the listener from being registered twice when the view is
        // attached again.
        if (layoutListener != null) {
            ViewTreeObserver vto = getViewTreeObserver();
            vto.removeOnGlobalLayoutListener(layoutListener);
            vto.addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDetachedFromWindow();
    }

    public final void setFigure(final int imageWidth,
                                final int imageHeight,
                                @Nullable final CNMLGSTQuadrangle figure,
                                @Nullable final List<CNMLGSTLine> horizontalLines,
                                @Nullable final List<CNMLGSTLine> verticalLines,
                                @Nullable final List<CNMLGSTLine> crossPoints,
                                @Nullable final List<CNMLGSTLine> nearestPoints) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        drawer = new CNMLGSTFigureDrawer();
        /* Pixel value conversion */
        float density = (float) (getResources().getDisplayMetrics().densityDpi) / (float) DisplayMetrics.DENSITY_DEFAULT;
        figureStatus = drawer.setFigureData(figure, horizontalLines, verticalLines, crossPoints, nearestPoints, density);
        if (drawer != null) {
            // getWidth and getHeight are 0 until the view has been laid out, so a call before the
            // first layout passes a zero view size to the drawer.
            int centralViewWidth = getWidth();
            int centralViewHeight = getHeight();
            drawer.layout(centralViewWidth, centralViewHeight, this.imageWidth, this.imageHeight, MainActivity.isTablet());
        }
    }

    @Nullable
    public CNMLGSTQuadrangle getFigure() {
        if (drawer != null) {
            return drawer.getFigure();
        }
        return null;
    }

    public int getFigureStatus() {
        return figureStatus;
    }

    public int getMovingTracker() {
        return movingTracker;
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT);
            if (drawer != null) {
                drawer.draw(canvas, movingTracker, figureStatus);
            }
        }
    }

    public void setReceiver(FigureListener listener) {
        receiver = listener;
    }
}
