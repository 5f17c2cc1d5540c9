package counter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Number of scan jobs started in this process.
 */
public final class JobCounter {
    public static final AtomicInteger count = new AtomicInteger();

    private JobCounter() {
    }
}
