/*
 * Decoder that treats every source as a Drawable. handles always returns true after the cast, so a
 * non-Drawable source throws ClassCastException. decode wraps the drawable in
 * GenericDrawableResource and ignores size and options.
 */
package drawable.resource;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.Options;
import app.options.ResourceDecoder;

import engine.Resource;

public final class DrawableDecoder implements ResourceDecoder {
    @Override
    public final boolean handles(@NonNull Object source, @NonNull Options options) {
        Drawable drawable = (Drawable) source;
        return true;
    }

    @Override
    @Nullable
    public final Resource decode(@NonNull Object source, int width, int height, @NonNull Options options) {
        Drawable drawable = (Drawable) source;
        // A null source gives null rather than a resource.
        return drawable != null ? new GenericDrawableResource(drawable) : null;
    }
}
