package hub;

import androidx.annotation.NonNull;

import app.concurrent.JobRepository;
import app.job.JobData;
import app.job.dialog.JobDispatcher;
import app.job2.GetJobListCommand;
import app.lantedor.LantedorDocument;
import app.print.model2.JobType;

import event.FunctionEvent;

import function.FunctionType;

import jobrest.ConditionResultHandler;
import jobrest.JobListSaver;
import jobrest.ReinsHolder;
import jobrest.ReinsStartHandler;

/**
 * 複写・FAX・送信の機能開始イベントを受けて、保存済みジョブの一覧を要求する。
 * 一覧の応答はジョブ一覧画面を開く（JobDispatcher.showCopyFaxSendJobList）。
 */
public final class JobListStarter implements FunctionEventHub.Listener {

    @Override
    public void onFunctionEvent(@NonNull FunctionEvent event) {
        JobType type = event.type == FunctionType.Copy ? JobType.Copy
                : event.type == FunctionType.Fax ? JobType.Fax
                : event.type == FunctionType.Send ? JobType.Send : null;
        if (type != null) {
            newController().getJobList(new GetJobListCommand(type));
        }
    }

    /**
     * The job controller whose list, save, update and reorder requests go to the stored jobs, each answer going
     * to one dispatcher.
     */
    @NonNull
    public static JobData newController() {
        JobData controller = new JobData();
        LantedorDocument sink = new LantedorDocument();
        sink.target = new JobDispatcher(controller);
        JobRepository jobs = new JobRepository();
        controller.jobList = new ReinsStartHandler(0);
        controller.jobList.sink = sink;
        controller.jobList.receiver = jobs;
        controller.jobSetting = new JobListSaver(0);
        controller.jobSetting.sink = sink;
        controller.jobSetting.dao = jobs;
        controller.secondarySetting = new ConditionResultHandler(0);
        controller.secondarySetting.sink = sink;
        controller.secondarySetting.checker = jobs;
        controller.removalRequest = new ReinsHolder(0);
        controller.removalRequest.sink = sink;
        controller.removalRequest.receiver = jobs;
        return controller;
    }
}
