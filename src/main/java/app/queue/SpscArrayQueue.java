package app.queue;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.core2.BitmapTransforms;

/**
 * A bounded non-blocking <b>single producer single consumer</b> (SPSC) queue, backed by a pre-allocated
 * buffer whose length is the requested capacity rounded up to a power of two.
 * <p>
 * The producer and consumer work on separate indexes (producerIndex and consumerIndex). A slot holding
 * an element is taken by the consumer; an empty slot can be filled by the producer.
 */
public final class SpscArrayQueue<E> extends AtomicReferenceArray<E> implements BitmapTransforms<E> {
    
    /**
     * Lookahead cap, read once from the system property "jctools.spsc.max.lookahead.step"; it
     * defaults to 4096.
     */
    public static final Integer maxLookAheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    
    public final int mask; // used to access the buffer
    public long producerLimit; // used by producer to help in determining an available slot
    public final AtomicLong producerIndex;
    public final AtomicLong consumerIndex;    
    public final int lookAheadStep; // how far ahead the producer checks for free slots

    public SpscArrayQueue(final int capacity) {
        // For example, capacity 1000 gives a buffer of 1024, and capacity 1 gives 1.
        super(1 << (32 - Integer.numberOfLeadingZeros(capacity - 1))); // capacity rounded up to a power of two
        // The length is a power of two, so index & mask is index modulo length: with 1024 slots,
        // index 1030 maps to slot 6.
        mask = length() - 1;
        producerIndex = new AtomicLong();
        consumerIndex = new AtomicLong();        
        // For example, capacity 1000 gives a step of 250. Below capacity 4 the step is 0, so every
        // offer rechecks the slot it writes.
        lookAheadStep = Math.min(capacity / 4, maxLookAheadStep);
    }
    
    /**
     * Consumer-side only: it calls poll until the queue reads empty.
     */
    @Override
    public final void clear() {
        while (poll() != null || !isEmpty());
    }

    @Override
    public final boolean isEmpty() {
        return this.producerIndex.get() == this.consumerIndex.get();
    }

    /**
     * Null is rejected because an empty slot is marked by null. producerLimit is a plain field
     * touched only by the producer thread.
     */
    @Override // called from single producer thread
    public final boolean offer(final E e) {
        if (e == null) {
            throw new NullPointerException("Null is not a valid element");
        }
        final AtomicLong producerIdx = this.producerIndex;
        final long currentProducerIdx = producerIdx.get();
        final int currentProducerSlot = (int) currentProducerIdx & mask;
        // Until producerLimit is reached, the slots are known free and no buffer read is needed.
        if (currentProducerIdx >= this.producerLimit) {
            final long nextLimitIdx = currentProducerIdx + lookAheadStep;
            // If the slot lookAheadStep ahead is free, all slots up to it can be filled without further checks
            if (get((int) nextLimitIdx & this.mask) == null) {
                this.producerLimit = nextLimitIdx;
            }
            else {
                // The current slot is still occupied: the buffer is at capacity
                if (get(currentProducerSlot) != null) {
                    // The queue is full; nothing is written and the index is unchanged.
                    return false;
                }
            }
        }
        // set and publish the element
        lazySet(currentProducerSlot, e);
        
        // Publish the new index after the element.
        producerIdx.lazySet(currentProducerIdx + 1L);
        return true;
    }

    /**
     * Consumer thread only.
     */
    @Override
    public final E poll() {
        final AtomicLong consumerIdx = this.consumerIndex;
        final long currentConsumerIdx = consumerIdx.get();
        final int currentConsumerSlot = (int) currentConsumerIdx & mask;
        // obtain next slot
        final E e = get(currentConsumerSlot);
        // A null slot means the producer has not yet published an element there.
        if (e == null) { // nothing available
            return null;
        }
        consumerIdx.lazySet(currentConsumerIdx + 1L);
        // free the slot for the producer
        lazySet(currentConsumerSlot, null);
        return e;
    }
}
