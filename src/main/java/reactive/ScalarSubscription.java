/*
 * Emits one fixed value to a subscriber, either on the first valid request or through poll when
 * fused. The integer state is 0 before emission, 1 once the value is taken or cleared, and 2 after
 * cancel.
 */
package reactive;

import app.core2.Selector;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;

import java.util.concurrent.atomic.AtomicInteger;

public final class ScalarSubscription<T> extends AtomicInteger implements Selector<T> {
    public final Subscriber actual;
    public final T value;

    public ScalarSubscription(Subscriber actual, Object value) {
        this.actual = actual;
        this.value = (T) value;
    }

    @Override
    public final void cancel() {
        this.lazySet(2);
    }

    @Override
    public final void clear() {
        this.lazySet(1);
    }

    @Override
    public final void request(long demand) {
        // The compareAndSet from 0 to 1 lets only one request emit, so onNext runs at most once
        // however many requests arrive.
        if (!SubscriptionHelper.validate(demand) || !compareAndSet(0, 1)) {
            return;
        }
        Subscriber actual = this.actual;
        actual.onNext(this.value);
        // A cancel during onNext moves the state to 2, which suppresses onComplete.
        if (get() != 2) {
            actual.onComplete();
        }
    }

    @Override
    public final boolean isEmpty() {
        // Empty as soon as the state leaves 0, i.e. after emission, poll, clear or cancel.
        return get() != 0;
    }

    @Override
    public final int resolve(int mode) {
        return 1;
    }

    @Override
    public final boolean offer(T t) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(T t, T t2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final T poll() {
        if (get() != 0) {
            return null;
        }
        lazySet(1);
        return (T) this.value;
    }
}
