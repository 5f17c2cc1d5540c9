package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * the item click listener for the preview gallery
 */
public final class ViewerItemClickListener implements AdapterView.OnItemClickListener {

    /**
	 * the gallery state of the viewer
	 */
	public final ViewerActivity.GalleryHolder viewerState;

	/**
	 * the system time of the most recent handled click
	 */
	public long lastClickTime;

	/**
	 * Constructor
	 * @param viewerState the gallery state of the viewer
	 */
	public ViewerItemClickListener(ViewerActivity.GalleryHolder viewerState) {
		this.viewerState = viewerState;
		lastClickTime = 0;
	}

	@Override
	public final void onItemClick(AdapterView<?> list, View view, int position, long value) {
		if (viewerState.gallery == null) { return; }
		// Any exception, such as a selected view that is not a PageView, ends the click silently.
		try {
			ViewerActivity.GalleryHolder.PageView ia = (ViewerActivity.GalleryHolder.PageView) viewerState.gallery.getSelectedView();
			// Controls toggle only when get_Scale() returns 1.
			if (ia.get_Scale() == 1) {
				// clicks within one second of the last handled click are ignored
				if (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime < 1000) {
					return;
				}

				if (viewerState.overlay != null) {
					viewerState.overlay.updateControls(1);
				}
				// Only handled clicks record a time, so ignored ones do not extend the window.
				// With clicks at 0, 600 and 1100 ms, the one at 600 ms is ignored.
				lastClickTime = System.currentTimeMillis();
			}
		} catch (Exception e) { return; }
	}
}
