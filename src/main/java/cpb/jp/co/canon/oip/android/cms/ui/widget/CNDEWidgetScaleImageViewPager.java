/*
 * A ViewPager that changes pages only when the shown zoomable image already touches the edge in
 * the swipe direction. onInterceptTouchEvent records the down position and, on single-pointer
 * moves, asks checkTransitionable about currentView, which each image sets on touch. Multi-pointer
 * events are never intercepted, so pinches reach the image. Both touch handlers do nothing unless
 * touchEnabled is true, and a Throwable from ViewPager's own handling is logged and counted as not
 * handled.
 */
package cpb.jp.co.canon.oip.android.cms.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * 拡大状態を考慮したViewPager
 *
 */
public class CNDEWidgetScaleImageViewPager extends ViewPager {

    /** イベント用タッチ開始記録位置. */
    public float startX, startY;

    /** タッチイベント有効化フラグ */
    public boolean touchEnabled = false;

    /** 表示状態を判断する為の表示View */
    public CNDEWidgetScaleImageView currentView;

    /**
     * 遷移可能なViewかチェック
     * @param view 遷移判断用ImageView
     * @param currentX ユーザの操作位置X
     * @param currentY ユーザの操作位置Y
     * @return 遷移可能:true
     */
    private boolean checkTransitionable(CNDEWidgetScaleImageView view
            , float currentX, float currentY) {
        // Only horizontal movement decides the result. A rightward drag is allowed when the
        // rounded left edge is at 0 or more, and a leftward drag when the right edge is at or
        // inside the view width. For example, with a width of 1000, transX -500 and dwidth 1500,
        // the right edge is at 1000, so a leftward swipe is allowed. With no drawable, the result
        // stays false.
        boolean retval = false;

        // 移動方向を判断
        float deltaX = currentX - startX;
        float deltaY = currentY - startY;

        // 画面内に表示されているか確認する
        Drawable drawable = view.getDrawable();
        if (drawable != null) {

            Matrix matrix = view.getImageMatrix();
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
            int vwidth = view.getWidth();
            view.getHeight();

            if (deltaX >= 0 && Math.round(transX) >= 0) {
                // 左端
                retval = true;
            }
            if (deltaX < 0 && Math.round(transX + dwidth) <= vwidth) {
                // 右端
                retval = true;
            }

            // 上下端は判定に使用しない
            if (deltaY >= 0) {
                Math.round(transY);
            }
            if (deltaY < 0) {
                Math.round(transY + dheight);
            }
        }
        return retval;
    }

    /**
     * このViewPagerが保持しているBitmapを開放する
     */
    public final void recycleChildViews() {
        final int count = this.getChildCount();
        // Children are walked from last to first because removeView shifts the later indices. Each
        // child must be a ViewGroup, because of the cast below.
        for (int position = count - 1; position >= 0; position--) {
            View view = this.getChildAt(position);
            if (view != null) {
                this.removeView(view);
                CNDEWidgetScaleImageView imageView
                        = view.findViewById(R.id.cndeui_viewer_image);
                if (imageView != null) {
                    Drawable drawable = imageView.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (bitmap != null) {
                            try {
                                // A failure during recycle is logged and cleanup continues, so the
                                // image is still cleared and the child is still emptied.
                                bitmap.recycle();
                            } catch (Throwable e) {
                                CNMLACmnLog.out(e);
                            }
                        }
                    }

                    // Nullセットしてbitmapメモリーリークを防ぐ
                    imageView.setImageBitmap(null);
                    imageView.setImageDrawable(null);
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
        // The current view has just been removed from the pager, so the reference is dropped.
        this.currentView = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean retval = false;

        /** 有効化されてない場合は処理しない */
        if (this.touchEnabled) {

            /** タッチイベントを処理するかどうかを設定 */
            boolean isTouch;

            /** イベント取得 */
            int action = ev.getActionMasked();
            int count = ev.getPointerCount();

            // Returning false for two or more pointers leaves the whole multi-touch event with the
            // child.
            if (count <= 1) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        this.startX = ev.getX();
                        this.startY = ev.getY();
                        isTouch = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 操作可能かを判断
                        if (this.currentView != null) {
                            // With no current view, the move is passed to ViewPager as usual.
                            isTouch = this.checkTransitionable(this.currentView, ev.getX(), ev.getY());
                        } else {
                            isTouch = true;
                        }
                        break;

                    default:
                        isTouch = true;
                        break;
                }
            } else {
                // ２つ以上の入力をサポートしない
                isTouch = false;
            }

            if (isTouch) {
                try {
                    // Only when isTouch is true does ViewPager's own logic decide whether to take
                    // the gesture from the child.
                    retval = super.onInterceptTouchEvent(ev);
                } catch (Throwable t) {
                    CNMLACmnLog.out(t);
                }
            }
        }

        return retval;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        /** ここでの判断は行わず、処理可能かどうかのみを判断 */
        boolean retval = false;

        // When disabled, the method returns false and the pager does not drag.
        if (this.touchEnabled) {
            try {
                retval = super.onTouchEvent(ev);
            } catch (Throwable t) {
                CNMLACmnLog.out(t);
            }
        }

        return retval;
    }

    /**
     * 現在表示中のView設定用セッター
     * @param targetView 設定するView
     */
    public void setCurrentView(CNDEWidgetScaleImageView targetView) {
        this.currentView = targetView;
    }

    /**
     * コンストラクタ.
     * @param context Context
     */
    public CNDEWidgetScaleImageViewPager(Context context) {
        super(context);
    }

    /**
     * コンストラクタ.
     * @param context Context
     * @param attrs AttributeSet
     */
    public CNDEWidgetScaleImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
