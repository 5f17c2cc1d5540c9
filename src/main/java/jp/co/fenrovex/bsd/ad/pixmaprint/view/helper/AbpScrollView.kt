/*
 * Extends ScrollView so that a listener is called whenever a scroll change leaves the viewport's
 * bottom within 44 dp of the bottom edge of its first child. Both the child and the listener must
 * exist before the first scroll.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import app.printer.ui.UiUtils

/**
 * AbpScrollView
 *
 * ScrollView の拡張クラス
 *
 */
class AbpScrollView(context: Context, attrs: AttributeSet?): ScrollView(context, attrs) {

    /**
     * スクロールボトムリスナー
     */
    private lateinit var mListener: OnScrollBottomListener

    /**
     * onScrollChangedをオーバーライドしてスクロール位置を取得する.
     * スクロール最下部でリスナーを呼び出す.
     *
     * @param x スクロール位置x軸
     * @param y スクロール位置y軸
     * @param oldX 前回のスクロール位置x軸
     * @param oldY 前回のスクロール位置y軸
     */
    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {

        // The listener fires on every scroll change inside that band, not once per arrival. For
        // example, with a view height of 800 px, a child of 2000 px, and 44 dp = 88 px at density
        // 2, it is called for each y ≥ 1112.
        super.onScrollChanged(x, y, oldX, oldY)

        // ScrollViewの内容
        val child = getChildAt(0)
        //ScrollViewの高さ＋スクロールした距離の合計と内容の高さの比較
        if (height + y >= child.height - UiUtils.dpToPx(44, context)) {
            // 最下部に到達
            mListener.onScrolledToBottom(this)
        }
    }

    /**
     * スクロールボトムリスナーを設定する.
     */
    fun setScrollBottomListener(listener: OnScrollBottomListener) {
        // Only one listener is held, so a later call replaces the earlier one.
        mListener = listener
    }

    /**
     * The scrolling view itself is passed in, so one listener can serve several AbpScrollViews.
     */
    interface OnScrollBottomListener {
        /**
         * 最下部スクロール通知用インターフェース
         */
        fun onScrolledToBottom(view: AbpScrollView)
    }
}
