/*
 * Gathers errors in a shared AtomicReference without locking: addThrowable keeps the first error
 * and merges later ones into a CompositeException, and takeThrowable seals the reference with
 * NO_FURTHER_EXCEPTIONS and returns what was gathered, after which adds are refused.
 */
package app.exception;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.exceptions.CompositeException;

public final class ThrowableUtils {
  /**
   * Recognised by identity; its fillInStackTrace override skips stack capture.
   */
  public static final SentinelThrowable NO_FURTHER_EXCEPTIONS = new SentinelThrowable("No further exceptions");

  /**
   * The first error is stored as is, and later ones are merged with the current value into a
   * CompositeException. Returns false once the holder is sealed.
   */
  public static <T> boolean addThrowable(AtomicReference<Throwable> atomicReference, Throwable throwable) {
    while (true) {
      Throwable throwable2 = atomicReference.get();
      if (throwable2 == NO_FURTHER_EXCEPTIONS) {
        return false;
      }
      Throwable throwable3 = throwable2 == null ? throwable : new CompositeException(throwable2, throwable);
      // Retries while the value is unchanged; if another thread changed it, the outer loop
      // rebuilds the merge from the new value.
      do {
        if (atomicReference.compareAndSet(throwable2, throwable3)) {
          return true;
        }
      } while (atomicReference.get() == throwable2);
    }
  }

  public static <T> Throwable takeThrowable(AtomicReference<Throwable> atomicReference) {
    Throwable throwable = atomicReference.get();
    // If already sealed, returns the sentinel; otherwise getAndSet returns the gathered error, or
    // null if none.
    return throwable != NO_FURTHER_EXCEPTIONS ? atomicReference.getAndSet(NO_FURTHER_EXCEPTIONS) : throwable;
  }

  public static RuntimeException wrapAsRuntime(Throwable error) {
    if (error instanceof Error) throw (Error) error;
    if (error instanceof RuntimeException) return (RuntimeException) error;
    return new RuntimeException(error);
  }

  public static final class SentinelThrowable extends Throwable {

    public SentinelThrowable(String message) {
      super(message);
    }

    @Override
    public final Throwable fillInStackTrace() {
      return this;
    }
  }
}
