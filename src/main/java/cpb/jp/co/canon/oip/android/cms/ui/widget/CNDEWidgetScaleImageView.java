/*
 * Shows a drawable through an explicit image matrix so the user can pan it with one finger,
 * pinch-zoom it with two and double-tap to refit it. onTouchEvent keeps the shared touchMode, pans
 * the matrix itself, then sends events with two or more pointers to the scale detector and
 * single-pointer events to the gesture detector. The listeners built in the constructor read and
 * replace the same matrix. fitImage sets fitScale, which is the lower zoom bound, and maxScale
 * times fitScale is the upper bound. After setViewPager, every touch marks this view as the
 * pager's current view, so the pager can test the image's edges before it swipes.
 */
package cpb.jp.co.canon.oip.android.cms.ui.widget;

import app.ui.scale.ScaleLayoutListener;

import app.text.ResourceMapUtil;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 画像表示UI制御View.
 */
public class CNDEWidgetScaleImageView extends AppCompatImageView {

    /** 初期状態 */
    public static final int DEFAULT_STATE = 0;

    /** タッチモード（0:なし 1:移動 2:ズーム） */
    public int touchMode = 0;

    /** タッチポイント. */
    public final PointF lastTouch = new PointF();

    /** 最大倍率 */
    public float maxScale = 3.0f;

    /** フィット中のスケール. */
    public float fitScale = 1.0f;

    /** 前回のスケール変更率. */
    public float lastScale = 1.0f;

    /** スケール変更待機回数. */
    public int scaleSteps = 0;

    /** ペンディングモード定数 */
    public int pendingMode = 2;

    /** スケール検出オブジェクト. */
    public ScaleGestureDetector scaleDetector = null;

    /** ジェスチャ−検出オブジェクト. */
    public GestureDetector gestureDetector = null;

    /** レイアウトリスナー. */
    public ScaleLayoutListener layoutListener = null;

    /**
     * リスナーの削除
     */
    public final void removeLayoutListener() {

        // Clearing the field lets this run twice without harm. The constructor calls it before it
        // registers a new listener.
        if (layoutListener != null) {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            this.layoutListener = null;
        }
    }

