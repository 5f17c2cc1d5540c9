/*
 * Carries an optional print job in a request with code 3 and the UPDATE_JOB_SETTING action; the
 * job field is final.
 */
package app.job2;

import arc.network.ActionRequest;

import androidx.annotation.Nullable;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class UpdateJobSettingCommand extends ActionRequest {
    public final @Nullable PrintJob job;

    public UpdateJobSettingCommand(@Nullable PrintJob job) {
        super(3);
        action = JobAction.UPDATE_JOB_SETTING;
        this.job = job;
    }
}
