/*
 * Wraps a Context in a ContextThemeWrapper for the overlay style named by the materialThemeOverlay
 * attribute, then applies any android:theme or app theme attribute from the view's attributes on
 * top of it. The given context is returned unchanged when no overlay is set or when it is already
 * a wrapper for that same overlay resource.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class ThemeOverlay {

    public static final int[] overlayAttrs =
            new int[] {R.attr.materialThemeOverlay};
    public static final int[] themeAttrs =
            new int[] {android.R.attr.theme, R.attr.theme};

    @NonNull
    public static Context wrapContext(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        int overlayResId;
        boolean alreadyWrapped;
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        overlayResId = a.getResourceId(0, 0);
        a.recycle();
        // Comparing theme resource ids keeps the same overlay from being wrapped twice when a
        // context already wrapped for it is passed in again.
        if (!(context instanceof ContextThemeWrapper)) {
            alreadyWrapped = false;
        } else if (((ContextThemeWrapper) context).getThemeResId() != overlayResId) {
            alreadyWrapped = false;
        } else {
            alreadyWrapped = true;
        }
        if (overlayResId != 0 && !alreadyWrapped) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, overlayResId);
            TypedArray a2 = context.obtainStyledAttributes(attrs, themeAttrs);
            int theme = a2.getResourceId(0, 0);
            int appCompatTheme = a2.getResourceId(1, 0);
            a2.recycle();
            // Fall back to the second attribute when android:theme is not set
            if (theme == 0) {
                theme = appCompatTheme;
            }
            if (theme != 0) {
                // Applying with force true lets the view's own theme override values that the
                // overlay set.
                wrapper.getTheme().applyStyle(theme, true);
            }
            return wrapper;
        }
        return context;
    }
}
