package app.di;

/**
 * Marker type for sources that ScopedProvider.of wraps and caches.
 */
public interface ScopedSource<T> extends B5.a_2<T> {
}
