/*
 * Resource for any Drawable, reporting its runtime class and an approximate byte size. recycle
 * does nothing.
 */
package drawable.resource;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public final class GenericDrawableResource extends DrawableResource<Drawable> {
    public GenericDrawableResource(Drawable drawable) {
        super(drawable);
    }

    @Override
    @NonNull
    public final Class<Drawable> getResourceClass() {
        return (Class<Drawable>) this.drawable.getClass();
    }

    // Estimated as four bytes per pixel, at least one
    @Override
    public final int getSize() {
        Drawable drawable = this.drawable;
        int intrinsicWidth = drawable.getIntrinsicWidth();
        // A 100 by 50 drawable gives 20000. A drawable without an intrinsic size reports -1 for
        // both, giving 4. One negative side gives a negative product, which is clamped to 1.
        return Math.max(1, drawable.getIntrinsicHeight() * intrinsicWidth * 4);
    }

    @Override
    public final void recycle() {
    }
}
