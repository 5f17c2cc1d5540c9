/*
 * Runs one request against one target: run reads the JobAction ordinal from request.action and,
 * when the target has the handler type that ordinal expects, casts request to the matching command
 * class. Most cases pass the job carried by the command to the handler's onJobUpdated. Case 0
 * reads and case 3 rewrites the stored job list through the handler's receiver and report through
 * its sink, while case 9 queues an access-code operation. Both fields must be set before run is
 * called.
 */
package app.job;

import app.concurrent.JobEventListener;
import app.concurrent.JobRepository;

import app.job.dialog.CopyDatabaseHelper;
import app.job.dialog.TaskCallbackHub;

import app.job2.EndLanteDorCommand;
import app.job2.EndLanteDorWithCancelCommand;
import app.job2.GenerateSolreNexCommand;
import app.job2.GetJobListCommand;
import app.job2.JobBatchCommand;
import app.job2.JobResultHolderI;
import app.job2.JobResultHolderS;
import app.job2.JobResultHolderU;
import app.job2.PerformJobCommand;
import app.job2.SaveJobSettingCommand;
import app.job2.UpdateJobSettingCommand;

import app.solrenex.AccessCodeRequest;

import app.print.model2.AddressEntry;
import app.print.model2.JobState;
import app.print.model2.JobType;
import app.print.model2.PrintJob;

import app.state.JobAction;

import arc.network.ActionRequest;

import job.command.GetJoblistCommand;
import job.command.SendAccessCodeCommand;
import job.command.UpdateJoblistSettingCommand;

import jobrest.ConditionResultHandler;
import jobrest.JobListSaver;
import jobrest.ReinsEndJobHandler;
import jobrest.ReinsFinishingHandler;
import jobrest.ReinsHolder;
import jobrest.ReinsJobCreator;
import jobrest.ReinsJobHolder;
import jobrest.ReinsLoginHandler;
import jobrest.ReinsManuscriptHandler;
import jobrest.ReinsPerformHandler;
import jobrest.ReinsStartHandler;
import jobrest.ReinsStatusOperation;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import java.util.ArrayList;

//Dispatches an action request to the matching handler
public final class JobOperationRunner implements Runnable {

    /**
     * Its action must hold a JobAction; run reads this field once, so the whole switch works on
     * one request.
     */
    public ActionRequest request;
    /**
     * If its type does not match the case for the action, run does nothing and no callback is
     * sent.
     */
    public JobEventListener target;

