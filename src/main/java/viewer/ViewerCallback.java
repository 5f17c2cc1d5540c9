package viewer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.imageloader.PreviewImageLoader;
import app.preview.PreviewPagerAdapter;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.dea.CNDEDeaScanContinueFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import util.ViewUtil;

/**
 * Puts the scanned page's image in place on the scan-continue screen; a page without an image
 * shows its file type icon.
 */
public final class ViewerCallback implements PreviewImageLoader.Listener {

    public final CNDEDeaScanContinueFragment owner;

    public ViewerCallback(CNDEDeaScanContinueFragment owner) {
        this.owner = owner;
    }

    /** state is the visibility of the page's loading view: VISIBLE while the image is made. */
    @Override
    public void onImageLoaded(View view, @Nullable Bitmap bitmap, int state) {
        Object tag = view.getTag();
        if (!(tag instanceof PreviewPagerAdapter.ViewHolder)) {
            return;
        }
        PreviewPagerAdapter.ViewHolder holder = (PreviewPagerAdapter.ViewHolder) tag;
        holder.scaleImageView.setImageBitmap(bitmap);
        holder.infoLayout.setVisibility(state);
        if (bitmap == null && state == View.INVISIBLE) {
            int iconId = R.drawable.ic_common_thumbnail_unknown;
            if (holder.item != null) {
                iconId = PreviewImageLoader.getFileTypeIcon(holder.item.getFileType());
            }
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ViewUtil.setImageResource(holder.imageView, iconId);
        }
    }
}
