package com.google.android.gms.internal.measurement;

import android.content.ContentResolver;
import android.net.Uri;

/** A content provider of key-value rows: the resolver, its address and the columns read from it. */
public final class KeyValueProviderSource {
    /** Guess: the tree names no column; each row is read as a key (column 0) and a value (column 1). */
    public static final String[] COLUMNS = {"key", "value"};

    public ContentResolver resolver;
    public Uri uri;
}
