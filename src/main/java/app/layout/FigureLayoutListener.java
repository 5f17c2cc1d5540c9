/*
 * Re-lays out the figure view's drawer each time the view tree reports a global layout pass. It
 * passes the view's current width and height, the image width and height stored on the view, and
 * whether the app runs on a tablet. While the view has no drawer, layout passes do nothing.
 */
package app.layout;

import android.view.ViewTreeObserver;

import com.fenrovex.oip.android.cms.capture.CNMLGSTFigureView;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

/**
 * CNMLGSTFigureView のレイアウト変更通知を受け取るリスナークラス<br>
 *
 * レイアウト変更時にビューのサイズに合わせて描画オブジェクトを再配置する
 */
public final class FigureLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * レイアウトの変更を監視する View<br>
     */
    public final CNMLGSTFigureView view;

    /**
     * コンストラクタ<br>
     *
     * @param figureView レイアウトサイズの変更を監視する対象
     */
    public FigureLayoutListener(CNMLGSTFigureView figureView)
    {
        super();
        view = figureView;
    }

    /**
     * Global Layout Listener<br>
     */
    @Override
    public void onGlobalLayout()
    {
        if (view.drawer != null) {
            // ビューのサイズに合わせて描画オブジェクトを再配置
            view.drawer.layout(
                    view.getWidth(), view.getHeight(),
                    view.imageWidth, view.imageHeight,
                    MainActivity.isTablet());
        }
    }
}
