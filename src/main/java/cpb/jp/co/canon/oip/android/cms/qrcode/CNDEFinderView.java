/*
 * Animated viewfinder overlay drawn over a camera preview. Each onDraw asks the CameraManager for
 * the framing rectangle in view and preview coordinates, draws a pulsing laser bar, masks
 * everything outside the frame and plots candidate points scaled from preview to view coordinates.
 * It then schedules its own redraw of the frame area. PointCallback feeds points into
 * resultPoints, and onDraw swaps that list out on each frame, so a new point is drawn large once
 * and small on the next frame. Both sides lock the list object they use.
 */
package cpb.jp.co.canon.oip.android.cms.qrcode;

import o6.CameraManager;
import app.camera.SensorEventHandler;

import barcode.ResultPoint;
import barcode.ResultPointCallback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * This view is overlaid on top of the camera preview.
 * It draws the laser line, darkens the area outside the framing rect
 * and shows the possible result points.
 *
 */
public final class CNDEFinderView extends View {

    /**
     * Number of result points kept when the list is trimmed; the list is
     * trimmed once it holds more than twice this number.
     */
    private static final int MAX_RESULT_POINTS = 5;
    /**
     * Circle radii in pixels for points found since the last frame and for points kept from the
     * frame before.
     */
    private static final int POINT_SIZE = 8;
    private static final int POINT_SIZE_SMA = 4;
    /**
     * Laser bar thickness and inset from the frame edges, in pixels.
     */
    private static final int SPACE_SIZE = 2;

    @Nullable
    public CameraManager cameraManager;
    @NonNull
    public final Paint paint;
    @SuppressWarnings("rawtypes")
    @Nullable
    public ArrayList resultPoints;
    @SuppressWarnings("rawtypes")
    @Nullable
    public ArrayList possibleResultPoints;
    public final int frameColor;
    public final int laserColor;
    public final int pointColor;
    /**
     * Alpha for each animation frame, rising to opaque and falling back; laserFrame indexes it and
     * wraps after the eighth entry.
     */
    public static final int[] ALPHA_STEPS = {0, 64, 128, 192, 255, 192, 128, 64};
    public int laserFrame;
    @Nullable
    public Boolean laserDirection = null;

    @Nullable
    public SensorManager sensorManager = null;
    @Nullable
    public SensorEventHandler sensorHandler = null;
    @Nullable
    public float[] gravity = null;
    @Nullable
    public float[] geomagnetic = null;
    @Nullable
    public final float[] rotationMatrix = new float[9];
    @Nullable
    public final float[] orientation = new float[3];
    public double bestDistance = Integer.MAX_VALUE;

