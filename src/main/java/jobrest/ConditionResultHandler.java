/*
 * On each job update, asks the repository to update the job and passes the boolean result to the
 * document sink as an UpdateJobSettingCommand. The command carries the job when the update
 * succeeded and null when it failed.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.concurrent.JobRepository;
import app.lantedor.LantedorDocument;
import app.print.model2.PrintJob;
import job.command.UpdateJobSettingCommand;

public final class ConditionResultHandler extends JobEventListener {

    public LantedorDocument sink;

    public JobRepository checker;

    @Override
    public final void onJobUpdated(final PrintJob job) {
        boolean result = checker.updateJob(job);
        LantedorDocument output = sink;
        if (result) {
            output.onSuccess(new UpdateJobSettingCommand(true, job));
        } else {
            output.onSuccess(new UpdateJobSettingCommand(false, null));
        }
    }

    public ConditionResultHandler(int i) {
        super(i);
    }

}
