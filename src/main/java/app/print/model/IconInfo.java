/*
 * Immutable pairing of a name with an icon that may be null, so users must handle the case with no
 * icon.
 */
package app.print.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Name with an optional icon.
 */
public final class IconInfo {

    public final String name;
    public final Drawable icon;

    public IconInfo(@NonNull String str, @Nullable Drawable drawable) {
        this.name = str;
        this.icon = drawable;
    }
}
