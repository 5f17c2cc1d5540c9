/*
 * Provider type that ScopedProvider.of accepts as the source it wraps.
 */
package app.di;

public interface ScopedSource<T> extends javax.inject.Provider<T> {
}
