package app.font;

import android.graphics.Typeface;

import androidx.annotation.RestrictTo;

/** Passes the retrieved typeface, or the default one on failure, to a target unless cancelled. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) public final class DeferredTypefaceCallback extends FontRetrievalCallback {

    /** Target for work to be performed on the Typeface. */
    public interface Apply {
        /** Called after successful retrieval, or with the default Typeface after failure.
        @param typeface - the Typeface to apply.
        */
        void apply(final Typeface typeface);
    }

    /** The default Typeface, applied if Font Retrieval fails. */
    public final Typeface typeface;
    /** Work to be performed on the Typeface, after successful retrieval, or failure. */
    public final Apply callback;
    /** Whether we've been cancelled. No more calls to the Apply Method in that case. */
    public boolean cancelled;

    /** C-tor.
    @param callback - Work to be performed upon Typeface.
    @param typeface - the Default to apply, if Font Retrieval fails.
    */
    public DeferredTypefaceCallback(final Apply callback, final Typeface typeface) {
        super();
        // The callback is not null-checked here. A null callback only fails when a result arrives.
        this.typeface = typeface; this.callback = callback;
    }

    @Override public final void onFontRetrievalFailed(final int ignored) {
        // The failure reason is ignored. The target gets the default typeface instead.
        if (!this.cancelled) this.callback.apply(this.typeface); // Fallback!
    }

    @Override public final void onFontRetrieved(final Typeface typeface, final boolean ignored) {
        // Whether the font came from cache is ignored. Once cancelled is set, neither method
        // reaches the target.
        if (!this.cancelled) this.callback.apply(typeface); // Main!
    }
}
