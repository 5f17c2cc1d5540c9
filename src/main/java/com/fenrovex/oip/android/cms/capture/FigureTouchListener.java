/*
 * Turns touch events on a CNMLGSTFigureView into handle drags and reports them to its receiver.
 * ACTION_DOWN asks the drawer which handle was hit and records the grab offset. Later events move
 * that handle, and when the drag ends they finish it and post the final status to the receiver on
 * the main looper. Every event is consumed, so the view keeps receiving the rest of the gesture.
 */
package com.fenrovex.oip.android.cms.capture;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.capture.RefreshRunnable;
import app.capture.ReselectRunnable;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.capture.CEDECaptureTrapezoidReviseFragment;

public final class FigureTouchListener implements View.OnTouchListener {
    public final CNMLGSTFigureView view;

    public FigureTouchListener(CNMLGSTFigureView view1) {
        view = view1;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event != null) {
            PointF position = new PointF(event.getX(), event.getY());

            // getAction keeps the pointer-index bits, so secondary-pointer events match none of
            // these cases and fall to default.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.movingTracker = -1;

                    if (view.drawer != null) {
                        view.movingTracker = view.drawer.checkHit(position, view.figureStatus);
                        view.touchMargin = view.drawer.getTouchMargin(position, view.movingTracker);
                    }
                    if (view.receiver != null) {
                        if (view.movingTracker != -1) {
                            // The receiver must be a CEDECaptureTrapezoidReviseFragment, or this cast throws
                            // ClassCastException.
                            final CEDECaptureTrapezoidReviseFragment listener = (CEDECaptureTrapezoidReviseFragment) view.receiver;
                            // Posting defers the receiver's work until after the current touch
                            // event has been handled.
                            new Handler(Looper.getMainLooper()).post(new ReselectRunnable(listener));
                        }
                    }
                    view.invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if (view.drawer != null) {
                        // Events of a gesture whose touch-down hit no handle are ignored.
                        if (view.movingTracker != -1) {
                            if (view.touchMargin != null) {
                                position.x += view.touchMargin.x;
                                position.y += view.touchMargin.y;
                            }
                            view.figureStatus = view.drawer.move(position, view.movingTracker, view.imageWidth, view.imageHeight);
                            // The drag ends when the status from move has bit 0x2 set or the event
                            // is not a move; for example, ACTION_UP moves the handle to the
                            // release point, then finishes it, clears movingTracker and posts the
                            // status.
                            if (((view.figureStatus & 0x2) != 0) || (event.getAction() != MotionEvent.ACTION_MOVE)) {
                                view.figureStatus = view.drawer.finish(view.figureStatus);
                                view.movingTracker = -1;
                                if (view.receiver != null) {
                                    int status = view.figureStatus;
                                    final CEDECaptureTrapezoidReviseFragment listener = (CEDECaptureTrapezoidReviseFragment) view.receiver;
                                    new Handler(Looper.getMainLooper()).post(new RefreshRunnable(listener, status));
                                }
                            }
                            view.invalidate();
                        }
                    }
                    break;
                default:
            }
        }
        return true;
    }
}
