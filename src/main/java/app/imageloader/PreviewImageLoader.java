package app.imageloader;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.image.creator.CNMLImageCreator;
import jp.co.fenrovex.android.cnml.image.creator.CNMLPreviewImageCreator;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Loads the pages of the preview pager through the shared preview image creator. Pages whose image
 * is still being made wait in pendingViews under their request id until PreviewImageReceiver hands
 * them the image.
 */
public final class PreviewImageLoader {

    public interface Listener {
        void onImageLoaded(View view, @Nullable Bitmap bitmap, int state);
    }

    @Nullable
    public final Listener listener;
    public final boolean checkImageType;
    @Nullable
    public CNMLImageCreator imageCreator = CNMLPreviewImageCreator.getInstance();
    public final SparseArray<ArrayList<WeakReference<View>>> pendingViews = new SparseArray<>();

    public PreviewImageLoader(@Nullable Listener listener, boolean checkImageType) {
        this.listener = listener;
        this.checkImageType = checkImageType;
    }

    /** The placeholder icon of a file that can't be previewed: PDF, Excel, Word, PowerPoint. */
    public static int getFileTypeIcon(int fileType) {
        switch (fileType) {
            case 201:
                return R.drawable.ic_preview_pdf;
            case 300:
                return R.drawable.ic_preview_excel;
            case 301:
                return R.drawable.ic_preview_word;
            case 302:
                return R.drawable.ic_preview_ppt;
            default:
                return R.drawable.ic_common_thumbnail_unknown;
        }
    }
}
