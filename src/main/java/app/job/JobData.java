/*
 * Gathers the handler objects that job commands are sent through and forwards each command to the
 * shared EnumMapConstructor instance. Every command method pairs its command type with one fixed
 * handler field and differs only in that field, the submit method and the log tag it uses. Fields
 * start null and are assigned from outside; the Parcelable CREATOR rebuilds an instance by reading
 * ten handlers from a parcel. JobOperationRunner likewise checks a handler's type before acting on
 * it.
 */
package app.job;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.concurrent.EnumMapConstructor;

import app.job2.EndLanteDorCommand;
import app.job2.EndLanteDorWithCancelCommand;
import app.job2.EndFenvoriaCommand;
import app.job2.GenerateSolreNexCommand;
import app.job2.GetJobListCommand;
import app.job2.GetFenvoriaTokenCommand;
import app.job2.PerformFenvoriaJobCommand;
import app.job2.SaveJobSettingCommand;
import app.job2.UpdateJobSettingCommand;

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
import jobrest.FenvoriaCancelHandler;
import jobrest.FenvoriaCopyOperation;
import jobrest.FenvoriaDeleteHandler;
import jobrest.FenvoriaJobHandler;
import jobrest.FenvoriaEchoOperation;
import jobrest.FenvoriaFaxOperation;
import jobrest.FenvoriaJobDataHandler;
import jobrest.FenvoriaManuscriptOperation;
import jobrest.FenvoriaPinHandler;
import jobrest.FenvoriaSaveHandler;
import jobrest.FenvoriaSendOperation;
import jobrest.FenvoriaStatusHandler;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

//Holds the handlers used to submit job requests
public final class JobData implements Parcelable {

    //Lantedor handlers
    @Nullable public ReinsStartHandler jobList;
    /**
     * Each command method submits to one fixed field, whatever its name suggests. For example,
     * getFenvoriaToken uses reinsStatus, and the status poller uses fenvoriaToken.
     */
    @Nullable public JobListSaver jobSetting;
    /**
     * Passed by getSecondarySetting; JobOperationRunner casts its request to
     * UpdateJobSettingCommand when it handles this handler type.
     */
    @Nullable public ConditionResultHandler secondarySetting;
    /**
     * Passed by generateReins; JobOperationRunner pairs a ReinsLoginHandler target with a
     * GenerateSolreNexCommand request.
     */
    @Nullable public ReinsLoginHandler reins;

    @Nullable public ReinsPerformHandler jobStatus;
    /**
     * Passed by endReinsWithCancel, matching the EndLanteDorWithCancelCommand that
     * JobOperationRunner reads for this handler type.
     */
    @Nullable public ReinsFinishingHandler jobRemoval;
    @Nullable public ReinsHolder removalRequest;
    /**
     * Passed by endReins together with an EndLanteDorCommand.
     */
    @Nullable public ReinsEndJobHandler reinsRequest;

    @Nullable public ReinsManuscriptHandler printSettings;
    @Nullable public ReinsJobHolder accessCode;
    @Nullable public ReinsJobCreator jobStatusExtra;

    //Fenvoria handlers
    @Nullable public ReinsStatusOperation fenvoriaToken;
    @Nullable public FenvoriaSaveHandler reinsStatus;
    @Nullable public FenvoriaDeleteHandler reinsPages;
    @Nullable public FenvoriaCancelHandler reinsOptions;
    @Nullable public FenvoriaManuscriptOperation reinsDetails;
    @Nullable public FenvoriaPinHandler fenvoriaStatus;
    @Nullable public FenvoriaFaxOperation fenvoriaOptions;
    @Nullable public FenvoriaStatusHandler jobConfig;
    @Nullable public FenvoriaCopyOperation jobOptions;
    @Nullable public FenvoriaSendOperation jobExtras;
    @Nullable public FenvoriaJobHandler jobDetails;
    @Nullable public FenvoriaEchoOperation jobNotes;
    @Nullable public FenvoriaJobDataHandler jobFlags;

    public JobData() {
    }

    /**
     * Used by CREATOR; the int argument is ignored.
     */
    public JobData(int unused) {
    }

    /**
     * generateReins and performFenvoria only log a failure. The other methods log and rethrow it.
     */
    public void generateReins(GenerateSolreNexCommand cmd) {
        try {
            // Rein commands go through submitTask and Fenvoria commands through submitJob.
            EnumMapConstructor.getInstance().submitTask(this.reins, cmd);
        } catch (Exception e) {
            // Only the message is logged, under the tag generateSolrenex rather than the method
            // name.
            CNMLACmnLog.outObjectError(this, "generateSolrenex", e.getMessage());
        }
    }

