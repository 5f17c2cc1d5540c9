/*
 * Base for subscriptions that keep their state in an AtomicInteger and are drained only through
 * poll, so both offer methods throw UnsupportedOperationException.
 */
package reactive;

import io.reactivex.internal.fuseable.QueueSubscription;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseIntSubscription<T> extends AtomicInteger implements QueueSubscription<T> {
    @Override
    public final boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(T value, T value2) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
