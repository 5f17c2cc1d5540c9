/*
 * Appends the Color built from a packed long color value to the builder, then the suffix.
 */
package app.tasks3;

import android.graphics.Color;

import app.net.NetworkBinder;

public final class ColorStringAppender implements NetworkBinder.BinderOwner {
    public static void appendColor(long color, String suffix, StringBuilder builder) {
        builder.append(Color.valueOf(color));
        builder.append(suffix);
    }
}
