/*
 * Immutable pairing of a name and its drawable icon; unlike IconInfo, both are annotated non-null.
 */
package app.print.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Name with an icon.
 */
public final class IconEntry {

    public final Drawable icon;
    public final String name;

    public IconEntry(@NonNull String str, @NonNull Drawable drawable) {
        this.icon = drawable;
        this.name = str;
    }
}
