/*
 * Shows the VNC server's screen image in an ImageView whose placement is driven only by its image
 * matrix. fitToScreen scales the image to the display and centers it vertically. onTouchEvent runs
 * single-finger drags itself and then feeds the event to the gesture detector, or to the scale
 * detector when two or more pointers are down. Pinch zoom is clamped between the fit scale and
 * three times it. While not zoomed, scrolls and drag ends are sent to the receiver as pointer
 * events in image pixels, by dividing by baseScale after removing verticalOffset; taps are sent at
 * any zoom. The listeners share touchMode, dragState, zoomedIn, zoomLevel, the pivot and
 * displayRegion with onTouchEvent.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc.view;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc.CNDEVncFragment;

import app.vnc.FitImageOnLayoutListener;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import cpb.jp.co.canon.oip.android.cms.vnc.util.CNDEVncUtil;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * View to display the image from VNC server. <br>
 * It enables "expand/reduce/drag" function using Scale Detector and Touch Listener.
 */
public class CNDEVncPanelView extends AppCompatImageView {

    // For touch event (0: none, 1: click/drag, 2: scale).
    public int touchMode = 0;

    /**
     * Finger position set on ACTION_DOWN and after each drag step; each ACTION_MOVE subtracts it
     * from the current position to get the drag delta.
     */
    public final PointF lastTouchPoint = new PointF();

    // Maximum scale relative to the fit-to-screen scale.
    public final float MAX_IMAGE_SCALE = 3.0F;

    /**
     * Fit scale from fitToScreen, and the divisor that turns view coordinates into image pixels
     * for the receiver.
     */
    public float baseScale = 1.0F;
    /**
     * Last scale factor applied in this gesture, reset to 1 by onScaleBegin; onScale divides the
     * new factor by it.
     */
    public float currentScale = 1.0F;
    /**
     * Counts onScale calls ignored at the start of each gesture; only the sixth and later calls
     * change the matrix.
     */
    public int scaleEventCount = 0;

    public boolean suppressed = false;

    // Detectors
    public ScaleGestureDetector scaleDetector = null;
    public GestureDetector gestureDetector = null;

    // Listener
    public FitImageOnLayoutListener layoutListener = null;

    /**
     * Receiver interface.
     *
     */
    public interface PanelReceiver {
    }

    // Variable to store outside Activity.
    @Nullable
    public PanelReceiver receiver = null;

    // Display region.
    @Nullable
    public Point displayRegion = null;

    // Image drag state (0: not dragging, 1: dragging).
    public int dragState = 0;

    // Zoomed-in flag.
    public boolean zoomedIn = false;

    // Zoom level, coordinate of scale pivot point as zoom-in.
    public float zoomLevel = 1.0F;
    /**
     * Focus point of the first applied onScale of a gesture; onScaleEnd uses it as the center for
     * the new display region.
     */
    public float pivotX = 1.0F;
    public float pivotY = 1.0F;
    /**
     * True means the next applied onScale records the pivot; onScaleEnd sets it back to true for
     * the next gesture.
     */
    public boolean pivotPending = true;

    // Size of image scaled to fit screen size.
    public int scaledImageWidth = 0;
    /**
     * Fit-to-screen image size in view pixels, set by fitToScreen and used to scale drag deltas
     * into display-region moves.
     */
    public int scaledImageHeight = 0;

    // Image offsets.
    public float verticalOffset = 0f;

