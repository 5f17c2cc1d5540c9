/*
 * Loads bitmaps for a list of ImageData entries and crops the trimmed ones to their trim
 * rectangle. setItems must run first: it stores the list and the content resolver, then starts the
 * superclass with each entry's URI. For each request, loadRequest passes untrimmed entries to the
 * superclass. It decodes trimmed entries itself through decodeThumbnail and hands the result to
 * storeResult.
 */
package app.exif;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.bitmap.ScaledRegionCreator;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

public final class PhotoPrintLoader extends BitmapLoadTask {

    /**
     * Set by setItems before loading starts, so that decodeThumbnail can open the entries' URIs.
     */
    public ContentResolver resolver;
    public List<ImageData> items = null;

    public PhotoPrintLoader() {
    }

    @Override
    public final boolean loadRequest(LoadRequest patternId) {
        int index = patternId.index;
        // Only entries marked trimmed take the cropping path below; all others use the
        // superclass's normal decode.
        if (!this.items.get(index).trimmed) {
            return super.loadRequest(patternId);
        } else {
            Bitmap bitmap;
            boolean loaded;

            try {
                bitmap = this.decodeThumbnail(index, patternId.width, patternId.height);
                if (bitmap != null) {
                    loaded = true;
                } else {
                    // A crop decode that returns null is replaced by the platform's delete icon
                    // and stored with loaded false, so the slot shows a placeholder instead of
                    // staying empty.
                    bitmap = BitmapFactory.decodeResource(this.activity.getResources(), android.R.drawable.ic_delete);
                    loaded = false;
                }
            } catch (OutOfMemoryError e) {
                e.toString();
                // On OutOfMemoryError no bitmap is kept, so the request reports false and nothing
                // is stored.
                System.gc();
                bitmap = null;
                loaded = false;
            }

            // Reached with null only after the OutOfMemoryError branch, or if the placeholder icon
            // itself could not be decoded.
            if (bitmap == null) {
                return false;
            } else {
                this.storeResult(index, bitmap, loaded);
                return true;
            }
        }
    }

    public final Bitmap decodeThumbnail(int index, int width, int height) {
        // An index outside the list or a zero target width or height yields null, as do entries
        // that are not trimmed or have no trim rectangle.
        if ((index >= 0) && (this.items.size() > index) && (width != 0) && (height != 0)) {
            ImageData item = this.items.get(index);
            if (!item.trimmed) {
                return null;
            } else if (item.trimRect == null) {
                return null;
            } else {
                Rect rect = new Rect();
                // roundOut widens the float rectangle to the smallest integer Rect that contains
                // it, so partly covered edge pixels stay inside the crop.
                item.trimRect.roundOut(rect);
                app.bitmap.BitmapLoader loader = new app.bitmap.BitmapLoader(this.resolver, item.uri);
                ScaledRegionCreator creator = new ScaledRegionCreator(loader, width, height, rect);
                // Decodes only the rounded region of the source, scaled for the requested width
                // and height; a null result makes loadRequest fall back to the icon.
                return app.bitmap.BitmapLoader.decodeBlocking(creator);
            }
        } else {
            return null;
        }
    }

    /**
     * A null list is ignored. items must stay index-aligned with the URIs passed to start, because
     * loadRequest looks up items by the request index.
     */
    public final void setItems(PrinterConnectActivity activity, Handler handler, List list) {
        if (list != null) {
            this.items = list;
            this.resolver = activity.getContentResolver();
            ArrayList<Uri> uris = new ArrayList();
            for (ImageData item : (List<ImageData>) list) {
                uris.add(item.uri);
            }

            super.start(activity, handler, uris);
        }
    }

    @Override
    public final void start(Activity activity, Handler handler, ArrayList<Uri> uris) {
        // Calling start directly always throws NullPointerException; setup goes through setItems,
        // which calls the superclass start.
        throw null;
    }
}
