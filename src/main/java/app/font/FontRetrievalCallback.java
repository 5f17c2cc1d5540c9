package app.font;

import android.graphics.Typeface;

import androidx.annotation.RestrictTo;

/**
 * TextStyleResolver.fetchFont reports each fetch through one of these two methods, including the
 * paths that fail synchronously.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) public abstract class FontRetrievalCallback {
    /** Font retrieval failed. @param reason - an identifying reason for the cause, e.g. 1 if the font was not found, -3 on a load error. */
    public abstract void onFontRetrievalFailed(int reason);

    /** Font was retrieved.
    @param typeface - the loaded font.
    @param fontRetrievedFromCache - true if the font was resolved without waiting, false if it arrived through the asynchronous font callback. */
    public abstract void onFontRetrieved(Typeface typeface, boolean fontRetrievedFromCache);
}
