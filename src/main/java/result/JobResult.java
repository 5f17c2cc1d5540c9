package result;

import androidx.annotation.Nullable;

/**
 * The state a Fenvoria job-status reply reports: whether the job waits for its trigger. Two results
 * are equal when they report the same state, which the status monitors use to forward changes only.
 */
public final class JobResult {
    public final boolean triggerWait;

    public JobResult(boolean triggerWait) {
        this.triggerWait = triggerWait;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return other instanceof JobResult && ((JobResult) other).triggerWait == triggerWait;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(triggerWait);
    }
}
