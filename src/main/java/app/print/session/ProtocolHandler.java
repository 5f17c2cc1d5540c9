/*
 * Base class for the protocol that drives a PrintJob2. The constructor rejects a null job and
 * starts with state 1 and status 0. The synchronized getters read those fields under the handler's
 * own lock, and start3 forwards a code to onExecute with detail 0.
 */
package app.print.session;

import androidx.annotation.Nullable;

import print.service.PrintServiceNotifier;

public abstract class ProtocolHandler {
    public int state;
    public final PrintJob2 job;
    public int status;

    public ProtocolHandler(PrintJob2 job) {
        super();
        this.state = 1;
        this.status = 0;
        if (job == null) {
            throw new IllegalArgumentException("job cannot be null");
        }

        this.job = job;
    }

    public final synchronized int getStatus() {
        return this.status;
    }

    public final synchronized int getState() {
        return this.state;
    }

    public synchronized void start3(int code) {
        this.onExecute(code, 0);
    }

    @Nullable
    public abstract String getDescription();

    public abstract void onExecute(int code, int detail);

    public abstract int open(PrintServiceNotifier notifier);

    public abstract void cancel();
}