    /**
     * 実行中のviewPager
     */
    public CNDEWidgetScaleImageViewPager viewPager = null;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attr AttributeSet
     */
    public CNDEWidgetScaleImageView(
            final Context context,
            final AttributeSet attr) {

        super(context, attr);

        // スケール検出オブジェクト生成
        final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener =
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(
                    @NonNull final ScaleGestureDetector detector) {

                // scaleSteps is reset to 0 in onScaleBegin, so the first five onScale callbacks of
                // each pinch only count up and return false, and the matrix is left unchanged.
                if (scaleSteps < 5) {
                    scaleSteps++;
                    return false;
                }

                // スケイル変化比率を取得
                float nowScale = detector.getScaleFactor();

                // changeRatio is the detector's current factor divided by the factor applied last
                // time. For example, a factor of 1.1 after a lastScale of 1.0 gives 1.1.
                float changeRatio = nowScale / lastScale;
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();

                Matrix matrix = getImageMatrix();
                float[] values = new float[9];
                matrix.getValues(values);
                float curScaleX = values[Matrix.MSCALE_X];
                Matrix newMatrix = new Matrix(matrix);

                // Shrinking to or below fitScale snaps to the fitted layout; for example, a scale
                // of 0.5 times 0.9 gives 0.45, which is at most a fitScale of 0.5. Growing to or
                // past maxScale times fitScale (0.5 × 3 = 1.5) returns without a change. Any other
                // ratio scales about the focus point, so the spot between the fingers stays in
                // place.
                if (changeRatio <= 1 && curScaleX * changeRatio <= fitScale * 1) {
                    fitImage(newMatrix);
                } else if (changeRatio >= 1 && curScaleX * changeRatio >= maxScale * fitScale) {
                    return false;
                } else {
                    // 焦点座標を中心に移動
                    newMatrix.postTranslate(-focusX, -focusY);
                    // スケール変換
                    newMatrix.postScale(changeRatio, changeRatio);
                    // 元の座標に戻す
                    newMatrix.postTranslate(focusX, focusY);
                }

                setImageMatrix(newMatrix);

                // lastScale is updated only when a matrix was applied, not after the two early
                // returns.
                lastScale = nowScale;
                return super.onScale(detector);
            }

            @Override
            public boolean onScaleBegin(
                    @NonNull final ScaleGestureDetector detector) {

                CNMLACmnLog.outObjectMethod(2, this, "onScaleBegin");

                // Setting touchMode to 2 stops onTouchEvent from panning, and ACTION_UP will not
                // clear it. Only onScaleEnd returns the mode to idle.
                scaleSteps = 0;

                lastScale = 1.0f;

                // ズームモード開始
                touchMode = 2;

                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(
                    @NonNull final ScaleGestureDetector detector) {

                CNMLACmnLog.outObjectMethod(2, this, "onScaleEnd");

                // On each axis, a scaled image no larger than the view is centred, and a larger
                // one is shifted so that no gap shows at either edge. With a view width of 1000: a
                // width of 600 gives transX 200; a width of 1500 at transX -700 ends at 800, so
                // transX becomes -500.
                if (touchMode == 2) {
                    Drawable drawable = getDrawable();
                    if (drawable != null) {
                        Matrix matrix = getImageMatrix();
                        float[] values = new float[9];
                        matrix.getValues(values);
                        float scaleX = values[Matrix.MSCALE_X];
                        float scaleY = values[Matrix.MSCALE_Y];
                        float transX = values[Matrix.MTRANS_X];
                        float transY = values[Matrix.MTRANS_Y];

                        int drawableWidth = drawable.getIntrinsicWidth();
                        int drawableHeight = drawable.getIntrinsicHeight();
                        float dwidth = scaleX * drawableWidth;
                        float dheight = scaleY * drawableHeight;

                        float vwidth = CNDEWidgetScaleImageView.this.getWidth();
                        float vheight = CNDEWidgetScaleImageView.this.getHeight();

                        Matrix newMatrix = new Matrix(matrix);
                        // The existing translation is cancelled first, so after the second
                        // postTranslate the net offset equals the corrected transX and transY.
                        newMatrix.postTranslate(-transX, -transY);
                        if (dwidth <= vwidth) {
                            transX = (vwidth - dwidth) / 2;
                        } else {
                            if (0f < transX) {
                                transX = 0f;
                            } else if (transX + dwidth < vwidth) {
                                transX = transX + (vwidth - (transX + dwidth));
                            }
                        }
                        if (dheight <= vheight) {
                            transY = (vheight - dheight) / 2;
                        } else {
                            if (0f < transY) {
                                transY = 0f;
                            } else if (transY + dheight < vheight) {
                                transY = transY + (vheight - (transY + dheight));
                            }
                        }

                        newMatrix.postTranslate(transX, transY);
                        setImageMatrix(newMatrix);
                    }
                }

                // ズームモード終了
                touchMode = CNDEWidgetScaleImageView.DEFAULT_STATE;

                super.onScaleEnd(detector);
            }
        };

        // ジェスチャー−検出オブジェクト生成
        final GestureDetector.SimpleOnGestureListener gestureListener
                = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent e) {

                // A fresh matrix is used. If there is no drawable, fitImage leaves it as the
                // identity, and that identity is what gets applied.
                Matrix newMatrix = new Matrix();

                fitImage(newMatrix);

                // 設定
                CNDEWidgetScaleImageView.this.setImageMatrix(newMatrix);

                return super.onDoubleTap(e);
            }
        };
        // ScaleType指定
        this.setScaleType(ImageView.ScaleType.MATRIX);

        // ジェスチャー検出
        this.scaleDetector = new ScaleGestureDetector(context, scaleListener);

        // ジェスチャー検出
        this.gestureDetector = new GestureDetector(context, gestureListener);

        // レイアウトリスナー登録
        this.removeLayoutListener();
        // The listener is attached to the view tree observer here and detached only by
        // removeLayoutListener.
        this.layoutListener = new ScaleLayoutListener(this);
        this.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    /**
     * 画像サイズを合わせる
     * @param matrix 移動行列
     */
    public final void fitImage(Matrix matrix) {

        Drawable drawable = getDrawable();
        if (drawable != null) {
            float w = drawable.getIntrinsicWidth();
            float h = drawable.getIntrinsicHeight();
            // The smaller of the two ratios makes the whole image fit. For example, a 1080×1920
            // view and a 2160×1440 image give min(0.5, 1.33) = 0.5. fitScale is also the state
            // that onScale uses for its zoom limits.
            fitScale = Math.min(getWidth() / w, getHeight() / h);
            // 倍率と位置を変更
            matrix.reset();
            matrix.setScale(fitScale, fitScale);
            matrix.postTranslate(
                    ResourceMapUtil.centerOffset(w, fitScale, getWidth(), 2.0F),
                    ResourceMapUtil.centerOffset(h, fitScale, getHeight(), 2.0F));
        }
    }

    /**
     * 最大倍率の取得
     * @return 最大倍率
     */
    public float getMaxScale() {
        return this.maxScale;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        // The mask strips the pointer index, so secondary-pointer down and up events do not match
        // these cases.
        final int action = (event.getAction() & MotionEvent.ACTION_MASK);
        int pointerCount = event.getPointerCount();
        final PointF lastTouchPoint =  this.lastTouch;

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A pan starts only from idle and with one finger. A touch that lands during a zoom
            // does not switch the mode.
            if (this.touchMode == CNDEWidgetScaleImageView.DEFAULT_STATE
                    && pointerCount == 1) {
                // ムーブモード開始
                lastTouchPoint.set(event.getX(), event.getY());
                this.touchMode = 1;
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Only pan mode is ended here. Zoom mode is cleared by onScaleEnd.
            if (this.touchMode == 1) {
                // ムーブモード終了
                this.touchMode = CNDEWidgetScaleImageView.DEFAULT_STATE;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            // 移動の処理
            if (this.touchMode == 1) {
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    Matrix matrix = getImageMatrix();
                    float[] values = new float[9];
                    matrix.getValues(values);
                    float scaleX = values[Matrix.MSCALE_X];
                    float scaleY = values[Matrix.MSCALE_Y];
                    float transX = values[Matrix.MTRANS_X];
                    float transY = values[Matrix.MTRANS_Y];
                    float mx = event.getX() - lastTouchPoint.x;
                    float my = event.getY() - lastTouchPoint.y;
                    int drawableWidth = drawable.getIntrinsicWidth();
                    int drawableHeight = drawable.getIntrinsicHeight();
                    float dwidth = scaleX * drawableWidth;
                    float dheight = scaleY * drawableHeight;
                    int vwidth = getWidth();
                    int vheight = getHeight();

                    // If the scaled width (rounded) fits in the view, there is no horizontal pan.
                    // Otherwise mx is limited so the left edge stays at or left of 0 and the right
                    // edge stays at or right of the view width. For example, transX -100 with mx
                    // 150 is cut to 100, which lands at 0.
                    if (Math.round(dwidth) <= vwidth) {
                        mx = 0;
                    } else if (0 <  mx) {
                        if ((transX + mx) > 0) {
                            mx = - transX;
                        }
                    } else if (mx < 0) {
                        if ((transX + dwidth + mx) < vwidth) {
                            mx = vwidth - (transX + dwidth);
                        }
                    }
                    // The final else also runs when my is 0, which pulls the image down to the
                    // bottom edge if a gap is already showing there.
                    if (Math.round(dheight) <= vheight) {
                        my = 0;
                    } else if (0 < my) {
                        if ((transY + my) > 0) {
                            my = - transY;
                        }
                    } else {
                        if ((transY + dheight + my) < vheight) {
                            my = vheight - (transY + dheight);
                        }
                    }

                    Matrix newMatrix = new Matrix(matrix);
                    newMatrix.postTranslate(mx, my);
                    setImageMatrix(newMatrix);

                    // The reference point moves only after a pan is applied, so each move is
                    // measured from the previous event.
                    lastTouchPoint.set(event.getX(), event.getY());
                }
            }
            break;

        default:
            // 処理しない
        }

        // The detectors run after the pan handling. Pinches go only to the scale detector, and
        // double-taps are detected only from single-pointer events.
        if (pointerCount >= 2) {
            // 複数指はスケール検出へ通知
            this.scaleDetector.onTouchEvent(event);
        } else if (pointerCount == 1) {
            gestureDetector.onTouchEvent(event);
        }

        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }

    /**
     * 最大倍率の設定
     * @param maxScale 最大倍率
     */
    public void setMaxScale(final float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * ViewPagerを設定
     * @param viewPager 設定するViewPager
     */
    public void setViewPager(final CNDEWidgetScaleImageViewPager viewPager) {
        this.viewPager = viewPager;

        // The listener runs before onTouchEvent and returns false, so the event still reaches
        // onTouchEvent after the pager is told which view is current.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (CNDEWidgetScaleImageView.this.viewPager != null) {
                    CNDEWidgetScaleImageView.this.viewPager.setCurrentView(CNDEWidgetScaleImageView.this);
                }
                return false;
            }
        });
        
    }
}
