/*
 * A Gson TypeAdapterFactory that stops local and anonymous classes, and any class an exclusion
 * strategy rejects, from being read or written. create checks the raw type on each call. Types
 * that pass both tests get null, so Gson goes on to its other factories. Excluded ones get an
 * adapter that writes JSON null and skips incoming values. Both strategy lists are final empty
 * lists, so in the shown code excludeClass always returns false and only the local-or-anonymous
 * test excludes anything.
 */
package app.concurrent;

import java.util.Collections;
import java.util.List;

public final class Excluder implements com.google.gson.TypeAdapterFactory, Cloneable {
    public static final Excluder INSTANCE = new Excluder();


    public final List<com.google.gson.ExclusionStrategy> serializationExclusions = Collections.emptyList();
    public final List<com.google.gson.ExclusionStrategy> deserializationExclusions = Collections.emptyList();

    /**
     * The copy shares the same exclusion lists as the original.
     */
    @Override public final Object clone() {
        try {
            return (Excluder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public final <T> com.google.gson.TypeAdapter<T> create(final com.google.gson.Gson context, final com.google.gson.reflect.TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();

        boolean localOrAnonymous = isLocalOrAnonymous(rawType);
        final boolean skipSerialize = localOrAnonymous || excludeClass(rawType, true);
        final boolean skipDeserialize = localOrAnonymous || excludeClass(rawType, false);

        // Returning null tells Gson that this factory does not handle the type.
        if (!skipSerialize && !skipDeserialize) {
            return null;
        }

        return new com.google.gson.TypeAdapter<T>() {
            /** The delegate is created lazily on first use. */
            public com.google.gson.TypeAdapter<T> delegate;

            @Override public final T read(com.google.gson.stream.JsonReader in) throws java.io.IOException {
                if (skipDeserialize) {
                    in.skipValue();
                    return null;
                }
                // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
                // use without it; it is cached in the field after the first read or write.
                com.google.gson.TypeAdapter<T> delegate = this.delegate;
                if (delegate == null) {
                    delegate = this.delegate = context.getDelegateAdapter(Excluder.this, type);
                }
                return delegate.read(in);
            }

            @Override public final void write(com.google.gson.stream.JsonWriter out, T value) throws java.io.IOException {
                if (skipSerialize) {
                    out.nullValue();
                    return;
                }
                com.google.gson.TypeAdapter<T> delegate = this.delegate;
                if (delegate == null) {
                    delegate = this.delegate = context.getDelegateAdapter(Excluder.this, type);
                }
                delegate.write(out, value);
            }
        };
    }

    public final boolean excludeClass(Class<?> clazz, boolean serialize) {
        List<com.google.gson.ExclusionStrategy> list = serialize ? serializationExclusions : deserializationExclusions;
        for (com.google.gson.ExclusionStrategy exclusionStrategy : list) {
            if (exclusionStrategy.shouldSkipClass(clazz)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isLocalOrAnonymous(Class<?> clazz)
    {
        // Bit 8 is Modifier.STATIC; enum types and static classes are never treated as local or
        // anonymous.
        return !Enum.class.isAssignableFrom(clazz) && ((clazz.getModifiers() & 8) == 0) && (clazz.isAnonymousClass() || clazz.isLocalClass());
    }
}
