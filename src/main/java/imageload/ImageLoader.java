package imageload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.image.CNMLImage;
import jp.co.fenrovex.android.cnml.image.creator.CNMLImageCreator;
import jp.co.fenrovex.android.cnml.image.creator.event.CNMLImageCreatorEvent;
import jp.co.fenrovex.android.cnml.print.image.creator.CNMLPrintImageCreator;

/**
 * Hands page images made by the print image creator to the page views that wait for them, by
 * request id (key 1 of the image info).
 */
public final class ImageLoader implements CNMLPrintImageCreator.ReceiverInterface {

    /** status is the visibility of the page's text layout: 4 with an image, 0 without. */
    public interface Listener {
        void onImageLoaded(View view, @Nullable Bitmap bitmap, int status);
    }

    @Nullable
    public final Listener listener;
    @Nullable
    public CNMLImageCreator imageCreator = CNMLPrintImageCreator.getInstance();
    /** The views waiting for each request id, held weakly. */
    public final SparseArray<ArrayList<WeakReference<View>>> viewRequests = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The last bitmap handed out for each page, by 0-based page index (key 9 of the info less 1). */
    public final SparseArray<Bitmap> cache = new SparseArray<>();

    public ImageLoader(@Nullable Listener listener) {
        this.listener = listener;
    }

    /** Forgets the page's last bitmap, so the page's next image comes from a new request. */
    public void requestReload(int index) {
        synchronized (cache) {
            cache.remove(index);
        }
    }

    @Override
    public void printImageCreatorNotify(@NonNull CNMLPrintImageCreator imageCreator, @Nullable CNMLImageCreatorEvent event) {
        SparseArray<Object> info = event != null ? event.getInfo() : null;
        Object id = info != null ? info.get(1) : null;
        if (!(id instanceof Integer)) {
            return;
        }
        final ArrayList<WeakReference<View>> views;
        synchronized (viewRequests) {
            views = viewRequests.get((Integer) id);
            viewRequests.remove((Integer) id);
        }
        CNMLImage image = event.getImage();
        final Bitmap bitmap = image != null ? image.getData() : null;
        if (bitmap != null && info.get(9) instanceof Integer) {
            synchronized (cache) {
                cache.put((Integer) info.get(9) - 1, bitmap);
            }
        }
        if (views == null || listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<View> ref : views) {
                    View view = ref.get();
                    if (view != null) {
                        listener.onImageLoaded(view, bitmap, bitmap != null ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }
        });
    }
}
