/*
 * Base resource that owns one Drawable, which the constructor passes to Preconditions.checkNotNull
 * before storing it. get supplies callers with their own drawable where possible. initialize asks
 * the bitmap behind a BitmapDrawable, or a GifDrawable's first frame, to prepare for drawing.
 */
package drawable.resource;

import util.Preconditions;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import engine.Initializable;
import engine.Resource;

import gif.GifDrawable;

public abstract class DrawableResource<T extends Drawable> implements Resource, Initializable {
    public final T drawable;

    public DrawableResource(T drawable) {
        Preconditions.checkNotNull(drawable, "Argument must not be null");
        this.drawable = drawable;
    }

    // Hands out a fresh copy when the drawable supports it
    @Override
    @NonNull
    public final Object get() {
        T drawable = this.drawable;
        Drawable.ConstantState constantState = drawable.getConstantState();
        // Without a constant state, every caller shares the same instance.
        return constantState != null ? constantState.newDrawable() : drawable;
    }

    @Override
    public void initialize() {
        T drawable = this.drawable;
        // Other drawable types need no preparation, so nothing happens for them.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).state.data.firstFrame.prepareToDraw();
        }
    }
}
