/*
 * Mutable holder for one ContentResolver reference, null until assigned.
 */
package app.platform;

import android.content.ContentResolver;

public final class ContentResolverHolder {
    public ContentResolver contentResolver;
}