    // This constructor is used when the class is built from an XML resource.
    public CNDEFinderView(@Nullable Context context, @Nullable AttributeSet attributeSet) {

        super(context, attributeSet);

        CNMLACmnLog.outObjectConstructor(3, this);

        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        resultPoints = new ArrayList<>(5);
        possibleResultPoints = null;

        frameColor = ContextCompat.getColor(context, R.color.viewfinder_mask);
        laserColor = ContextCompat.getColor(context, R.color.viewfinder_laser);
        pointColor = ContextCompat.getColor(context, R.color.possible_result_points);
        laserFrame = 0;
        laserDirection = null;
        if (context != null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        sensorHandler = new SensorEventHandler(this);
    }

    @Override
    public final void onDraw(@Nullable Canvas canvas) {
        final float micro_margin = 1;
        if (canvas == null) {
            return;
        }
        Rect frame = null;
        Rect previewFrame = null;
        if (cameraManager != null) {
            frame = cameraManager.getFramingRect();
            previewFrame = cameraManager.getFramingRectInPreview();
        }
        // Without both rectangles the method returns before postInvalidateDelayed, so the
        // animation stops until the view is invalidated again.
        if (frame == null || previewFrame == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // Draw the laser reticle.
        // This is rerun for each frame animation.

        paint.setColor(laserColor);

        paint.setColor(laserColor);
        paint.setAlpha(ALPHA_STEPS[laserFrame]);
        // Steps the pulse: frame 3 draws at alpha 192 and leaves laserFrame at 4, while frame 7
        // wraps it back to 0, so one pulse takes eight redraws.
        laserFrame = (laserFrame + 1) % 8;
        if (laserDirection != null) {
            if (laserDirection) {
                // A frame with top 100 and height 400 gives vertical 300, a bar from y 299 to 302
                // across the frame's width less the insets.
                int vertical = frame.height() / 2 + frame.top;
                canvas.drawRect(frame.left + SPACE_SIZE, vertical - SPACE_SIZE / 2, frame.right - SPACE_SIZE / 2, vertical + SPACE_SIZE, paint);
            } else {
                int horizontal = frame.width() / 2 + frame.left;
                canvas.drawRect(horizontal - SPACE_SIZE / 2, frame.top + SPACE_SIZE, horizontal + SPACE_SIZE, frame.bottom - SPACE_SIZE, paint);
            }
        }

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(frameColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The side masks run one pixel past frame.bottom, the bottom mask starts at that row, and
        // the right mask starts one pixel right of frame.right.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + (int) micro_margin, paint);
        canvas.drawRect(frame.right + (int) micro_margin, frame.top, width, frame.bottom + (int) micro_margin, paint);
        canvas.drawRect(0, frame.bottom + (int) micro_margin, width, height, paint);

        // Result points are in preview coordinates; a frame 600 wide over a preview frame 300 wide
        // gives scaleX 2.0, so a point at x 50 is drawn at frame.left plus 100.
        float scaleX = frame.width() / (float) previewFrame.width();
        float scaleY = frame.height() / (float) previewFrame.height();

        // Display it as the last points, while the live results list for the next point.
        ArrayList currentPossible = resultPoints;
        ArrayList currentLast = possibleResultPoints;
        int frameLeft = frame.left;
        int frameTop = frame.top;

        if (currentPossible != null && !currentPossible.isEmpty()) {
            // Create a new current list to hold future resulting points.
            resultPoints = new ArrayList<>(5);
            possibleResultPoints = currentPossible;
            paint.setAlpha(160);
            paint.setColor(pointColor);
            // Locks the same list object that PointCallback locks while adding.
            synchronized (currentPossible) {
                for (Object point : currentPossible) {
                    canvas.drawCircle(frameLeft + (int) (((ResultPoint) point).x * scaleX),
                                      frameTop + (int) (((ResultPoint) point).y * scaleY),
                                      POINT_SIZE, paint);
                }
            }
        } else {
            // When no new points arrived, the older points are drawn once more below and then
            // dropped.
            possibleResultPoints = null;
        }
        if (currentLast != null) {
            paint.setAlpha(80);
            paint.setColor(pointColor);
            synchronized (currentLast) {
                for (Object point : currentLast) {
                    canvas.drawCircle(frameLeft + (int) (((ResultPoint) point).x * scaleX),
                                      frameTop + (int) (((ResultPoint) point).y * scaleY),
                                      POINT_SIZE_SMA, paint);
                }
            }
        }

        // Request another update at the animation interval, but only repaint the area
        // around the framing rect, not the entire view.
        final long animationDelay = 80L;
        final int margin = 8;
        // Only the frame plus an 8 pixel border is redrawn, 80 ms later; at that rate one full
        // laser pulse takes 640 ms.
        postInvalidateDelayed(animationDelay, frame.left - margin, frame.top - margin, frame.right + margin, frame.bottom + margin);
    }

    public void setCameraManager(@Nullable CameraManager cameraController) {
        cameraManager = cameraController;
    }

    public void setLaserDirection(boolean vertical) {
        // true draws a horizontal bar at the frame's vertical centre, false a vertical bar at its
        // horizontal centre.
        laserDirection = vertical;
    }

    @SuppressWarnings("rawtypes")
    public static final class PointCallback implements ResultPointCallback {

        public CNDEFinderView pointCallbackTarget;

        public PointCallback(CNDEFinderView target) {
            pointCallbackTarget = target;
        }

        @Override
        public final void onPointFound(@Nullable ResultPoint point) {
            if (pointCallbackTarget != null) {
                @SuppressWarnings("unchecked")
                ArrayList<ResultPoint> tmpResultPoints = pointCallbackTarget.resultPoints;
                if (tmpResultPoints != null) {
                    synchronized (tmpResultPoints) {
                        tmpResultPoints.add(point);
                        int size = tmpResultPoints.size();
                        if (size > (2 * MAX_RESULT_POINTS)) {
                            // trim it
                            tmpResultPoints.subList(0, size - MAX_RESULT_POINTS).clear();
                        }
                    }
                }
            }
        }
    }
}