    @Override
    public void run() {
        final ActionRequest request = this.request;

        // Dispatch depends on the constant order in JobAction, so reordering its constants changes
        // which case handles a request.
        switch (((JobAction) request.action).ordinal()) {
            case 0:
                if (this.target instanceof ReinsStartHandler) {
                    JobType filter = ((GetJobListCommand) request).jobType;
                    ReinsStartHandler bridge = (ReinsStartHandler) this.target;

                    //Read list data from document management system
                    PrintJob[] result = bridge.receiver.getJobList(filter);

                    // Both outcomes go through onSuccess; the boolean in GetJoblistCommand tells
                    // the listener whether the list was read, and only a success carries the jobs
                    // and filter.
                    if (result != null) {
                        bridge.sink.onSuccess(new GetJoblistCommand(true, result, filter));
                    } else {
                        bridge.sink.onSuccess(new GetJoblistCommand(false, null, null));
                    }
                }
                break;

            case 1:
                if (this.target instanceof JobListSaver) {
                    // For ordinal 1 the request must be a SaveJobSettingCommand, or the cast
                    // throws.
                    PrintJob updatedData = ((SaveJobSettingCommand) request).job;

                    JobListSaver bridge = (JobListSaver) this.target;
                    bridge.onJobUpdated(updatedData);
                }
                break;

            case 2:
                if (this.target instanceof ConditionResultHandler) {
                    PrintJob updatedJob = ((UpdateJobSettingCommand) request).job;
                    ConditionResultHandler bridge = (ConditionResultHandler) this.target;
                    bridge.onJobUpdated(updatedJob);
                }
                break;

            case 3:
                if (this.target instanceof ReinsHolder) {
                    //jobs to keep
                    PrintJob[] updatedList = ((JobBatchCommand) request).jobs;
                    JobType filter = ((JobBatchCommand) request).filter;
                    ReinsHolder bridge = (ReinsHolder) this.target;

                    ArrayList origin = new ArrayList();
                    boolean succeeded = true;

                    //Read list data from document management system
                    JobRepository repository = bridge.receiver;
                    PrintJob[] existing = repository.getJobList(filter);

                    // A list that cannot be read ends the batch before any write.
                    if (existing == null) {
                        bridge.sink.onSuccess(new UpdateJoblistSettingCommand(false, null, null));
                        break;
                    }

                    // origin starts with the ids of the stored jobs and loses each id whose job is
                    // written back, leaving the ids to delete. Example: stored A, B, C with
                    // updated list A, C leaves only B, which is then deleted.
                    for (PrintJob job : existing) {
                        origin.add(job.getJobId());
                    }

                    for (PrintJob job : updatedList) {
                        // On the first failed write every previously stored job is written again,
                        // restoring any of them already overwritten from the new list, and failure
                        // is reported.
                        if (!repository.updateJob(job)) {
                            //Restore the previous jobs
                            for (PrintJob previous : existing) {
                                bridge.receiver.updateJob(previous);
                            }
                            bridge.sink.onSuccess(new UpdateJoblistSettingCommand(false, null, null));
                            succeeded = false;
                            break;
                        }
                        origin.remove(job.getJobId());
                    }

                    // The inner break only leaves the for loop, so this flag is what ends the case
                    // after a rollback.
                    if (!succeeded) {
                        break;
                    }

                    //Jobs missing from the updated list are removed
                    for (String jobId : (ArrayList<String>) origin) {
                        // Deletion goes straight to the DAO chosen by the filter's ordinal: 0
                        // copy, 1 fax, 2 send; a send job also loses every address row whose hash
                        // matches its id, deleted one rowId at a time.
                        switch (filter.ordinal()) {
                            case 0:
                                CopyDatabaseHelper.database.copyDao().deleteByHash(jobId);
                                break;

                            case 1:
                                CopyDatabaseHelper.database.faxDao().deleteByHash(jobId);
                                break;

                            case 2:
                                CopyDatabaseHelper.database.sendDao().deleteByHash(jobId);

                                AddressEntry[] entries = CopyDatabaseHelper.database.addressDao().findByHash(jobId);

                                for (AddressEntry entry : entries) {
                                    int id = entry.rowId;
                                    CopyDatabaseHelper.database.addressDao().deleteById(id);
                                }
                                break;

                            // The filter is the same for every id, so this branch runs on the
                            // first leftover id before any deletion; when no id is left over, an
                            // unsupported filter still reaches the success report. Return skips
                            // the final re-read.
                            default:
                                //Unsupported job type: restore the previous jobs and report failure
                                CNMLACmnLog.outObjectInfo(3, repository, "removeJob", "Invalid JobType.");

                                for (PrintJob job : existing) {
                                    bridge.receiver.updateJob(job);
                                }
                                bridge.sink.onSuccess(new UpdateJoblistSettingCommand(false, null, null));
                                return;
                        }
                    }

                    // The list is read again after the deletions so the listener receives what is
                    // now stored, not the request's copy.
                    existing = repository.getJobList(filter);
                    if (existing != null) {
                        bridge.sink.onSuccess(new UpdateJoblistSettingCommand(true, existing, filter));
                    } else {
                        bridge.sink.onSuccess(new UpdateJoblistSettingCommand(false, null, null));
                    }
                }
                break;

            case 4:
                // Ordinal 4 has no handling here and produces no callback.
                break;

            case 5:
                if (this.target instanceof ReinsLoginHandler) {
                    PrintJob updatedJob = ((GenerateSolreNexCommand) request).job;
                    ReinsLoginHandler bridge = (ReinsLoginHandler) this.target;
                    bridge.onJobUpdated(updatedJob);
                }
                break;

            case 6:
                if (this.target instanceof ReinsFinishingHandler) {
                    PrintJob updatedJob = ((EndLanteDorWithCancelCommand) request).job;

                    ReinsFinishingHandler bridge = (ReinsFinishingHandler) this.target;
                    bridge.onJobUpdated(updatedJob);
                }
                break;

            case 7:
                if (this.target instanceof ReinsManuscriptHandler) {
                    PrintJob updatedJob = ((JobResultHolderU) request).result;
                    ReinsManuscriptHandler bridge = (ReinsManuscriptHandler) this.target;
                    bridge.onJobUpdated(updatedJob);
                }
                break;

            case 8:
                if (this.target instanceof ReinsPerformHandler) {
                    PrintJob updatedJob = ((PerformJobCommand) request).job;
                    ReinsPerformHandler bridge = (ReinsPerformHandler) this.target;
                    bridge.onJobUpdated(updatedJob);
                }
                break;

            case 9:
                if (this.target instanceof ReinsJobHolder) {
                    PrintJob job = ((JobResultHolderS) request).result;
                    String code = ((JobResultHolderS) request).text;

                    ReinsJobHolder bridge = (ReinsJobHolder) this.target;

                    // The code is sent only while the job waits for one; otherwise the job is
                    // returned unchanged with the reason incorrectJobDataStatus.
                    if (job.status != JobState.WAITING_ACCESS_CODE) {
                        bridge.sink.onSuccess(new SendAccessCodeCommand(false, job, "incorrectJobDataStatus"));
                        break;
                    }

                    // The session must be a TaskCallbackHub; it becomes the operation's listener,
                    // so the send result goes to it rather than to this sink.
                    TaskCallbackHub hub = (TaskCallbackHub) bridge.session;
                    String baseUrl = TaskCallbackHub.getSecureBaseUrl();

                    //Configure access code information
                    AccessCodeRequest accessCodeOp = new AccessCodeRequest(baseUrl, job, code);
                    accessCodeOp.listener = hub;

                    // A non-null return means the operation was queued under ReinsRestOperate; the
                    // job keeps its WAITING_ACCESS_CODE status here.
                    if (CNMLOperationManager.addOperation("ReinsRestOperate", accessCodeOp) != null) {
                        break;
                    }

                    // When it was not queued the status is reset to NONE before the failure is
                    // reported.
                    job.status = JobState.NONE;
                    bridge.sink.onSuccess(new SendAccessCodeCommand(false, job, "sendOperationFailed"));
                }
                break;

            case 10:
                if (this.target instanceof ReinsStatusOperation) {
                    PrintJob updatedJob = ((JobResultHolderI) request).result;
                    ReinsStatusOperation bridge = (ReinsStatusOperation) this.target;
                    bridge.onJobUpdated(updatedJob);
                }
                break;

            case 11:
                if (this.target instanceof ReinsJobCreator) {
                    // Ordinal 11 carries no job; onJobUpdated is called with null.
                    this.target.onJobUpdated(null);
                }
                break;

            case 12:
                if (this.target instanceof ReinsEndJobHandler) {
                    PrintJob updatedJob = ((EndLanteDorCommand) request).job;

                    ReinsEndJobHandler bridge = (ReinsEndJobHandler) this.target;
                    bridge.onJobUpdated(updatedJob);
                }
                break;

            default:
                // Ordinals above 12 are only logged; the target gets no callback.
                CNMLACmnLog.outObjectInfo(2, this, "run", "Error Occurred.");
                break;
        }
    }
}
