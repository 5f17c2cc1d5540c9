package app.di;

/** Wraps a source and caches the first value it returns. */
public final class ScopedProvider<T> implements javax.inject.Provider<T> {
  /**
   * Sentinel compared by identity, so a source that returns null still gets cached and is never
   * called again.
   */
  public static final Object UNINITIALIZED = new Object();

  // the wrapped source; cleared once the value has been cached
  public volatile ScopedSource factory;

  // cached instance once initialized
  public volatile Object value;

  public static javax.inject.Provider of(ScopedSource factory) {
    // a source that is already a ScopedProvider is returned as it is
    if ((Object) factory instanceof ScopedProvider) {
      // An existing ScopedProvider is handed back unwrapped, so its cache is shared and never
      // wrapped twice.
      return factory;
    }
    ScopedProvider provider = new ScopedProvider<>();
    provider.value = UNINITIALIZED;
    provider.factory = factory;
    return provider;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final T get() {
    Object result = value; // fast path: it may be initialized already
    if (result == UNINITIALIZED) { // it is not initialized, so synchronize on an initialization
      synchronized (this) {
        result = value;
        if (result == UNINITIALIZED) {
          // Java locks are reentrant, so if the source calls back into this provider on the same
          // thread, that inner call runs the source a second time.
          result = factory.get(); // get the result once
          Object currentResult = value; // last check, if a value was stored meanwhile
          // a different value stored during the call means the source was invoked recursively
          if (currentResult != UNINITIALIZED && currentResult != result) {
            throw new IllegalStateException(
                "Scoped provider was invoked recursively returning "
                    + "different results: "
                    + currentResult
                    + " & "
                    + result
                    + ". This is likely due to a "
                    + "circular dependency.");
          }
          value = result;
          // The value is written before the source is dropped, and later reads use the value
          // alone, so the source can be collected.
          factory = null;
        }
      }
    }
    return (T) result;
  }
}
