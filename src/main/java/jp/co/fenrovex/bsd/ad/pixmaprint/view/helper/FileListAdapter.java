package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.compose.foundation.PrefixConcat;

import app.webarchive.ImportItem;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Adapter for the list of files.
 */
@SuppressWarnings("WeakerAccess")
public final class FileListAdapter extends BaseAdapter {

	/**
	 * Selection file information list.
	 */
	public ArrayList<ImportItem> items;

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
		 * Selection check view.
		 */
		public ImageView checkView;

		/**
		 * Folder icon view.
		 */
		public ImageView folderIconView;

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
	 * Returns the number of data to be presented in the ListView.
	 *
	 * @return Number of data to be presented in the ListView.
	 */
	@Override
	public final int getCount() {
		// A null list shows as empty, but getItem, getView and clearSelection require items to be
		// non-null.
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
		// Positions serve as ids, so ids do not stay with an item when the list changes.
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
			view = inflater.inflate(R.layout.item_webstorage_file, null);

			holder = new ViewHolder();
			holder.titleView = view.findViewById(R.id.file_name);
			holder.thumbnailView = view.findViewById(R.id.thumbnail);
			holder.checkView = view.findViewById(R.id.checkcircle);
			holder.progressView = view.findViewById(R.id.item_file_progress);
			holder.folderIconView = view.findViewById(R.id.item_folder_icon);
			// The holder is kept in the row's tag, so reused rows skip findViewById. The thumbnail
			// view carries its own tag, set by loadImage.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The progress bar is shown and the thumbnail hidden until loadImage or its callback
		// reveals the image.
		holder.progressView.setVisibility(View.VISIBLE);
		holder.thumbnailView.setVisibility(View.INVISIBLE);

		// Title and thumbnail
		String title = items.get(position).path;
		holder.titleView.setText(title);

		String iconUrl = items.get(position).displayName;
		String mimeType = items.get(position).mimeType;
		String tag = items.get(position).title;

		// FileListImageCallback hides the progress bar by looking up "Progress_" plus the tag it
		// receives.
		String progressTag = PrefixConcat.concat("Progress_", mimeType);
		holder.progressView.setTag(progressTag);

		// A new callback is created per bind and searches parent by tag, so a row rebound before
		// its load finishes is not updated.
		final UrlImageView.ImageLoadTask.ImageLoadCallback callback = new FileListImageCallback(parent);
		holder.thumbnailView.loadImage(iconUrl, mimeType, tag, holder.progressView, callback);

		// Check View
		boolean check = items.get(position).selected;
		if (check) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.INVISIBLE);
		}

		// Folder icon View
		boolean isDirectory = "text/directory".equals(items.get(position).title);
		if (isDirectory) {
			holder.folderIconView.setVisibility(View.VISIBLE);
		} else {
			holder.folderIconView.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * Returns the number of selections.
	 *
	 * @return Number of selections
	 */
	public final int getSelectedCount() {
		int count = 0;
		// A null list counts as zero selections.
		if (items == null) {
			return count;
		}

		for (ImportItem item : items) {
			if (item.selected) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Reset selections.
	 */
	public final void clearSelection() {
		// This changes only the data. The list shows the cleared checks only after the caller
		// refreshes it.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).selected) {
				items.get(i).selected = false;
			}
		}
	}
}
