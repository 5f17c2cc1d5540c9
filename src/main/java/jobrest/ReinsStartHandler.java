/*
 * Carries a document sink and a job repository and overrides no listener callbacks; construction
 * only forwards the int.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.concurrent.JobRepository;
import app.lantedor.LantedorDocument;

public final class ReinsStartHandler extends JobEventListener {
    public LantedorDocument sink;
    public JobRepository receiver;

    public ReinsStartHandler(int i) {
        super(i);
    }
}
