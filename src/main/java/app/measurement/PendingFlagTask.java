/*
 * Runnable that drains a task queue and, when running off the main thread, clears the owner's
 * pending flag and dispatches only if the flag was set. On the main thread it posts itself to the
 * queue's executor and stops there.
 */
package app.measurement;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.ValueSupplier;

public final class PendingFlagTask implements Runnable {
    public final TaskQueue handler;
    public final BaseTask owner;

    public PendingFlagTask(BaseTask owner, TaskQueue handler) {
        this.handler = handler;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.handler.drain();
        if (ValueSupplier.isMainThread()) {
            this.handler.executor().post(this);
            return;
        }
        // The flag is read before it is cleared, so one set flag causes exactly one dispatch.
        boolean pending = this.owner.pendingFlag != 0L;
        this.owner.pendingFlag = 0L;
        if (pending) {
            this.owner.dispatch();
        }
    }
}
