/*
 * Packages a GET_FENVORIA_TOKEN action with request code 3, a text value and an optional print
 * job; building it clears that job's dirty flag.
 */
package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class GetFenvoriaTokenCommand extends ActionRequest {
    public final @Nullable PrintJob job;
    public final String text;

    public GetFenvoriaTokenCommand(String str, @Nullable PrintJob job) {
        super(3);
        action = JobAction.GET_FENVORIA_TOKEN;
        this.job = job;
        text = str;
        // With a null job, no flag is touched.
        if (job != null) {
            job.dirty = false;
        }
    }
}
