/*
 * A single atomically updated Throwable slot, usable with ThrowableUtils methods.
 */
package app.exception;

import java.util.concurrent.atomic.AtomicReference;

public final class ExceptionHolder extends AtomicReference<Throwable> {
}
