/*
 * Gathers values into a list from single elements or from arrays, collections, iterables and
 * iterators, and separately reads a two-column key/value table from a content provider into a map.
 * Both paths go through the single values field, so the caller must store the matching type before
 * calling: the capacity constructor installs the list, while readMap expects a
 * KeyValueProviderSource.
 */
package app.measurement.data;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.os.RemoteException;

import androidx.collection.ArrayMap;

import com.google.android.gms.internal.measurement.KeyValueProviderSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The values field holds either an ArrayList or a KeyValueProviderSource, and each method casts it to the
 * type it needs.
 */
public final class ResultCollector {
    public Object values;

    public ResultCollector(int initialCapacity) {
        this.values = new ArrayList<>(initialCapacity);
    }

    @SuppressWarnings("unchecked")
    public final void add(Object element) {
        ((ArrayList<Object>) values).add(element);
    }

    @SuppressWarnings("unchecked")
    public final void addAll(final Object iterator) {
        // A null source is ignored, leaving the list unchanged.
        if (iterator == null)
            return;
        ArrayList<Object> list = (ArrayList<Object>) values;
        if (iterator instanceof Object[]) {
            final Object[] iter = (Object[]) iterator;
            if (iter.length > 0) {
                list.ensureCapacity(list.size() + iter.length);
                Collections.addAll(list, iter);
            }
        } else if (iterator instanceof Collection) {
            // Collection is tested before Iterable, which every Collection also is, so collections
            // take the bulk addAll path.
            list.addAll((Collection<Object>) iterator);
        } else if (iterator instanceof Iterable) {
            for (final Object obj : (Iterable<Object>) iterator) {
                list.add(obj);
            }
        } else if (iterator instanceof Iterator) {
            for (Iterator<Object> iter = (Iterator<Object>) iterator; iter.hasNext(); ) {
                list.add(iter.next());
            }
        } else {
            // Anything else, such as a Map or a String, is rejected.
            throw new UnsupportedOperationException("Don't know how to spread " + (String.valueOf(iterator.getClass())));
        }
    }

    /**
     * Returns an empty immutable map when no client is available, the cursor is null or empty, or
     * the query throws RemoteException; a repeated key keeps its last value.
     */
    public final Object readMap() {
        Map<String, String> map;
        KeyValueProviderSource source = (KeyValueProviderSource) values;
        ContentProviderClient client = source.resolver.acquireUnstableContentProviderClient(source.uri);
        if (client == null) {
            map = Collections.emptyMap();
            return map;
        } else {
            try {
                try (Cursor cursor = client.query(source.uri, KeyValueProviderSource.COLUMNS, null, null, null)) {
                    if (cursor == null) {
                        map = Collections.emptyMap();
                    } else {
                        int size = cursor.getCount();
                        if (size == 0) {
                            map = Collections.emptyMap();
                        } else {
                            // Up to 256 rows use an ArrayMap; 257 or more use a HashMap with load
                            // factor 1.0 sized to the row count, so 1,000 rows fit without
                            // rehashing.
                            map = (size <= 256) ? new ArrayMap<String, String>(size) : new HashMap<>(size, 1.0F);
                            while (cursor.moveToNext())
                                map.put(cursor.getString(0), cursor.getString(1));
                            // If reading stopped before passing the last row, the partial map is
                            // discarded.
                            if (!cursor.isAfterLast()) {
                                map = Collections.emptyMap();
                            }
                        }
                    }
                    return map;
                } catch (RemoteException remoteException) {
                    map = Collections.emptyMap();
                    return map;
                }
            } finally {
                client.release();
            }
        }
    }

    /**
     * Leaves values null, so add and readMap throw until a caller assigns it.
     */
    public ResultCollector() {
    }
}
