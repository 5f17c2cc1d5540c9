package app.font;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.FontRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StyleRes;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.res.ResourcesCompat;

import app.resources.ids.StyleableIds;
import com.google.android.material.resources.MaterialResources;

/** Reads text style attributes from a style resource and applies them to a {@link TextPaint}. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) public final class TextStyleResolver {

    /** The requested Typeface style bits (bold, italic). */
    public final int fontStyle;
    /* Values of the generic font family attribute. */
    private static final int FF_SANS = 1;
    private static final int FF_SERIF = 2;
    private static final int FF_MONO = 3;
    /** Generic family used as fallback if no font resource or family name resolves: 1 sans, 2 serif, 3 monospace, anything else the default. */
    public final int fontFamilyIndex;
    /** Text size. */
    public float textSize;
    /** Constant. Our Text Color. Null defaults to Opaque Black. */
    @Nullable public final ColorStateList textColor;
    /** Constant. Id reference for the custom Font, 0 if none. */
    @FontRes public final int fontId;
    /** Constant. The font family name given in the Style. Null if not set. */
    @Nullable public final String familyName;
    /** Flag to see if Font Resource has already been resolved. */
    public boolean fontLoaded = false;
    /** The resolved Typeface. Null until resolved. */
    public Typeface typeface;
    /** Constant. Text Shadow Color. Null defaults to Transparent. */
    @Nullable public final ColorStateList shadowColor;
    /** Constant. Text Shadow Dx. */
    public final float shadowDx;
    /** Constant. Text Shadow Dy. */
    public final float shadowDy;
    /** Constant. Text Shadow Radius. */
    public final float shadowRadius;
    /** Constant. Text Letter Spacing. Default is 0f. */
    public final float letterSpacing;
    /** Constant. Whether Letter-Spacing has been declared in the Style. */
    public final boolean hasLetterSpacing;

    /** Reads the attributes of the given style.
    @param ctx      - Current Context, used to obtain the styled attributes.
    @param style    - requested style resource.
    */
    public TextStyleResolver(@NonNull final Context ctx, @StyleRes final int style) {
        super();
        // Attributes of TextAppearance style.
        {
            // The indices read below are positions in StyleableIds.upperSeventhIds. Reordering
            // that array changes what every read returns.
            final TypedArray a = ctx.obtainStyledAttributes(style, StyleableIds.upperSeventhIds);
            this.textSize = a.getDimension(0, 0);
            this.textColor = MaterialResources.getColorStateList(ctx, a, 3);
            MaterialResources.getColorStateList(ctx, a, 4);
            MaterialResources.getColorStateList(ctx, a, 5);
            this.fontStyle = a.getInt(2, 0);
            // The default of 1 means an unset family falls back to sans serif.
            this.fontFamilyIndex = a.getInt(1, 1);
            // The font is read from index 12 if present, else from index 10.
            final int index = a.hasValue(12) ? 12 : 10;
            // fontId stays 0 when the attribute is not a resource reference.
            this.fontId = a.getResourceId(index, 0);
            this.familyName = a.getString(index);
            a.getBoolean(14, false);
            this.shadowColor = MaterialResources.getColorStateList(ctx, a, 6);
            this.shadowDx = a.getFloat(7, 0);
            this.shadowDy = a.getFloat(8, 0);
            this.shadowRadius = a.getFloat(9, 0);
            // Recycling must come after the last read from this array.
            a.recycle();
        }

        // Letter spacing attributes.
        {
            final TypedArray a = ctx.obtainStyledAttributes(style, StyleableIds.twentyFourthIds);
            // This separates an undeclared spacing from an explicit 0. When it is undeclared,
            // applyFontToPaint leaves the paint's spacing untouched.
            this.hasLetterSpacing = a.hasValue(0);
            this.letterSpacing = a.getFloat(0, 0);
            a.recycle();
        }
    }

    /** Resolve the Typeface from the family name or the generic family, if need be. */
    public final void resolveFallbackTypeface() {
        // A named family is tried first. The generic family is used only if that leaves no
        // typeface.
        if (this.typeface == null && this.familyName != null) this.typeface = Typeface.create(this.familyName, this.fontStyle);
        if (this.typeface == null) {
            switch (this.fontFamilyIndex) {
                case TextStyleResolver.FF_SANS:
                    this.typeface = Typeface.SANS_SERIF; break;
                case TextStyleResolver.FF_SERIF:
                    this.typeface = Typeface.SERIF; break;
                case TextStyleResolver.FF_MONO:
                    this.typeface = Typeface.MONOSPACE; break;
                default:
                    this.typeface = Typeface.DEFAULT; break;
            }
            // For example, fontStyle BOLD with family 3 gives a bold monospace typeface.
            this.typeface = Typeface.create(this.typeface, this.fontStyle); // Keep the fontStyle formatting.
        }
    }

    /** Loads the custom font synchronously, if any, falling back to the generic family.
    @param ctx  - The Context used to resolve the font resource.
    @return the custom font, or the fallback if none. */
    @NonNull @VisibleForTesting public final Typeface loadFont(@NonNull final Context ctx) {
        // Loading runs only once. Later calls return the same typeface, even when the first
        // attempt ended on the fallback.
        if (!this.fontLoaded) {
            // A restricted context skips the font resource and gets only the fallback.
            if (!ctx.isRestricted()) {
                try {
                    // Any failure here, including a missing resource, is swallowed, and the
                    // fallback below is used.
                    this.typeface = ResourcesCompat.getFont(ctx, this.fontId); if (this.typeface != null) this.typeface = Typeface.create(this.typeface, this.fontStyle);
                } catch (final Exception ignored) { }
            }
            this.resolveFallbackTypeface();
            this.fontLoaded = true;
        }
        return this.typeface;
    }

    /** Retrieves the font and reports it to the callback; asynchronous if the font is not cached.
    @param ctx      - The Context used to resolve the font resource.
    @param callback - receives the typeface, or the failure reason. */
    public final void fetchFont(@NonNull final Context ctx, @NonNull final FontRetrievalCallback callback) {
        final boolean fontPulledFromCache;
        // On a cache hit the font is loaded synchronously. Otherwise the fallback is installed, so
        // typeface is non-null while the fetch is pending.
        fontPulledFromCache = this.fontId != 0 && ResourcesCompat.getCachedFont(ctx, this.fontId) != null; if (fontPulledFromCache) this.loadFont(ctx); else this.resolveFallbackTypeface();
        // Without a font resource there is nothing left to load.
        if (this.fontId == 0) this.fontLoaded = true;
        // Already resolved, so this is reported synchronously with fromCache true.
        if (this.fontLoaded) { callback.onFontRetrieved(this.typeface, true); return; }

        try {
            ResourcesCompat.getFont(ctx, this.fontId, new ResourcesCompat.FontCallback(){
                @Override public final void onFontRetrievalFailed(final int reason) {
                    // The flag is set before notifying. A fetchFont call made from inside the
                    // callback then returns at once instead of fetching again.
                    TextStyleResolver.this.fontLoaded = true;

                    callback.onFontRetrievalFailed(reason);
                }

                @Override public final void onFontRetrieved(@NonNull final Typeface typeface) {
                    TextStyleResolver.this.typeface = Typeface.create(typeface, TextStyleResolver.this.fontStyle);
                    TextStyleResolver.this.fontLoaded = true;

                    callback.onFontRetrieved(TextStyleResolver.this.typeface, false);
                }
            },                                  null);
        } catch (final Resources.NotFoundException ignored) {
            // Failures also mark the font loaded, so it is not retried. The reason is 1 for a
            // missing resource and -3 for any other error.
            this.fontLoaded = true;

            callback.onFontRetrievalFailed(1);
        } catch (final Exception ignored) {
            this.fontLoaded = true;

            callback.onFontRetrievalFailed(-3);
        }
    }

    /** Applies font, size, letter spacing, text color and shadow to the paint.
    @param ctx  - Needed for Font Retrieval.
    @param tp   - The TextPaint to update.
    @param fontRetrievalCallback - notified once the font has been retrieved, or has failed.
    */
    public final void updateDrawState(@NonNull final Context ctx, @NonNull final TextPaint tp, @NonNull final FontRetrievalCallback fontRetrievalCallback) {
        this.updateMeasureState(ctx, tp, fontRetrievalCallback);

        // The color is chosen for the paint's drawableState. A null textColor gives opaque black.
        final int textColor = this.textColor == null ? Color.BLACK : this.textColor.getColorForState(tp.drawableState, this.textColor.getDefaultColor());
        tp.setColor(textColor);

        // A null shadowColor gives 0, which is a fully transparent shadow.
        final int shadowColor = this.shadowColor == null ? 0 : this.shadowColor.getColorForState(tp.drawableState, this.shadowColor.getDefaultColor());
        tp.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, shadowColor);
    }

    /** Applies the properties needed for measuring: font, size and letter spacing. Uses the fallback typeface until an uncached font is retrieved.
    @param ctx  - Needed for Font Retrieval.
    @param tp   - The TextPaint to update.
    @param fontRetrievalCallback - notified once the font has been retrieved, or has failed.
    */
    public final void updateMeasureState(@NonNull final Context ctx, @NonNull final TextPaint tp, @NonNull final FontRetrievalCallback fontRetrievalCallback) {
        final boolean fontPulledFromCache;
        // A cache hit applies the font directly, and fontRetrievalCallback is never called on this
        // path.
        fontPulledFromCache = this.fontId != 0 && ResourcesCompat.getCachedFont(ctx, this.fontId) != null; if (fontPulledFromCache) this.applyFontToPaint(tp, this.loadFont(ctx));
        else {
            this.resolveFallbackTypeface(); this.applyFontToPaint(tp, this.typeface);
            {
                // fetchFont may answer synchronously, for example when fontId is 0.
                // FontLoadCallback then reapplies the font to the same paint.
                this.fetchFont(ctx, new FontLoadCallback(this, tp, fontRetrievalCallback));
            }
        }
    }

    /** Applies the typeface, faking bold and italic where the typeface lacks them, plus size and letter spacing.
    @param tp - The paint to update.
    @param typeface - The font to be applied to the paint. */
    public final void applyFontToPaint(@NonNull final TextPaint tp, @NonNull final Typeface typeface) {
        tp.setTypeface(typeface);
        // Only the style bits the typeface itself lacks are faked.
        final int fakeStyle = this.fontStyle &~ typeface.getStyle();
        tp.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
        // A skew of -0.25 slants the glyphs to imitate italic.
        tp.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25F : 0);
        tp.setTextSize(this.textSize);
        if (this.hasLetterSpacing) tp.setLetterSpacing(this.letterSpacing);
    }
}
