/*
 * Callback through which ThumbnailLoader asks whether a pager view still wants a result and then
 * delivers the bitmap into that view's PreviewPagerAdapter.ViewHolder. The info layout takes the
 * delivered visibility, and a missing image falls back to a file-type icon. While the fragment is
 * on its first page, a result with a hidden info layout also re-enables clicks, the print button
 * and navigation.
 */
package preview;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import app.document.FileEntry;
import app.preview.PreviewPagerAdapter;

import util.ViewUtil;

import thumbnail.ThumbnailLoader;

public final class ThumbnailCallback implements ThumbnailLoader.Callback
{
    public final PreviewFragment owner;

    public ThumbnailCallback(PreviewFragment previewFragment)
    {
        owner = previewFragment;
    }

    /**
     * Matches the holder's pageId against stateParams key 1 and its pageIndex against key 9. A key
     * that is missing or not an Integer falls back to 0 and 1 respectively. Example: params
     * holding only {1: 7} match just a holder with pageId 7 and pageIndex 1. Null params, or a
     * view whose tag is not a ViewHolder, never match.
     */
    @Override
    public final boolean isViewCurrent(View view, SparseArray<Object> stateParams)
    {
        if (stateParams == null)
        {
            return false;
        }
        boolean success = false;

        // Insure the source view is still matching the requested ids
        Object tag = view.getTag();
        if (tag instanceof PreviewPagerAdapter.ViewHolder)
        {
            PreviewPagerAdapter.ViewHolder viewHolder = (PreviewPagerAdapter.ViewHolder)tag;
            int current1 = viewHolder.pageId;
            int current2 = viewHolder.pageIndex;
            Integer idtest = 0;
            Object test = stateParams.get(1);
            if (test instanceof Integer)
            {
                idtest = (Integer)test;
            }
            Integer indextest = 1;
            test = stateParams.get(9);
            if (test instanceof Integer)
            {
                indextest = (Integer)test;
            }

            if (current1 == idtest && current2 == indextest)
            {
                success = true;
            }
        }

        return success;
    }

    @Override
    public final void onThumbnailLoaded(View view, Bitmap bitmap, int visibility)
    {
        Object tag = view.getTag();
        if (tag instanceof PreviewPagerAdapter.ViewHolder)
        {
            PreviewPagerAdapter.ViewHolder viewHolder = (PreviewPagerAdapter.ViewHolder)tag;

            viewHolder.scaleImageView.setImageBitmap(bitmap);
            viewHolder.infoLayout.setVisibility(visibility);

            // For any visibility other than VISIBLE, and only while the fragment's current page is
            // 0, clicks are unlocked and the print and navigation buttons are enabled; the page of
            // this particular view is not checked.
            if(visibility != View.VISIBLE)
            {
                if(owner.currentPage == 0)
                {
                    PreviewFragment.unlockClicks(owner);

                    if (owner.printButton != null)
                    {
                        owner.printButton.setEnabled(true);
                    }
                    owner.updateNavButtons(true);
                }
            }

            // A null bitmap with INVISIBLE, but not GONE, shows a centred icon: the fixed default
            // resource when the holder has no item, otherwise ThumbnailLoader's default for the
            // item's file type.
            if((bitmap == null) && (visibility == android.view.View.INVISIBLE))
            {
                int fileTypeIconId = 2131231105;
                FileEntry viewItem = viewHolder.item;
                if(viewItem != null)
                {
                    fileTypeIconId = ThumbnailLoader.getDefaultThumbnailForType( viewItem.getFileType());
                }

                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ViewUtil.setImageResource( viewHolder.imageView, fileTypeIconId);
            }
        }
    }
}
