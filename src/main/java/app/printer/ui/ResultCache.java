/*
 * Holds one shared map from string keys to PresenterBase objects, created once in the static
 * initializer and reached through instance; getEntry returns null for a missing key, and putEntry
 * replaces any earlier value.
 */
package app.printer.ui;

import androidx.annotation.NonNull;

import java.util.HashMap;

import base.PresenterBase;

public final class ResultCache
{
    public final transient HashMap entries;
    public static final ResultCache instance;

    public final PresenterBase getEntry(@NonNull String key)
    {
        return (PresenterBase) entries.get(key);
    }

    public final void putEntry(@NonNull String key, @NonNull PresenterBase value)
    {
        entries.put(key, value);
    }

    public final void removeEntry(@NonNull String key)
    {
        entries.remove(key);
    }

    public ResultCache()
    {
        entries = new HashMap();
    }

    static
    {
        instance = new ResultCache();
    }
}