    public void endReins(EndLanteDorCommand cmd) {
        try {
            EnumMapConstructor.getInstance().submitTask(this.reinsRequest, cmd);
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "endLantedor", e.getMessage());
            // catch (Exception e) can rethrow without a throws clause because the try block throws
            // no checked exception, so the caller receives the same unchecked exception after it
            // is logged.
            throw e;
        }
    }

    public void endReinsWithCancel(EndLanteDorWithCancelCommand cmd) {
        try {
            EnumMapConstructor.getInstance().submitTask(this.jobRemoval, cmd);
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "endLantedorWithCancel", e.getMessage());
            throw e;
        }
    }

    public void performFenvoria(PerformFenvoriaJobCommand cmd) {
        try {
            // Uses the FenvoriaPinHandler held in fenvoriaStatus.
            EnumMapConstructor.getInstance().submitJob(this.fenvoriaStatus, cmd);
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "performFenvoria", e.getMessage());
        }
    }

    public void getFenvoriaToken(GetFenvoriaTokenCommand cmd) {
        try {
            EnumMapConstructor.getInstance().submitJob(this.reinsStatus, cmd);
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "getFenvoriaToken", e.getMessage());
            throw e;
        }
    }

    public void endFenvoriaOperation(EndFenvoriaCommand cmd) {
        try {
            // Uses the FenvoriaJobDataHandler held in jobFlags.
            EnumMapConstructor.getInstance().submitJob(this.jobFlags, cmd);
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "endFenvoria", e.getMessage());
            throw e;
        }
    }

    public void getJobList(GetJobListCommand getJobListCommand) {
        try {
            // A ReinsStartHandler is the type JobOperationRunner answers with a GetJoblistCommand
            // holding the fetched jobs.
            EnumMapConstructor.getInstance().submitTask(this.jobList, getJobListCommand);
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "getJobList", e.getMessage());
            throw e;
        }
    }

    public void getJobSetting(SaveJobSettingCommand cmd) {
        try {
            // A JobListSaver receives the job from a SaveJobSettingCommand when JobOperationRunner
            // handles it.
            EnumMapConstructor.getInstance().submitTask(this.jobSetting, cmd);
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "getJobSetting", e.getMessage());
            throw e;
        }
    }

    public void getSecondarySetting(UpdateJobSettingCommand cmd) {
        try {
            EnumMapConstructor.getInstance().submitTask(this.secondarySetting, cmd);
        } catch (Exception e) {
            // Logs under the same getJobSetting tag as getJobSetting, so log lines from the two
            // methods cannot be told apart by tag.
            CNMLACmnLog.outObjectError(this, "getJobSetting", e.getMessage());
            throw e;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<JobData> CREATOR = new Parcelable.Creator() {
        @Override
        public JobData createFromParcel(Parcel in) {
            // Only these ten handler fields are restored; secondarySetting and the Fenvoria handlers
            // stay null. Fields are read in this fixed order, so anything writing the parcel must
            // write them in the same order.
            JobData job = new JobData(0);

            // Each read passes the loader of the expected handler class so the parcel can locate
            // that class; a null written in the parcel leaves the field null.
            job.jobList = in.readParcelable(ReinsStartHandler.class.getClassLoader());
            job.jobSetting = in.readParcelable(JobListSaver.class.getClassLoader());
            job.reins = in.readParcelable(ReinsLoginHandler.class.getClassLoader());
            job.jobStatus = in.readParcelable(ReinsPerformHandler.class.getClassLoader());
            job.printSettings = in.readParcelable(ReinsManuscriptHandler.class.getClassLoader());
            job.accessCode = in.readParcelable(ReinsJobHolder.class.getClassLoader());
            job.jobRemoval = in.readParcelable(ReinsFinishingHandler.class.getClassLoader());
            // fenvoriaToken is the handler StatusPoller submits its status requests through, so a
            // rebuilt instance can still be polled.
            job.fenvoriaToken = in.readParcelable(ReinsStatusOperation.class.getClassLoader());
            job.removalRequest = in.readParcelable(ReinsHolder.class.getClassLoader());
            job.reinsRequest = in.readParcelable(ReinsEndJobHandler.class.getClassLoader());

            return job;
        }

        @Override
        public JobData[] newArray(int size) {
            // Returns an array of nulls sized for Parcel's array reads.
            return new JobData[size];
        }
    };
}
