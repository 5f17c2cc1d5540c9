/*
 * Delivers at most one value, which may arrive before or after the subscriber's request, and
 * supports async fusion. The state is 0 with neither value nor request, 1 value stored, 2 request
 * seen, 3 emitted, 4 cancelled, 8 fused and waiting, 16 fused value ready, and 32 fused value
 * taken or cleared. emitItem and request race through compareAndSet, so whichever of the two
 * arrives second performs onNext, followed by onComplete unless a cancel happened in between.
 */
package reactive;

import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;

public class SingleItemSubscription<T> extends BaseIntSubscription<T> {
    public final Subscriber actual;
    public T item;

    public SingleItemSubscription(Subscriber matchable) {
        this.actual = matchable;
    }

    public void setItem(T item) {
        this.emitItem(item);
    }

    @Override
    public final void cancel() {
        // State 4 is the cancelled state the emit paths check for.
        this.lazySet(4);
        this.item = null;
    }

    @Override
    public final void clear() {
        // Clearing uses 32, the same state as a consumed fused value, so poll and isEmpty treat
        // the subscription as drained.
        this.lazySet(32);
        this.item = null;
    }

    @Override
    public final void request(long requestCount) {
        int i;
        Subscriber matchable;
        if (SubscriptionHelper.validate(requestCount)) {
            // Loops because emitItem can move the state from 0 to 1 between the read and the swap
            // to 2; the retry then sees 1 and emits.
            do {
                i = get();
                // i & -2 is non-zero for every state except 0 and 1, so a request after a previous
                // request, emission, cancel or fusion does nothing.
                if ((i & -2) != 0) {
                    return;
                }
                // A value is already waiting: hand it over once
                if (i == 1) {
                    if (compareAndSet(1, 3)) {
                        T value = this.item;
                        // A concurrent cancel can null the item after the swap to 3, in which case
                        // nothing is emitted.
                        if (value != null) {
                            this.item = null;
                            matchable = this.actual;
                            matchable.onNext(value);
                            if (get() != 4) {
                                matchable.onComplete();
                            }
                        }
                    }
                    return;
                }
            } while (!compareAndSet(0, 2));
        }
    }

    public final void emitItem(T item) {
        int i = get();
        while (true) {
            Subscriber matchable = this.actual;
            // Fused mode: the value is parked and the state set to 16 so poll can return it, then
            // onNext and, unless cancelled, onComplete are signalled.
            if (i == 8) {
                this.item = item;
                lazySet(16);
                matchable.onNext(item);
                if (get() != 4) {
                    matchable.onComplete();
                    return;
                }
                return;
            } else if ((i & -3) != 0) {
                return;
            } else {
                if (i == 2) {
                    lazySet(3);
                    matchable.onNext(item);
                    if (get() != 4) {
                        matchable.onComplete();
                        return;
                    }
                    return;
                }
                // The item is written before the 0-to-1 swap so a request that then sees state 1
                // finds it in place.
                this.item = item;
                if (!compareAndSet(0, 1)) {
                    i = get();
                    // Cancelled while storing the value
                    if (i == 4) {
                        this.item = null;
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public final boolean isEmpty() {
        // Non-empty only in state 16, the one case where poll hands out a value.
        return get() != 16;
    }

    @Override
    public final int requestFusion(int mode) {
        // Switches to fused states only when async fusion is asked for.
        if ((mode & 2) != 0) {
            lazySet(8);
            return 2;
        }
        return 0;
    }

    @Override
    public final T poll() {
        if (get() != 16) {
            return null;
        }
        // Moving to 32 before returning the value makes any later poll return null.
        lazySet(32);
        T t = this.item;
        this.item = null;
        return t;
    }
}
