/*
 * Wraps another FontRetrievalCallback so that a font retrieved asynchronously is first applied to
 * the held TextPaint through TextStyleResolver.applyFontToPaint, and only then reported onward;
 * failures are passed straight through.
 */
package app.font;

import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;

/** Applies a retrieved font to the paint, then forwards to the wrapped callback. */
public final class FontLoadCallback extends FontRetrievalCallback {
    public final TextStyleResolver parent;
    public final TextPaint paint;
    public final FontRetrievalCallback callback;

    public FontLoadCallback(final TextStyleResolver parent, final TextPaint paint, final FontRetrievalCallback callback) {
        super();
        this.parent = parent;
        this.paint = paint;
        this.callback = callback;
    }

    @Override public final void onFontRetrievalFailed(final int it) {
        this.callback.onFontRetrievalFailed(it);
    }

    @Override public final void onFontRetrieved(@NonNull final Typeface tf, final boolean fontRetrievedFromCache) {
        // The paint is updated before forwarding, so the wrapped callback already sees the paint
        // carrying the new font.
        this.parent.applyFontToPaint(this.paint, tf);
        this.callback.onFontRetrieved(tf, fontRetrievedFromCache);
    }
}
