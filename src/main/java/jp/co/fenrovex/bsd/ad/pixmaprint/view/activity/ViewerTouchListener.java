/*
 * Handles touches on the image viewer's gallery: one-finger panning of a zoomed page and
 * two-finger pinch zoom. Gesture state lives in the holder's ZoomGesture. Its pointerId field
 * holds the touch mode: a second finger sets it to 3, a lifted finger or a cancel during the pinch
 * sets it to 4, and the final ACTION_UP returns it to 0. In mode 0, moves shift the selected
 * PageView's viewRect within the screen and set edge flags in pendingSteps, and those flags count
 * repeated pushes against a page edge in tapCount. In modes 3 and 4, the change in finger spacing
 * scales the page between 1x and 4x. Release commits the zoom and may start a ZoomAnimationHandler
 * to slide the page into place.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import app.printer.ui.ZoomGesture;

public final class ViewerTouchListener implements View.OnTouchListener {
    public final ViewerActivity.GalleryHolder viewer;

    public ViewerTouchListener(ViewerActivity.GalleryHolder galleryHolder) {
        this.viewer = galleryHolder;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ViewerActivity.GalleryHolder galleryHolder = this.viewer;
        ZoomGesture touchState = galleryHolder.zoomState;
        if (touchState == null) {
            galleryHolder.uris.size();
            throw new NullPointerException();
        }
        AdapterView gallery = galleryHolder.gallery;
        int currentIndex = galleryHolder.currentIndex;
        int itemCount = galleryHolder.uris.size();
        // Masking drops the pointer-index bits, so a second finger arrives as ACTION_POINTER_DOWN
        // whichever pointer it is.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        ViewerActivity.GalleryHolder.PageView view = (ViewerActivity.GalleryHolder.PageView) gallery.getSelectedView();
        // Touch modes: 3 while pinching, 4 once a pinch finger is released, 0 when idle
        if (touchState.pointerId != 4 && action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger enters pinch mode unless a pinch finger has already been lifted
            // (mode 4). In that case the gesture cannot restart zooming until all fingers are up.
            touchState.pointerId = 3;
            gallery.setSelection(gallery.getSelectedItemPosition());
        }
        int touchMode = touchState.pointerId;
        boolean consumed = true;
        // Mode 0 path: single-finger handling needs a valid current index and at least one item.
        if (touchMode != 3 && touchMode != 4) {
            if (currentIndex >= 0 && itemCount > 0) {
                ViewerActivity.GalleryHolder.PageView pageView = (ViewerActivity.GalleryHolder.PageView) gallery.getSelectedView();
                if (pageView != null) {
                    if (pageView.isAnimating()) {
                        // While the page animates, the down point is cleared, so the next move is
                        // not measured from a stale position.
                        touchState.pointerY = -1;
                        touchState.pointerX = -1;
                        return consumed;
                    }
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    ViewerActivity.GalleryHolder.ControlsOverlay overlay = pageView.holder.overlay;
                    // Panning only applies to a zoomed page whose controls are hidden. At 1x, or
                    // with controls shown, control falls through to return false, and the gallery
                    // handles the event itself.
                    if ((overlay == null || !overlay.controlsVisible) && pageView.get_Scale() != 1.0f) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            int downX = touchState.pointerX;
                            // Moves within 5 px of the down point on both axes count as jitter and
                            // are swallowed. For a down at (100,200), a move to (104,197) is
                            // ignored, while a move to (106,200) is processed.
                            if (downX >= 0 && touchState.pointerY >= 0 && Math.abs(x - downX) <= 5
                                    && Math.abs(y - touchState.pointerY) <= 5) {
                                return consumed;
                            }
                        }
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // A new press resets the edge timer and records the down point.
                                // That point is used by the jitter check and later by the swipe
                                // direction at release.
                                touchState.lastTapTime = 0L;
                                touchState.pointerX = x;
                                touchState.pointerY = y;
                                touchState.handleTap(pageView, x, y);
                                return consumed;
                            case MotionEvent.ACTION_MOVE:
                                if (touchState.pointerX >= 0 && touchState.pointerY >= 0) {
                                    touchState.lastTapMillis = 0.0d;
                                    // If the press has not yet registered as touched, handleTap
                                    // runs again on the first real move.
                                    if (!touchState.touched) {
                                        touchState.handleTap(pageView, x, y);
                                    }
                                    // The page is locked while its rectangles change, so code
                                    // synchronizing on the same PageView sees viewRect and the
                                    // source rect updated together.
                                    synchronized (pageView) {
                                        try {
                                            // Edge flags: 1 right, 2 left, 4 top, 8 bottom
                                            pageView.pendingSteps = 0;
                                            // Panning needs a zoom level other than 1, a bitmap, a
                                            // base panRect and a recorded pan origin (panX and
                                            // panY non-negative).
                                            if (pageView.zoomLevel != 1.0f && pageView.bitmap != null
                                                    && pageView.panRect != null && pageView.panX >= 0
                                                    && pageView.panY >= 0) {
                                                // Offsets are measured from the pan origin for this
                                                // drag, not from the previous move, and are always
                                                // applied to panRect.
                                                int panOffsetX = x - pageView.panX;
                                                int panOffsetY = y - pageView.panY;
                                                // When the image is narrower than the screen, it
                                                // does not pan horizontally. The drag direction only
                                                // sets a flag: a positive offset sets 2 and a
                                                // negative one sets 1. The vertical block below does
                                                // the same with 4 and 8.
                                                if (pageView.panRect.width() < pageView.screenWidth) {
                                                    if (panOffsetX > 0) {
                                                        pageView.pendingSteps |= 2;
                                                    } else if (panOffsetX < 0) {
                                                        pageView.pendingSteps |= 1;
                                                    }
                                                    panOffsetX = 0;
                                                }
                                                if (pageView.panRect.height() < pageView.screenHeight) {
                                                    if (panOffsetY > 0) {
                                                        pageView.pendingSteps |= 4;
                                                    } else if (panOffsetY < 0) {
                                                        pageView.pendingSteps |= 8;
                                                    }
                                                    panOffsetY = 0;
                                                }
                                                if (panOffsetX != 0) {
                                                    // Clamping keeps a gap from opening at the left
                                                    // edge. With left -100 and offset +150, the rect
                                                    // would start at +50, so the offset becomes 100,
                                                    // left lands at 0 and flag 2 is set.
                                                    if (pageView.panRect.left + panOffsetX > 0) {
                                                        panOffsetX = 0 - pageView.panRect.left;
                                                        pageView.pendingSteps |= 2;
                                                    }
                                                    // Same rule on the right. With screenWidth 1080,
                                                    // right 1200 and offset -200, the rect would end at
                                                    // 1000, so the offset becomes -120 and flag 1 is
                                                    // set.
                                                    if (pageView.panRect.right + panOffsetX < pageView.screenWidth) {
                                                        panOffsetX = pageView.screenWidth - pageView.panRect.right;
                                                        pageView.pendingSteps |= 1;
                                                    }
                                                }
                                                if (panOffsetY != 0) {
                                                    if (pageView.panRect.top + panOffsetY > 0) {
                                                        panOffsetY = 0 - pageView.panRect.top;
                                                        pageView.pendingSteps |= 4;
                                                    }
                                                    if (pageView.panRect.bottom + panOffsetY < pageView.screenHeight) {
                                                        panOffsetY = pageView.screenHeight - pageView.panRect.bottom;
                                                        pageView.pendingSteps |= 8;
                                                    }
                                                }
                                                // viewRect is the shown position, while panRect
                                                // stays as the drag's base, so each move recomputes
                                                // from the same start.
                                                pageView.viewRect = new Rect(pageView.panRect.left + panOffsetX, pageView.panRect.top + panOffsetY, pageView.panRect.right + panOffsetX, pageView.panRect.bottom + panOffsetY);
                                                pageView.updateSourceRect();
                                                pageView.drawBitmap();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    // This groups as (not the first page and flag 2) or (not the
                                    // last page and flag 1). In other words, the drag is pushing
                                    // against an edge that has a neighbouring page.
                                    if (currentIndex != 0 && (pageView.pendingSteps & 2) > 0
                                            || currentIndex != itemCount - 1 && (pageView.pendingSteps & 1) > 0) {
                                        // The edge timer is stamped only once per push, at its
                                        // first move.
                                        if (touchState.lastTapTime == 0L) {
                                            touchState.lastTapTime = System.currentTimeMillis();
                                        }
                                        // If an earlier release already counted an edge push
                                        // (tapCount at least 1), pushing again cancels the page
                                        // animation and clears both counters.
                                        if (touchState.tapCount >= 1) {
                                            pageView.cancelAnimation();
                                            touchState.lastTapTime = 0L;
                                            touchState.tapCount = 0;
                                        }
                                        return consumed;
                                    }
                                    // A move that is not against a neighbouring edge clears the
                                    // edge timer.
                                    touchState.lastTapTime = 0L;
                                }
                                return consumed;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                // At release, the swipe direction is checked against the edge
                                // flag. A finger moving left (down x greater than up x) against
                                // the right edge, or right against the left edge, adds one push.
                                // For example, down 500, up 300, flag 1, not the last page adds
                                // one. Anything else resets the count.
                                if (currentIndex != itemCount - 1 && touchState.pointerX - x > 0 && (pageView.pendingSteps & 1) > 0) {
                                    touchState.tapCount++;
                                } else if (currentIndex != 0 && x - touchState.pointerX > 0 && (pageView.pendingSteps & 2) > 0) {
                                    touchState.tapCount++;
                                } else {
                                    touchState.tapCount = 0;
                                }
                                // Every per-touch field returns to idle: mode 0 and -1 as the "no
                                // down point" marker.
                                touchState.touched = false;
                                touchState.lastTapTime = 0L;
                                touchState.pointerId = 0;
                                touchState.pointerY = -1;
                                touchState.pointerX = -1;
                                return consumed;
                            default:
                                return consumed;
                        }
                    }
                }
            }
        } else if (view != null) {
            float scale = view.get_Scale();
            if (view.isAnimating()) {
                // During an animation the pinch start is invalidated, so later moves cannot zoom
                // from an old spacing.
                touchState.scaleStart = -1.0f;
                return consumed;
            }
            if (action != 262 && action != 518) {
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // The final finger up ends the gesture. Mode returns to 0, and if zooming
                        // was active the temporary baseScale is committed.
                        touchState.pointerId = 0;
                        if (touchState.zooming) {
                            try {
                                if (view.bitmap != null && !view.loading) {
                                    // For example, zoomLevel 2 with baseScale 1.5 becomes
                                    // zoomLevel 3 with baseScale 1.
                                    view.zoomLevel *= view.baseScale;
                                    view.baseScale = 1.0f;
                                    // The 0.0001 margin treats a scale just above 1, such as
                                    // 1.00005, as fitted.
                                    float adjustedScale = view.get_Scale() - 0.0001f;
                                    boolean fitted = true;
                                    if (adjustedScale <= 1.0f) {
                                        ViewerActivity.GalleryHolder.ControlsOverlay overlay = view.holder.overlay;
                                        if (overlay != null) {
                                            overlay.updateControls(2);
                                        }
                                        // At or near 1x, the view rect is resized to the fit
                                        // rect's size while keeping its top-left corner. If either
                                        // rect is missing, the view rect is dropped and no slide
                                        // animation follows.
                                        Rect fitRect = view.computeDisplayRect();
                                        if (fitRect == null || view.viewRect == null) {
                                            view.viewRect = null;
                                            fitted = false;
                                        } else {
                                            Rect current = view.viewRect;
                                            int left = current.left;
                                            view.viewRect = new Rect(left, current.top, fitRect.width() + left, view.viewRect.top + fitRect.height());
                                            view.updateSourceRect();
                                            view.drawBitmap();
                                        }
                                    } else {
                                        ViewerActivity.GalleryHolder.ControlsOverlay overlay = view.holder.overlay;
                                        if (overlay != null) {
                                            overlay.updateControls(3);
                                        }
                                    }
                                    // When the computed offset needs any shift, a new
                                    // ZoomAnimationHandler is installed on the view, and message 1
                                    // starts its frame loop.
                                    if (fitted && !view.isAnimating()) {
                                        ViewerActivity.GalleryHolder.PageView.PanOffset offset = view.computePanOffset();
                                        view.panOffset = offset;
                                        if (offset != null && (offset.shiftX != 0.0f || offset.shiftY != 0.0f)) {
                                            view.cancelAnimation();
                                            Handler handler = view.animHandler = new ZoomAnimationHandler(view);
                                            view.animating = true;
                                            handler.sendEmptyMessage(1);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        touchState.scaleStart = -1.0f;
                        // Returning false leaves this release unconsumed, so the gallery's own
                        // onTouchEvent also runs.
                        return false;
                    case MotionEvent.ACTION_MOVE: {
                        int mode = touchState.pointerId;
                        // Zooming on move needs mode 3, an active pinch and a valid start spacing;
                        // -1 marks an invalid start.
                        if (mode != 4 && touchState.zooming && mode == 3 && touchState.scaleStart > 0.0f) {
                            float spacing;
                            try {
                                spacing = ZoomGesture.getFingerSpacing(event);
                            } catch (Exception e) {
                                e.toString();
                                return consumed;
                            }
                            float startSpacing = touchState.scaleStart;
                            // Spacing is compared with the spacing at pinch start, so the factor
                            // is absolute for the whole gesture, not per move.
                            if (spacing == startSpacing) {
                                return consumed;
                            }
                            if (startSpacing > spacing) {
                                // Fingers moved closer: zoom out, not below 1x
                                if (scale == 1.0f) {
                                    return consumed;
                                }
                                // For example, a start of 200 px and a current 150 px gives 0.75.
                                // If the overall scale then falls below 1, baseScale is set to
                                // 1/zoomLevel instead.
                                float scaleValue = spacing / startSpacing;
                                try {
                                    // Shrinking needs a loaded bitmap and view rect, a factor
                                    // strictly between 0 and 1, and a current scale clearly above
                                    // 1x.
                                    if (view.bitmap != null && view.viewRect != null && !view.loading
                                            && !(0.0f >= scaleValue) && !(scaleValue >= 1.0f)
                                            && !(view.get_Scale() - 0.0001f <= 1.0f)) {
                                        view.baseScale = scaleValue;
                                        if (view.get_Scale() < 1.0f) {
                                            view.baseScale = 1.0f / view.zoomLevel;
                                        }
                                        view.refreshViewport();
                                    }
                                    return consumed;
                                } catch (Exception e) {
                                }
                            } else {
                                // Fingers moved apart: zoom in, up to 4x
                                try {
                                    // For example, a start of 200 and a current 300 gives 1.5.
                                    // Growth stops once the scale is within 0.0001 of 4x, and any
                                    // overshoot clamps baseScale to 4/zoomLevel.
                                    float scaleValue = spacing / startSpacing;
                                    if (view.bitmap == null || view.loading || scaleValue <= 1.0f
                                            || view.get_Scale() + 0.0001f >= 4.0f) {
                                        return consumed;
                                    }
                                    view.baseScale = scaleValue;
                                    if (view.get_Scale() > 4.0f) {
                                        view.baseScale = 4.0f / view.zoomLevel;
                                    }
                                    view.refreshViewport();
                                    return consumed;
                                } catch (Exception e) {
                                }
                            }
                        }
                        return consumed;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (touchState.pointerId != 4) {
                            try {
                                // The midpoint of the first two pointers becomes the zoom anchor
                                // through setPanStart, and its result decides whether zooming is
                                // active.
                                float x0 = event.getX(0);
                                int centerX = (int) ((event.getX(1) + x0) / 2.0f);
                                float y0 = event.getY(0);
                                touchState.zooming = view.setPanStart(centerX, (int) ((event.getY(1) + y0) / 2.0f));
                                touchState.scaleStart = ZoomGesture.getFingerSpacing(event);
                                // Spacings under 5 px are stored as -1, which the move handler
                                // treats as no pinch start. Fingers that land almost together
                                // therefore never zoom.
                                if (touchState.scaleStart < 5.0f) {
                                    touchState.scaleStart = -1.0f;
                                }
                                return consumed;
                            } catch (Exception e) {
                                // Any failure reading the pointers leaves the gesture inert, with
                                // no start spacing and zooming off.
                                e.toString();
                                touchState.scaleStart = -1.0f;
                                touchState.zooming = false;
                                return consumed;
                            }
                        }
                        return consumed;
                    default:
                        return consumed;
                }
            }
            // Cancel, outside and pointer-up land here. Mode 4 blocks further zooming and new
            // pinch starts until the final ACTION_UP resets the mode to 0.
            touchState.pointerId = 4;
            return consumed;
        }
        // If there is no page view, or the page is not being panned, the event is left unconsumed
        // for the gallery.
        return false;
    }
}
