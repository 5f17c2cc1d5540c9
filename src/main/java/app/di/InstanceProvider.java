/*
 * Provider that returns, on every get, the one instance given at construction.
 */
package app.di;

public final class InstanceProvider<T> implements ScopedSource<T> {
  public final T value;

  public InstanceProvider(T instance) {
    this.value = instance;
  }

  @Override
  public final T get() {
    return value;
  }

}
