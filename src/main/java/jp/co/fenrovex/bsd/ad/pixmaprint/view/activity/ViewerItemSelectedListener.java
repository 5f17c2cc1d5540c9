/*
 * Reacts to a change of page in the viewer gallery using the shared GalleryHolder state. It
 * records the selected index, resets and refits a zoomed page, and shows or hides the two arrows
 * for the first and last page. In hide-default-menu mode with viewerMode 0, it wires the two panel
 * buttons to finish the viewer with result 3 or 4. Otherwise, it updates the overlay's page label.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.ContentResolver;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.dialog3.DialogUtils;
import app.printer.notify.ImageSizeChecker;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * the Item selected listener for the preview gallery
 */
public final class ViewerItemSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * the gallery state of the viewer
     */
    public final ViewerActivity.GalleryHolder viewerState;

    /**
     * Constructor
     * @param viewerState the gallery state of the viewer
     */
    public ViewerItemSelectedListener(ViewerActivity.GalleryHolder viewerState) {
        this.viewerState = viewerState;
    }

	@Override
	public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Index 0 is the fallback when there is no gallery or the position cannot be read.
		viewerState.currentIndex = 0;
		if (viewerState.gallery != null) {
			try {
				viewerState.currentIndex = viewerState.gallery.getSelectedItemPosition();
				// If the cast or the scale check throws, the index already read is kept and the
				// page is left as it is.
				ViewerActivity.GalleryHolder.PageView ia = (ViewerActivity.GalleryHolder.PageView) viewerState.gallery.getSelectedView();
				// A zoomed page is reset and redrawn when it becomes selected.
				if (ia.get_Scale() != 1.0f) {
					ia.resetState();
					ia.fitBitmap();
				}
			} catch (Exception e) {
				// ignored
			}
		}
        // pageTotal is really the current index and pageCount the last index. For example, with 3
        // uris, index 0 hides the right arrow and index 2 hides the left one; with a single uri,
        // both arrows are hidden.
        int pageTotal = viewerState.currentIndex;
        int pageCount = viewerState.uris.size() - 1;
        if (pageTotal == 0) {
            viewerState.rightArrow.setVisibility(View.INVISIBLE);
        } else {
            viewerState.rightArrow.setVisibility(View.VISIBLE);
        }
        if (pageTotal == pageCount) {
            viewerState.leftArrow.setVisibility(View.INVISIBLE);
        } else {
            viewerState.leftArrow.setVisibility(View.VISIBLE);
        }

        // In this mode, only the right panel is shown, and the page label is not updated.
        if (viewerState.activity.hideDefaultMenu && viewerState.activity.viewerMode == 0) {
            viewerState.leftPanel.setVisibility(View.GONE);
            viewerState.rightPanel.setVisibility(View.VISIBLE);

            viewerState.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
                    // Only the first uri is checked for size; if it is too large, a dialog is
                    // shown that finishes the viewer when it is dismissed.
                    if (ImageSizeChecker.isImageTooLarge(resolver, viewerState.uris.get(0))) {
                        ViewerActivity activity = viewerState.activity;
                        DialogUtils.createDismissDialog(activity,
                                new com.google.firebase.inappmessaging.internal.FinishViewerOnDismiss(activity)).show();
                    } else {
                        // Result 3 is set for the left button and 4 for the right button.
                        viewerState.activity.setResult(3);
                        viewerState.activity.finish();
                    }
                }
            });
            viewerState.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    viewerState.activity.setResult(4);
                    viewerState.activity.finish();
                }
            });
        } else {
            if (viewerState.overlay != null) {
                viewerState.overlay.updateControls(2);
                String pageNumberText;
                // An empty sourceLabel gives a numbered label from the 1-based index and the
                // total, for example arguments 2 and 4 at index 1 of 4 pages.
                if (viewerState.sourceLabel.equals("")) {
                    pageNumberText = String.format(viewerState.activity.getString(R.string.preview_count), viewerState.currentIndex + 1, viewerState.uris.size());
                } else {
                    pageNumberText = viewerState.sourceLabel;
                }
                TextView pageNumberView = viewerState.overlay.getPageText();
                pageNumberView.setText(pageNumberText);
                // The label colour is fixed on every selection.
                pageNumberView.setTextColor(Color.parseColor("#333333"));
            }
        }
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
        // do nothing
	}
}
