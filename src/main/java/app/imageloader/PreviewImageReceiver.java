package app.imageloader;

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
import jp.co.fenrovex.android.cnml.image.creator.CNMLPreviewImageCreator;
import jp.co.fenrovex.android.cnml.image.creator.event.CNMLImageCreatorEvent;

/**
 * Hands a finished preview image to the pages of the loader that wait for its request id, on the
 * main thread, with the same state 4 that a page gets when its image is made at once.
 */
public final class PreviewImageReceiver implements CNMLPreviewImageCreator.ReceiverInterface {
    public final PreviewImageLoader loader;

    public PreviewImageReceiver(PreviewImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void previewImageCreatorNotify(@NonNull CNMLPreviewImageCreator creator, @Nullable CNMLImageCreatorEvent event) {
        SparseArray<Object> info = event != null ? event.getInfo() : null;
        Object id = info != null ? info.get(1) : null;
        if (!(id instanceof Integer)) {
            return;
        }
        final ArrayList<WeakReference<View>> views;
        synchronized (loader.pendingViews) {
            views = loader.pendingViews.get((Integer) id);
            loader.pendingViews.remove((Integer) id);
        }
        CNMLImage image = event.getImage();
        final Bitmap bitmap = image != null ? image.getData() : null;
        final PreviewImageLoader.Listener listener = loader.listener;
        if (views == null || listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<View> ref : views) {
                    View view = ref.get();
                    if (view != null) {
                        listener.onImageLoaded(view, bitmap, 4);
                    }
                }
            }
        });
    }
}
