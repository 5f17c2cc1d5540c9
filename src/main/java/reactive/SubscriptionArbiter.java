/*
 * Lets a subscriber keep one Subscription while the upstream behind it is swapped, carrying the
 * outstanding demand over to each new upstream. The AtomicInteger value is a work counter: a
 * caller that raises it from 0 changes the fields directly, while a concurrent caller adds to
 * pendingRequested, pendingProduced or pendingSubscription and bumps the counter so drainLoop
 * applies it. The requested field is written only while the counter is held. Once request
 * saturates it to Long.MAX_VALUE, unbounded is set and later request and produced calls return at
 * once.
 */
package reactive;

import io.reactivex.exceptions.ProtocolViolationException;
import org.reactivestreams.Subscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.plugins.RxJavaPlugins;

import app.serialization2.SerializationHelper;

import util.CombinatoricsUtils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class SubscriptionArbiter extends AtomicInteger implements Subscription {
    /**
     * Latest upstream handed in while another thread held the counter; drainLoop takes it out with
     * getAndSet(null).
     */
    public final AtomicReference<Subscription> pendingSubscription = new AtomicReference<Subscription>();
    /**
     * Request amounts from concurrent callers, summed with saturation until drainLoop takes them.
     */
    public final AtomicLong pendingRequested = new AtomicLong();
    /**
     * Produced counts from concurrent callers, waiting to be subtracted from requested in
     * drainLoop.
     */
    public final AtomicLong pendingProduced = new AtomicLong();
    public boolean unbounded;
    public Subscription upstream;
    /**
     * Volatile so the cancel flag set on one thread is seen by setSubscription and drainLoop on
     * others.
     */
    public volatile boolean cancelled;
    /**
     * Demand not yet met by produced items; Long.MAX_VALUE means unbounded and is never lowered.
     */
    public long requested;

    /**
     * Only the caller that moves the counter from 0 runs drainLoop; any other just leaves an
     * increment that the running loop sees as missed work.
     */
    public final void tryDrain() {
        if (this.getAndIncrement() != 0) {
            return;
        }
        this.drainLoop();
    }

    // Applies pending selectable swaps, requests and produced counts collected by other threads
    public final void drainLoop() {
        Subscription selector;
        int missed = 1;
        long requestCount = 0;

        selector = null;
        do {
            Subscription replace = this.pendingSubscription.get();
            if(replace != null)
                replace = this.pendingSubscription.getAndSet(null);
            long r = this.pendingRequested.get();
            if(r != 0L)
                r = this.pendingRequested.getAndSet(0);
            long u = this.pendingProduced.get();
            if(u != 0L)
                u = this.pendingProduced.getAndSet(0);
            Subscription active = this.upstream;
            // After cancel, both the current and the queued selectable are cancelled and nothing
            // is requested.
            if (this.cancelled) {
                if(active != null) {
                    active.cancel();
                    this.upstream = null;
                }

                if(replace != null) {
                    replace.cancel();
                }
            } else {
                // Example: requested 5, r 3 and u 6 give 5 + 3 - 6 = 2; with u 10 the result -2 is
                // reported to RxJavaPlugins and clamped to 0.
                long current = this.requested;
                if(current != 9223372036854775807L) {
                    current = SerializationHelper.saturatingAdd(current, r);
                    if(current != 9223372036854775807L) {
                        current -= u;
                        if(current < 0L) {
                            RxJavaPlugins.onError(new ProtocolViolationException(androidx.collection.ValueChecks.concat(current, "More produced than requested: ")));
                            current = 0L;
                        }
                    }
                    this.requested = current;
                }
                // A new upstream replaces the current one, which is cancelled, and is asked for
                // the whole outstanding demand; without a swap only the newly added r goes to the
                // current upstream.
                if(replace != null) {
                    if(active != null) {
                        active.cancel();
                    }
                    this.upstream = replace;
                    if(current != 0L) {
                        requestCount = SerializationHelper.saturatingAdd(requestCount, current);
                        selector = replace;
                    }
                } else if(active != null && r != 0L) {
                    requestCount = SerializationHelper.saturatingAdd(requestCount, r);
                    selector = active;
                }
            }
            // Subtracts the work handled in this pass; a non-zero result means more calls arrived
            // meanwhile, so the loop runs again.
            missed = this.addAndGet(-missed);
        } while(missed != 0);

        // The request is sent after the loop, once, with the amounts summed over all passes, to
        // the upstream selected last.
        if(requestCount != 0L) {
            selector.request(requestCount);
        }
    }

    @Override
    public final void cancel() {
        // Cancel only sets the flag; the upstream and any queued replacement are cancelled inside
        // drainLoop on whichever thread holds the counter.
        if(!this.cancelled) {
            this.cancelled = true;
            this.tryDrain();
        }
    }

    @Override
    public final void request(long r) {
        if(!SubscriptionHelper.validate(r)) {
            return;
        }

        // After demand became unbounded, further requests are dropped.
        if(!this.unbounded) {
            if(this.get() == 0 && this.compareAndSet(0, 1)) {
                long current = this.requested;
                // Adds r with saturation; if the sum reaches Long.MAX_VALUE the arbiter switches
                // to unbounded mode.
                if(current != 9223372036854775807L && (this.requested = SerializationHelper.saturatingAdd(current, r)) == 9223372036854775807L) {
                    this.unbounded = true;
                }
                // The upstream is read while the counter is held, so the request below goes to the
                // upstream current at that moment.
                Subscription selectable = this.upstream;
                // Work queued by other threads during this fast path is drained before the counter
                // drops to 0.
                if(this.decrementAndGet() != 0) {
                    this.drainLoop();
                }

                if(selectable != null) {
                    // Only r is forwarded, since the upstream has already been asked for the
                    // earlier amounts.
                    selectable.request(r);
                }

                return;
            }
            // Another thread holds the counter, so the amount is queued and tryDrain makes sure it
            // is applied.
            SerializationHelper.addSaturated(this.pendingRequested, r);
            this.tryDrain();
        }
    }

    public void replaceSubscription(Subscription selectable) {
        this.setSubscription(selectable);
    }

    /**
     * Lowers requested by items already emitted, so a later swap asks the new upstream only for
     * what is still owed; e.g. requested 10 and produced 4 leave 6.
     */
    public final void produced(long u) {
        if(!this.unbounded) {
            if(this.get() == 0 && this.compareAndSet(0, 1)) {
                long r = this.requested;
                if(r != 9223372036854775807L) {
                    long r2 = r - u;
                    if(r2 < 0L) {
                        RxJavaPlugins.onError(new ProtocolViolationException(androidx.collection.ValueChecks.concat(r2, "More produced than requested: ")));
                        r2 = 0L;
                    }

                    this.requested = r2;
                }

                if(this.decrementAndGet() == 0) {
                    return;
                }

                this.drainLoop();
                return;
            }

            SerializationHelper.addSaturated(this.pendingProduced, u);
            this.tryDrain();
        }
    }

    public final void setSubscription(Subscription newS) {
        // After cancel, any new selectable is cancelled at once.
        if(this.cancelled) {
            newS.cancel();
            return;
        }

        CombinatoricsUtils.INSTANCE.requireNotNull(newS, "s is null");
        if(this.get() == 0 && this.compareAndSet(0, 1)) {
            Subscription old = this.upstream;
            if(old != null) {
                old.cancel();
            }

            // The full outstanding demand is read under the counter and requested from the new
            // upstream, e.g. 6 after requested 10 and produced 4.
            long current = this.requested;
            this.upstream = newS;
            if(this.decrementAndGet() != 0) {
                this.drainLoop();
            }

            // With zero demand nothing is requested, and the new upstream waits for a later
            // request call.
            if(current != 0L) {
                newS.request(current);
            }

            return;
        }

        // Only the latest queued selectable survives; an earlier one not yet applied is
        // cancelled.
        Subscription next = this.pendingSubscription.getAndSet(newS);
        if(next != null) {
            next.cancel();
        }

        this.tryDrain();
    }
}