    /**
     * Create a CNDEVncPanelView.
     * @param context Context
     * @param attrs Attribute set
     */
    public CNDEVncPanelView(Context context, AttributeSet attrs) {
        // Matrix scale type is needed because every placement change here goes through
        // setImageMatrix.
        super(context, attrs);
        // Use matrix scaling.
        setScaleType(ScaleType.MATRIX);

        // Create Point.
        displayRegion = new Point();

        // Create Detectors.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Each detector gets its own listener; onTouchEvent decides per event which of the two
        // receives it.
        gestureDetector = new GestureDetector(context, new GestureListener());

        // Set global listener.
        if (layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        // The listener gets this view and is called on each global layout pass of the view tree it
        // is added to.
        layoutListener = new FitImageOnLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    /**
     * Set image to fit to the display screen.
     * @param matrix matrix to set image.
     */
    public final void fitToScreen(Matrix matrix) {
        // With no drawable the matrix and sizes stay as they are, but zoomedIn is still cleared.
        Drawable img = getDrawable();
        if (null != img) {
            int originalWidth = img.getIntrinsicWidth();
            int originalHeight = img.getIntrinsicHeight();

            Context context = MyApplication.getAppContext();
            Point displayPoint = CNDEVncUtil.getDisplaySizePixels(context);
            float scaleX = (float) displayPoint.x / (float)originalWidth;
            float scaleY = (float) displayPoint.y / (float)originalHeight;
            // The smaller ratio fits both sides, e.g. display 1080x1920 and image 2000x1000 give
            // 0.54 and 1.92, so baseScale is 0.54 and the scaled size is 1080x540.
            baseScale = Math.min(scaleX, scaleY);
            scaledImageWidth = (int)(originalWidth * baseScale);
            scaledImageHeight = (int)(originalHeight * baseScale);

            matrix.reset();
            matrix.setScale(baseScale, baseScale);
            // Integer arithmetic: (1920 - 540) / 2 gives 690, and an odd gap loses its half pixel
            // before the float is stored.
            verticalOffset = (displayPoint.y - scaledImageHeight) / 2;
            matrix.postTranslate(0, verticalOffset);

        }
        // Not zoomed in.
        zoomedIn = false;
    }

    // public method
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean isEventHandled = true;

        // The mask drops the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP fall
        // through the switch unhandled.
        int actionCode  = event.getAction() & MotionEvent.ACTION_MASK;
        int pointCount = event.getPointerCount();
        PointF p = lastTouchPoint;

        switch (actionCode) {
            // Only the first finger, with no mode active, enters click/drag mode; a pinch sets
            // touchMode to 2 and stops dragging.
            case MotionEvent.ACTION_DOWN :
                // Don't record if detecting multi-touch.
                // Because it's for dragging.
                if ((0 == touchMode) && (1 == pointCount)) {
                    p.set(event.getX(), event.getY());
                    touchMode = 1;
                }
                break;

            case MotionEvent.ACTION_MOVE :
                // Drag graphic in click mode.
                if (1 == touchMode) {
                    // dragging
                    dragState = 1;

                    // Get transformation.
                    Drawable drawable = getDrawable();
                    if (null != drawable) {
                        Matrix movedMatrix = getImageMatrix();

                        // Indices 0 and 4 hold the X and Y scale, and 2 and 5 the X and Y
                        // translation.
                        float[] matrixValues = new float[9];
                        movedMatrix.getValues(matrixValues);
                        float scaleX = matrixValues[0];
                        float scaleY = matrixValues[4];
                        float movedX = matrixValues[2];
                        float movedY = matrixValues[5];

                        // Calculate actual offsets.
                        float dx = event.getX() - p.x;
                        float dy = event.getY() - p.y;

                        // Update display region.
                        if ((true == zoomedIn) && (null != displayRegion)) {
                            // The zoomed image size over the view size scales the drag into region
                            // units, e.g. width 1080 at zoom 2 in a 1080-wide view gives 2; a side
                            // that fits the view uses 1. The finger movement is passed negated.
                            float ratioX = (float)scaledImageWidth * zoomLevel / (float)getWidth();
                            float ratioY = (float)scaledImageHeight * zoomLevel / (float)getHeight();
                            // if zoomed-in image width  be less than display size, do not update.
                            ratioX = ((float)scaledImageWidth * zoomLevel) <= (float)getWidth() ? 1f : ratioX;
                            // if zoomed-in image height be less than display size, do not update.
                            ratioY = ((float)scaledImageHeight * zoomLevel) <= (float)getHeight() ? 1f : ratioY;
                            displayRegion = CNDEVncUtil.calcUpdatedDisplayRegion(
                                    (int)-dx,
                                    (int)-dy,
                                    displayRegion,
                                    scaledImageWidth,
                                    scaledImageHeight,
                                    ratioX,
                                    ratioY);
                        }

                        // Check boundary.
                        int drawWidth = drawable.getIntrinsicWidth();
                        int drawHeight = drawable.getIntrinsicHeight();
                        float currentWidth = drawWidth * scaleX;
                        float currentHeight = drawHeight * scaleY;

                        Context context = MyApplication.getAppContext();
                        Point displayPoint = CNDEVncUtil.getDisplaySizePixels(context);
                        float widthLimit = displayPoint.x;
                        float heightLimit = displayPoint.y;

                        // width boundary
                        if (Math.round(currentWidth) <= widthLimit) {
                            // case: image < screen
                            dx = 0f;
                        } else {
                            // case: image > screen
                            if (0 < dx) {
                                // Stops the left edge at 0, e.g. translation -100 and dx 150 would
                                // give 50, so dx becomes 100.
                                if (0 < (movedX + dx)) {
                                    dx = -movedX;
                                }
                            } else if (dx < 0) {
                                // Stops the right edge at the limit, e.g. translation -1000, width
                                // 2160, dx -200 give an edge at 960 under 1080, so dx becomes -80.
                                if ((widthLimit) > (movedX + currentWidth + dx)) {
                                    dx = (widthLimit) - (movedX + currentWidth);
                                }
                            }
                        }

                        // height boundary
                        if (Math.round(currentHeight) <= heightLimit) {
                            // case: image < screen
                            // keep current y-axis (not change y)
                            dy = 0f;
                        } else {
                            // case: image > screen
                            if (0 < dy) {
                                // Same clamp vertically; the else branch also takes dy of 0, which
                                // then moves a bottom edge above the limit down onto it.
                                if (0 < (movedY + dy)) {
                                    dy = -movedY;
                                }
                            } else {
                                if (heightLimit > (movedY + currentHeight + dy)) {
                                    dy = heightLimit - (movedY + currentHeight);
                                }
                            }
                        }

                        // Apply offsets.
                        Matrix changedMatrix = new Matrix(movedMatrix);
                        changedMatrix.postTranslate(dx, dy);
                        setImageMatrix(changedMatrix);

                        // Renew offsets.
                        p.set(event.getX(), event.getY());

                    }
                }
                break;

            // The mode is cleared only from click mode, so mode 2 from a pinch is left for
            // onScaleEnd.
            case MotionEvent.ACTION_UP :
                // click mode -> none
                if (1 == touchMode) {
                    touchMode = 0;
                }

                // dragging -> left button up.
                if (dragState == 1) {
                    dragState = 0;
                    // Any drag move sets dragState, so lifting after a drag sends code 0 at the
                    // lift point, e.g. x 540 / 0.54 gives 1000 and y (1000 - 690) / 0.54 gives
                    // 574.
                    if ((receiver != null) & (!zoomedIn)) {
                        ((CNDEVncFragment)receiver).sendPointerEvent(0, (int)(event.getX() / baseScale), (int)((event.getY() - verticalOffset) / baseScale));
                    }
                }
                break;
        }

        // Scaling.
        if (2 <= pointCount) {
            // Each event reaches one detector only, chosen by the pointer count at this event.
            scaleDetector.onTouchEvent(event);
        } else if (1 == pointCount) {
            gestureDetector.onTouchEvent(event);
        }

        // Returning true for every event, ACTION_DOWN included, keeps the rest of each gesture
        // coming to this view.
        return isEventHandled;
    }

    // listener
    /**
     * Scaling listener class. <br>
     * This enables image to expand up to 3 times of the fit-to-screen size.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(@NonNull ScaleGestureDetector detector) {
            // Ignore the first scaling events.
            if (scaleEventCount < 5) {
                // Returning false here makes the detector keep accumulating movement instead of
                // starting the next factor from this event.
                scaleEventCount += 1;
                return false;
            }

            // Translate scale.
            float centerX;
            float centerY;
            float scaleFactor   = detector.getScaleFactor();
            float movement      = 0f;
            float changedScale  = 0f;
            float originalScale = baseScale;

            // The step is the new factor over the last applied one, e.g. 1.1 after a reset to 1.0
            // gives 1.1.
            movement = scaleFactor / currentScale;
            centerX = detector.getFocusX();
            centerY = detector.getFocusY();

            // Get transformation.
            Matrix movedMatrix = getImageMatrix();
            // Calc current scale value.
            float[] matrixValues = new float[9];
            movedMatrix.getValues(matrixValues);
            // The X scale of the live matrix is what the bounds below test against.
            changedScale = matrixValues[Matrix.MSCALE_X];
            // Apply changes to transformation.
            Matrix changeMatrix = new Matrix(movedMatrix);

            // Shrinking to the fit scale or below snaps to fit, e.g. 0.56 times 0.9 is 0.504,
            // under a base of 0.54.
            if ((movement <= 1f) && (changedScale * movement <= (originalScale * 1f))) {
                // Fit to screen.
                fitToScreen(changeMatrix);
                // Fitting also resets the zoom level, so the next gesture starts counting from 1.
                zoomLevel = 1.0F;
                zoomedIn = false;
            } else if ((movement >= 1f) && (changedScale * movement >= (MAX_IMAGE_SCALE * originalScale))) {
                // Match MAX_IMAGE_SCALE.
                // Just return.
                return false;
            } else {
                // Perform scaling and translation.
                changeMatrix.postTranslate(-centerX, -centerY);
                changeMatrix.postScale(movement, movement);
                changeMatrix.postTranslate(centerX, centerY);
                zoomedIn = true;
            }
            setImageMatrix(changeMatrix);
            // Reckon coordinate of scale pivot point.
            if (true == pivotPending) {
                pivotX = centerX;
                pivotY = centerY;
                pivotPending = false;
            }
            // Remember zoom-in ratio.
            currentScale = scaleFactor;

            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            CNMLACmnLog.outObjectMethod(2, this, "onScaleBegin");

            // A new gesture restarts the ignore count and step baseline; mode 2 blocks drags until
            // onScaleEnd.
            scaleEventCount = 0;
            currentScale = 1.0F;
            touchMode = 2;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
            CNMLACmnLog.outObjectMethod(2, this, "onScaleEnd");

            // Only a gesture begun through onScaleBegin is settled here.
            if (2 == touchMode) {
                Drawable originalDrawable = getDrawable();
                if (null != originalDrawable) {
                    Matrix movedMatrix = getImageMatrix();

                    float[] matrixValues = new float[9];
                    movedMatrix.getValues(matrixValues);
                    float currentRatioX = matrixValues[0];
                    float currentRatioY = matrixValues[4];
                    float currentTranslateX = matrixValues[2];
                    float currentTranslateY = matrixValues[5];

                    int drawWidth = originalDrawable.getIntrinsicWidth();
                    int drawHeight = originalDrawable.getIntrinsicHeight();
                    float currentWidth = drawWidth * currentRatioX;
                    float currentHeight = drawHeight * currentRatioY;

                    Context context = MyApplication.getAppContext();
                    Point displayPoint = CNDEVncUtil.getDisplaySizePixels(context);
                    float displayWidth = displayPoint.x;
                    float displayHeight = displayPoint.y;

                    // Update the display region around the scale pivot point.
                    int centerX = (int)(pivotX);
                    int centerY = (int)(pivotY);
                    // The region is computed before zoomLevel is updated, so it gets the previous
                    // level and the last factor separately.
                    displayRegion = CNDEVncUtil.calcDisplayRegion(centerX,
                            centerY,
                            displayRegion,
                            (int)displayWidth,
                            (int)displayHeight,
                            zoomLevel,
                            currentScale);

                    // dx and dy start at the current translation, which the translation removed
                    // below then restores when they are kept.
                    float dx = currentTranslateX;
                    float dy = currentTranslateY;

                    // Apply all late updates.
                    Matrix changeMatrix = new Matrix(movedMatrix);
                    changeMatrix.postTranslate(-currentTranslateX, -currentTranslateY);

                    // A width that fits, or a left edge past 0, is aligned to the left edge rather
                    // than centered.
                    if ((currentWidth <= displayWidth) || (0f < currentTranslateX)) {
                        dx = 0f;
                    } else if ((currentWidth + currentTranslateX) < displayWidth) {
                        dx += displayWidth - (currentWidth + currentTranslateX);
                    }
                    // A height that fits is centered, e.g. 540 in 1920 gives 690.
                    if (currentHeight <= displayHeight) {
                        dy = (displayHeight - currentHeight) / 2;
                    } else {
                        if (0f < currentTranslateY) {
                            dy = 0f;
                        } else if ((currentTranslateY + currentHeight) < displayHeight) {
                            dy += displayHeight - (currentTranslateY + currentHeight);
                        } else {
                            // Keep y-axis.
                        }
                    }

                    changeMatrix.postTranslate(dx, dy);
                    setImageMatrix(changeMatrix);

                    // Renew zoom-in ratio.
                    zoomLevel *= currentScale;
                    // The level is the product of each gesture's last factor, floored at 1, e.g. 1
                    // times 1.2 gives 1.2.
                    if (zoomLevel < 1.0F) {
                        zoomLevel = 1.0F;
                    }
                    pivotPending = true;

                    // Renew image offsets.
                    float ay = (float)(displayHeight - currentHeight) / 2;
                    // Only an image that fits vertically updates the offset; a taller one keeps
                    // the last value.
                    if (ay >= 0) {
                        verticalOffset = ay;
                    }

                }
            }
            // Cleared even when the gesture did not start in mode 2.
            touchMode = 0;
            super.onScaleEnd(detector);
        }
    }

    /**
     * Gesture listener class. <br>
     * This sends scrolls and single taps to the receiver as pointer events.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent event1,
                                @NonNull MotionEvent event2, float distanceX, float distanceY) {
            CNMLACmnLog.outObjectMethod(2, this, "onScroll");
            // Both branches send code 1 at the current finger position, and only while not zoomed.
            if (dragState == 0) {
                // When zoomed-in, do nothing.
                if ((receiver != null) && (!zoomedIn)) {
                    // Send pointer event.
                    int pointX = (int)(event2.getX() / baseScale);
                    // The vertical offset is removed before dividing, so positions match image
                    // rows.
                    int pointY = (int)((event2.getY() - verticalOffset) / baseScale);
                    ((CNDEVncFragment)receiver).sendPointerEvent(1, pointX, pointY);
                }
            } else {
                // dragging -> move mouse pointer.
                // When zoomed-in, do nothing.
                if ((receiver != null) && (!zoomedIn)) {
                    // Send pointer event.
                    int pointX = (int)(event2.getX() / baseScale);
                    int pointY = (int)((event2.getY() - verticalOffset) / baseScale);
                    ((CNDEVncFragment)receiver).sendPointerEvent(1, pointX, pointY);
                }
            }
            return super.onScroll(event1, event2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
            CNMLACmnLog.outObjectMethod(2, this, "onSingleTapConfirmed");

            // Unlike scrolls, taps are sent while zoomed too: the view point is first mapped
            // through displayRegion and zoomLevel, then divided by baseScale.
            if (receiver != null) {
                // Calculate point in region
                Point calcTappedPoint = CNDEVncUtil.adjustTappedPoint((int) event.getX(),
                        (int)(event.getY() - verticalOffset),
                        displayRegion,
                        zoomLevel);

                // Send pointer event: left button down/up.
                int pointX = (int)(calcTappedPoint.x / baseScale);
                // The same point is sent with code 1 and then code 0.
                int pointY = (int)(calcTappedPoint.y / baseScale);
                ((CNDEVncFragment)receiver).sendPointerEvent(1, pointX, pointY);
                ((CNDEVncFragment)receiver).sendPointerEvent(0, pointX, pointY);
            }
            return super.onSingleTapConfirmed(event);
        }
    }

    // setter
    public void setReceiver(PanelReceiver receiverInterface) {
        // The receiver is cast to CNDEVncFragment when an event is sent, so any other
        // PanelReceiver throws ClassCastException.
        receiver = receiverInterface;
    }
}
