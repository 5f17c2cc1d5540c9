package surface;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ImageSurfaceView;

/**
 * Refits the preview frame of an ImageSurfaceView when its bounds change.
 */
public final class MenuViewModel implements View.OnLayoutChangeListener {
	public final ImageSurfaceView view;

	public MenuViewModel(ImageSurfaceView view) {
		this.view = view;
	}

	@Override
	public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
			return;
		}
		view.updateFrameRect();
		view.redraw();
	}
}
