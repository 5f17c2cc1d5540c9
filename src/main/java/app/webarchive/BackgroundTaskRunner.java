/*
 * Runs one Callable at a time on its own background thread, keeping the current thread reference
 * behind a private lock object so that start, cancel and status checks from different threads see
 * the same value. Subclasses such as PrinterConnectTask and RomUpdateWorker inherit start2 and
 * cancel. A new task can start only once the previous thread has died or been cancelled.
 */
package app.webarchive;

import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

/**
 * Simple thread management class implementation.
 */
public abstract class BackgroundTaskRunner {
    public final Object lock;
    public TaskThread thread;

    public final boolean isRunning() {
        synchronized (this.lock) {
            Thread thr = this.thread;
            if (thr != null && thr.isAlive()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns false and starts nothing while the previous thread is still alive; a dead or cleared
     * thread is replaced by a fresh TaskThread.
     */
    public final boolean start2(@NonNull Callable call) {
        synchronized (lock) {
            if (this.thread != null) {
                if (this.thread.isAlive()) {
                    return false;
                }
            }
            this.thread = new TaskThread(call);
            this.thread.start();
            return true;
        }
    }

    public boolean cancel() {
        synchronized (this.lock) {
            Thread thr = this.thread;
            if (thr == null) {
                return false;
            }
            // Interrupts the thread but does not join it, so the task may keep running until it
            // reacts to the interrupt; clearing the field lets start2 proceed right away.
            thr.interrupt();
            this.thread = null;
        }
        return true;
    }

    public BackgroundTaskRunner() {
        this.lock = new Object();
    }

    public static final class TaskThread extends Thread {
        public final Callable task;

        public TaskThread(Callable call) {
            this.task = call;
        }

        public final void run() {
            Thread.currentThread().getId();
            // A nice value of 10 gives the task a lower scheduling priority than a default thread.
            Process.setThreadPriority(10);
            try {
                task.call();
            } catch (Exception e) {
                String trace = Log.getStackTraceString(e);
                Log.e("BackgroundTaskRunner", trace);
            }
            Thread.currentThread().getId();
        }
    }
}
