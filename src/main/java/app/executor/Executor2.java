package app.executor;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs tasks on one background thread; a HIGH task waiting in the queue runs before every NONE
 * task, and tasks of one priority run in the order they were queued.
 */
public final class Executor2 {

    public enum Priority { NONE, HIGH }

    public interface Task {
        void run();
    }

    private static final AtomicLong sequence = new AtomicLong();

    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());

    private Executor2() {
    }

    public static void execute(Priority priority, Task task) {
        executor.execute(new Entry(priority, task));
    }

    private static final class Entry implements Runnable, Comparable<Entry> {
        final Priority priority;
        final Task task;
        final long order = sequence.getAndIncrement();

        Entry(Priority priority, Task task) {
            this.priority = priority;
            this.task = task;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(Entry other) {
            if (priority != other.priority) {
                return priority == Priority.HIGH ? -1 : 1;
            }
            return Long.compare(order, other.order);
        }
    }
}
