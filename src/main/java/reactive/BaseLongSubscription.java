/*
 * Same idea with an AtomicLong as state; the single-argument offer throws, and the two-argument
 * form is left to subclasses.
 */
package reactive;

import io.reactivex.internal.fuseable.QueueSubscription;

import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseLongSubscription<T> extends AtomicLong implements QueueSubscription<T> {
    @Override
    public final boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
