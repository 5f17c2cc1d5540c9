/*
 * Carries a document sink and a job repository; it overrides no listener callbacks.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.concurrent.JobRepository;
import app.lantedor.LantedorDocument;

public final class ReinsHolder extends JobEventListener {
    public LantedorDocument sink;
    public JobRepository receiver;

    public ReinsHolder(int i) {
        super(i);
    }
}
