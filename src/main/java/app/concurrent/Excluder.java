package app.concurrent;

import java.util.Collections;
import java.util.List;

public final class Excluder implements C1.D_2, Cloneable {
    public static final Excluder INSTANCE = new Excluder();


    public final List<C1.a_2> serializationExclusions = Collections.emptyList();
    public final List<C1.a_2> deserializationExclusions = Collections.emptyList();

    @Override public final Object clone() {
        try {
            return (Excluder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns null when the type is skipped in neither direction, so other factories handle it.
     * Otherwise it returns a wrapper that skips the value in the directions that are excluded.
     */
    @Override public final <T> C1.C_2<T> a(final C1.i_2 context, final J1.a_2<T> type) {
        Class<? super T> rawType = type.a;

        boolean localOrAnonymous = isLocalOrAnonymous(rawType);
        // Local and anonymous classes are skipped in both directions, whatever the exclusion lists
        // say.
        final boolean skipSerialize = localOrAnonymous || excludeClass(rawType, true);
        final boolean skipDeserialize = localOrAnonymous || excludeClass(rawType, false);

        if (!skipSerialize && !skipDeserialize) {
            return null;
        }

        return new C1.C_2<T>() {
            /** The delegate is created lazily on first use. */
            public C1.C_2<T> delegate;

            @Override public final T a(K1.a_2 in) {
                if (skipDeserialize) {
                    // Consumes the input value and yields null instead of reading it.
                    in.s0();
                    return null;
                }
                C1.C_2<T> delegate = this.delegate;
                if (delegate == null) {
                    // The delegate is looked up past this factory, so the lookup does not return
                    // this wrapper again. It is cached after the first use.
                    delegate = this.delegate = context.g(Excluder.this, type);
                }
                return delegate.a(in);
            }

            @Override public final void b(K1.c_2 out, T value) {
                if (skipSerialize) {
                    out.K();
                    return;
                }
                C1.C_2<T> delegate = this.delegate;
                if (delegate == null) {
                    delegate = this.delegate = context.g(Excluder.this, type);
                }
                delegate.b(out, value);
            }
        };
    }

    /**
     * Both lists are empty in this class, so this returns false unless they are given entries.
     */
    public final boolean excludeClass(Class<?> clazz, boolean serialize) {
        List<C1.a_2> list = serialize ? serializationExclusions : deserializationExclusions;
        for (C1.a_2 exclusionStrategy : list) {
            if (exclusionStrategy.a()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isLocalOrAnonymous(Class<?> clazz)
    {
        // Enums and static nested classes never count as local or anonymous; 8 is the
        // Modifier.STATIC bit.
        return !Enum.class.isAssignableFrom(clazz) && ((clazz.getModifiers() & 8) == 0) && (clazz.isAnonymousClass() || clazz.isLocalClass());
    }
}
