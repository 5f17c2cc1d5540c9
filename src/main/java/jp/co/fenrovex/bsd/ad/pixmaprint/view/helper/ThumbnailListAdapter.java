package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.compose.foundation.PrefixConcat;

import app.webarchive.DeviceInfo;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Adapter for the list of thumbnails.
 */
public final class ThumbnailListAdapter extends BaseAdapter {

	public Handler handler;

	/**
	 * Wrapper class for list elements.
	 */
	public static final class ViewHolder {

		/**
		 * Folder/file name view.
		 */
		public TextView titleView;

		/**
		 * Thumbnails view.
		 */
		public UrlImageView thumbnailView;

		/**
		 * Progress view.
		 */
		public ProgressBar progressView;
	}

	/**
	 * LayoutInflater for inflating views.
	 */
	public LayoutInflater inflater;

	/**
	 * Selection file information list.
	 */
	public ArrayList<DeviceInfo> items;

	/**
	 * Returns the number of data to be presented in the ListView.
	 *
	 * @return Number of data to be presented in the ListView.
	 */
	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Returns the data presented in ListView.
	 *
	 * @param position Position of data to be acquired
	 * @return Presented data
	 */
	@Override
	public final Object getItem(final int position) {
		return items.get(position);
	}

	/**
	 * Gets the ID of the data presented in ListView.
	 *
	 * @param position Position of data to be retrieved
	 * @return ID
	 */
	@Override
	public final long getItemId(final int position) {
		return position;
	}

	/**
	 * Returns the menu item's View.
	 *
	 * @param position Position of menu item
	 * @param convertView Menu item's reusable View
	 * @param parent ListView
	 * @return Menu item's View
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder;

		// Generate/reuse menu item View
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_webstorage_thumbnail, null);
			holder = new ViewHolder();
			holder.titleView = view.findViewById(R.id.title);
			holder.thumbnailView = view.findViewById(R.id.button);
			holder.progressView = view.findViewById(R.id.item_file_progress);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.progressView.setVisibility(View.VISIBLE);
		holder.thumbnailView.setVisibility(View.INVISIBLE);

		// Title and thumbnail
		String title = items.get(position).address;
		holder.titleView.setText(title);

		String iconUrl = items.get(position).model;
		// The address is both the title and the tag. With duplicate addresses, findViewWithTag
		// returns only the first matching row.
		String tag = items.get(position).address;

		// ThumbnailImageCallback hides the progress bar by looking up "Progress_" plus the tag.
		String progressTag = PrefixConcat.concat("Progress_", tag);
		holder.progressView.setTag(progressTag);

		// A new callback is created per bind. Only views still tagged with this address when the
		// load completes are updated.
		final ThumbnailImageCallback callback = new ThumbnailImageCallback(parent);
		// The empty mimeType matches no icon case, so only the cache, null-URL or network paths
		// apply. The model field serves as the image URL.
		holder.thumbnailView.loadImage(iconUrl, tag, "", holder.progressView, callback);

		return view;
	}
}
