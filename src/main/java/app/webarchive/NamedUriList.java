/*
 * Pairs an optional name with a list of Uris that must hold at least one entry; an empty list
 * makes the constructor throw IllegalStateException.
 */
package app.webarchive;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class NamedUriList {
    @Nullable public final String name;
    @NonNull public final ArrayList<Uri> uris;

    public NamedUriList(@Nullable String name, @NonNull ArrayList<Uri> uris) {
        this.uris = uris;
        this.name = name;
        if (this.uris.size() == 0) {
            throw new IllegalStateException("given uris is empty.");
        }
    }
}
