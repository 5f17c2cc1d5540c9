/*
 * Serves both as the printable document handed to the print service and as the callback that turns
 * job command results and availability errors into UI actions. The shared field target decides the
 * role: getDocumentName reads it as a String, while onSuccess and onError cast it to
 * JobDispatcher, so a target of the wrong type throws ClassCastException. getFileCount and
 * getFileInfo read page data from the PrintRenderManager singleton's preview source and the first
 * PrintJobQueue from PrintJobState, and getFileInfo blocks until a page is ready. onSuccess either
 * maps a non-silent single command's error name to a message or branches on the command type's
 * ordinal to show screens and dialogs or submit follow-up commands. onError reports the
 * availability result through the click handler's result callback.
 */
package app.lantedor;

import util.MediaCodes;
import device.session.RemotePrinter;

import app.concurrent.EnumMapConstructor;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintableDocumentInterface;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.presenter.ConfigMapper;

import app.mobilelogin.LoginStateListener;

import job.command.JobCommand;
import job.command.JobListCommand;
import job.command.SingleJobCommand;

import app.printer.ui.FunctionItemClickHandler;

import app.job.dialog.JobSettingSnackbarTask;
import app.job.dialog.JobDispatcher;

import app.job2.EndLanteDorCommand;
import app.job2.EndLanteDorWithCancelCommand;
import app.job2.PerformJobCommand;

import app.state.CaptureState;
import app.state.JobAction;

import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobState;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;

import app.job.JobData;

import app.devices.JobDialogs;

import app.send.SendSettingFragment;

import app.printpreview2.PrintJobState;

import print.job.PrintJobQueue;
import print.job.PrintImageInfo;

import app.print.PrintRenderManager;

import app.preview.PreviewSource;

/**
 * 印刷用サービスに渡すドキュメント情報等を提供します.
 */
public final class LantedorDocument implements CNMLPrintableDocumentInterface, LoginStateListener {

    /**
     * 印刷ファイルの名称、またはジョブ処理結果の通知先
     */
    public Object target;

    /**
     * 印刷ファイル数を取得します.
     *
     * @return int ファイル数
     */
    @Override
    public int getFileCount() {
        // The preview source is read fresh from the PrintRenderManager singleton on every call.
        // With no source loaded, the count reported to the print service is 0.
        PreviewSource source = PrintRenderManager.getInstance().previewSource;
        return source != null ? source.getPendingCount() : 0;
    }

    /**
     * ドキュメント情報を取得します.
     *
     * @param index ページ番号
     * @return SparseArray ドキュメント情報
     */
    @Override
    public SparseArray<Object> getFileInfo(int index) {
        // The same singleton field is read here. With no source there is no document info, so null
        // is returned at once without any waiting.
        PreviewSource source = PrintRenderManager.getInstance().previewSource;

        if (source == null) {
            return null;
        }

        // ページが用意されるまで待つ
        while (!source.canConvertPage(index) && source.isRunning()) {
            // Polls every 500 ms until the page exists or the source stops loading. There is no
            // timeout, so the calling thread blocks for as long as loading continues, unless it is
            // interrupted.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt is logged, the interrupt flag is restored and polling stops.
                CNMLACmnLog.out(e);
                Thread.currentThread().interrupt();
                break;
            }
        }

        // docValues stays null unless every step below succeeds: the page is convertible after the
        // wait, a page list with at least one queue exists, that queue holds at least index jobs,
        // and the job it returns is non-null.
        SparseArray<Object> docValues = null;
        // Checked again because the loop also ends when the source stops running or the thread is
        // interrupted. In those cases the page may still be missing, and null is returned.
        if (source.canConvertPage(index)) {
            // Only the first queue of the page list is consulted, and any later queues are
            // ignored. An empty or null list leaves jobQueue null, so the method returns null.
            ArrayList<PrintJobQueue> pageList = PrintJobState.getPageList();

            PrintJobQueue jobQueue = null;
            if (pageList != null && pageList.size() > 0) {
                jobQueue = pageList.get(0);
            }

            PrintImageInfo imgInfo = null;
            // index and getJob are both 1-based, so index equal to the job count is the last page.
            if (jobQueue != null && jobQueue.getJobCount() >= index) {
                // Example: with a queue of 3 jobs, index 3 fetches the third job. Index 4 fails
                // the count check, imgInfo stays null and the method returns null.
                imgInfo = jobQueue.getJob(index);
            }

            if (imgInfo != null) {
                // The SparseArray held by PrintImageInfo is returned as is, not copied, so changes
                // the caller makes to it reach that object.
                docValues = imgInfo.imageInfo;
            }
        }
        return docValues;
    }

    /**
     * No password is supplied for the document. Every call returns null.
     */
    @Override
    public String getPassword() {
        return null;
    }

    /**
     * ドキュメント名称を取得します.
     *
     * @return String ドキュメント名称
     */
    @Override
    public String getDocumentName() {
        // The cast succeeds only when target holds a String or null. When this instance is used as
        // a job callback and target holds a JobDispatcher, this throws ClassCastException.
        return (String) target;
    }

    @Override
    public void onSuccess(final JobCommand jobCommand) {
        // At most one of singleJobCommand and jobListCommand is non-null, depending on the runtime
        // type. A command of neither type leaves both null and goes on to the ordinal switch.
        JobAction commandType = jobCommand.commandType;
        SingleJobCommand singleJobCommand = jobCommand instanceof SingleJobCommand ? (SingleJobCommand) jobCommand : null;
        JobListCommand jobListCommand = jobCommand instanceof JobListCommand ? (JobListCommand) jobCommand : null;

        // last is the status a job is put back to when an access code is needed again. It is
        // assigned both in the access-code error path and in the pending-access-code device state
        // of case 10.
        JobState last = JobState.WAITING_ACCESS_CODE;
        // The callback role requires target to be a JobDispatcher. Any other non-null value throws
        // ClassCastException here, before any command is examined.
        JobDispatcher presenter = (JobDispatcher) target;

        // Only non-silent single commands go through error-name mapping. Silent single commands,
        // list commands and any other command type fall to the ordinal switch in the else branch.
        if (singleJobCommand != null && !singleJobCommand.silent) {
            // エラー名称に一致するエラーコードを求める (0 は一致なし)
            int error = 0;
            // The argument is matched against fixed names with exact, case-sensitive equals called
            // on the name. A null argument therefore matches nothing and leaves error at 0.
            String argument = singleJobCommand.argument;
            // Each code from MediaCodes.allCodes is turned into its name, and the loop stops at
            // the first match. A code outside 1 to 28 reaches the default branch, where throw null
            // raises a NullPointerException that this branch does not catch.
            for (int code : MediaCodes.allCodes(28)) {
                String enumName;
                switch (code) {
                    case 1:
                        enumName = "UnsupportedApiVersion";
                        break;
                    case 2:
                        enumName = "MissingRequestBody";
                        break;
                    case 3:
                        enumName = "MalformedJson";
                        break;
                    case 4:
                        enumName = "InvalidJsonParameter";
                        break;
                    case 5:
                        enumName = "UnsupportedJobType";
                        break;
                    case 6:
                        enumName = "UnsupportedJobSettings";
                        break;
                    case 7:
                        enumName = "UserMismatch";
                        break;
                    case 8:
                        enumName = "UnsupportedOperation";
                        break;
                    case 9:
                        enumName = "Unauthorized";
                        break;
                    case 10:
                        enumName = "NotFound";
                        break;
                    case 11:
                        enumName = "MethodNotAllowed";
                        break;
                    case 12:
                        enumName = "LantedorConflict";
                        break;
                    case 13:
                        enumName = "StatusConflict";
                        break;
                    case 14:
                        enumName = "VncConflict";
                        break;
                    case 15:
                        enumName = "ScreenConflict";
                        break;
                    case 16:
                        enumName = "UserConflict";
                        break;
                    case 17:
                        enumName = "VoiceModeConflict";
                        break;
                    case 18:
                        enumName = "CoinModeConflict";
                        break;
                    case 19:
                        enumName = "BillingCodeConflict";
                        break;
                    case 20:
                        enumName = "InternalServerError";
                        break;
                    case 21:
                        enumName = "ServiceUnavailable";
                        break;
                    case 22:
                        enumName = "JobTypeUnavailable";
                        break;
                    case 23:
                        enumName = "JobTypeNotPermitted";
                        break;
                    case 24:
                        enumName = "MobileAuthenticationUnavailable";
                        break;
                    case 25:
                        enumName = "ServiceDown";
                        break;
                    case 26:
                        enumName = "PrinterUnavailable";
                        break;
                    case 27:
                        enumName = "ScannerFeederUnavailable";
                        break;
                    case 28:
                        enumName = "DeviceSleeping";
                        break;
                    default:
                        throw null;
                }
                // Example: an argument of "NotFound" stops the loop at code 10, which the
                // access-code check below tests for.
                if (enumName.equals(argument)) {
                    error = code;
                    break;
                }
            }

            // The access-code path reads body.errorCode and writes body.status, so it requires the
            // command to carry a job.
            PrintJob body = singleJobCommand.job;
            JobAction commandType1 = singleJobCommand.commandType;
            // アクセスコード送信時のエラー
            if (commandType1 == JobAction.SEND_ACCESS_CODE && error == 10) {
                // Below 3, the job is put back to waiting for an access code and the prompt is
                // shown again. At 3 or above, only a message is shown. The pending-access-code
                // device state in case 10 resets errorCode to 0.
                if (body.errorCode < 3) {
                    body.status = last;
                    // アクセスコード入力ダイアログを表示する
                    Fragment fragment = JobDispatcher.getVisibleFragment();
                    // If the visible fragment is not a JobDialogs, or there is none, the status is
                    // still changed but no prompt appears.
                    if (fragment instanceof JobDialogs) {
                        // When the job is a SendJob, the visible fragment must also be a
                        // SendSettingFragment, or the cast throws ClassCastException.
                        boolean sendAccessCode = body instanceof SendJob;
                        JobData controller = presenter.controller;
                        if (sendAccessCode) {
                            ((SendSettingFragment) fragment).showAccessCodePrompt(body, controller);
                        } else {
                            ((JobDialogs) fragment).showAccessCodePrompt(body, controller);
                        }
                    }
                } else {
                    DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_message_39c, presenter, body);
                }
            } else if (commandType1 != JobAction.END_LANTEDOR_WITH_CANCEL) {
                // --- ここからエラーメッセージ表示
                boolean noMessageToDisplay = (error == 0);
                // Errors for END_LANTEDOR_WITH_CANCEL show nothing. All other commands get a
                // message, even when error is 0 despite the flag's name. With no matched name, the
                // raw argument string picks the message; otherwise the category from
                // MediaCodes.categoryOf does.
                if (noMessageToDisplay) {
                    String value = singleJobCommand.argument;
                    // Objects.equals keeps a null argument from throwing. A null or unlisted
                    // argument falls to the generic message at the end of the chain, which
                    // incorrectJobDataStatus and sendOperationFailed also show.
                    if (Objects.equals(value, "incorrectJobDataStatus")) {
                        DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_message, presenter, body);
                    } else if (Objects.equals(value, "authorizationFailed")) {
                        DeviceUtil.showMessage(R.string.provide_address_fragment_message_344, presenter, body);
                    } else if (Objects.equals(value, "loginFailed")) {
                        DeviceUtil.showMessage(R.string.provide_address_fragment_message_345, presenter, body);
                    } else if (Objects.equals(value, "connectExceptionOccurred") || Objects.equals(value, "operationTimeoutOccurred")) {
                        DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_operation_timeout_occurred, presenter, body);
                    } else if (Objects.equals(value, "sendOperationFailed")) {
                        DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_message, presenter, body);
                    } else if (Objects.equals(value, "deviceStatusNoConnection")) {
                        DeviceUtil.showMessage(R.string.device_status_no_connection, presenter, body);
                    } else {
                        DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_message, presenter, body);
                    }
                } else {
                    // Several categories share the generic job status message with the default
                    // branch. Only categories with their own case change the text shown.
                    switch (MediaCodes.categoryOf(error)) {
                        case 0:
                            DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_message_383, presenter, body);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 10:
                        case 12:
                        case 19:
                        case 24:
                            DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_message, presenter, body);
                            break;
                        case 8:
                            DeviceUtil.showMessage(R.string.lantedor_document_message_37f, presenter, body);
                            break;
                        case 9:
                            DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_operation_timeout_occurred, presenter, body);
                            break;
                        case 11:
                            DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_other_client_using, presenter, body);
                            break;
                        case 13:
                            DeviceUtil.showMessage(R.string.lantedor_document_message_3b6, presenter, body);
                            break;
                        case 14:
                            DeviceUtil.showMessage(R.string.lantedor_document_message_379, presenter, body);
                            break;
                        case 15:
                            DeviceUtil.showMessage(R.string.lantedor_document_message_3dc, presenter, body);
                            break;
                        case 16:
                            DeviceUtil.showMessage(R.string.lantedor_document_message_389, presenter, body);
                            break;
                        case 17:
                            DeviceUtil.showMessage(R.string.lantedor_document_message_377, presenter, body);
                            break;
                        case 18:
                            DeviceUtil.showMessage(R.string.lantedor_document_message_375, presenter, body);
                            break;
                        case 20:
                            DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_invalid_fenvoria, presenter, body);
                            break;
                        case 21:
                            DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_unauthorized_job_type, presenter, body);
                            break;
                        case 22:
                            DeviceUtil.showMessage(R.string.lantedor_document_message_374, presenter, body);
                            break;
                        case 23:
                            DeviceUtil.showMessage(R.string.lantedor_document_message_380, presenter, body);
                            break;
                        case 25:
                        case 26:
                            DeviceUtil.showMessage(R.string.lantedor_document_message, presenter, body);
                            break;
                        case 27:
                            DeviceUtil.showMessage(R.string.lantedor_document_message_388, presenter, body);
                            break;
                        default:
                            DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_message, presenter, body);
                            break;
                    }
                }
                // --- ここまでエラーメッセージ表示
            }
        } else {
            // Only a NullPointerException thrown in the switch is caught, such as a list case
            // receiving a single command. It is logged once under updateView. Other runtime
            // exceptions leave onSuccess.
            Throwable exception = null;
            try {
                // The switch uses the enum's ordinal, so which branch runs depends on the
                // declaration order of the JobAction constants.
                switch (commandType.ordinal()) {
                case 3: {
                    // Cases 0 and 3 expect a JobListCommand. Cases 1, 2, 5 and 10 expect a
                    // SingleJobCommand. The job list asked for opens the job list screen; a changed
                    // list shows again on the screen that changed it.
                    presenter.showJobListSetting(jobListCommand.jobs, jobListCommand.jobType);
                    break;
                }
                case 1: {
                    PrintJob job = singleJobCommand.job;
                    JobType type;
                    // Only copy, fax and send jobs get a snackbar. Any other job, including null,
                    // is logged, and onSuccess returns at once.
                    if (job instanceof CopyJob) {
                        type = JobType.Copy;
                    } else if (job instanceof FaxJob) {
                        type = JobType.Fax;
                    } else if (job instanceof SendJob) {
                        type = JobType.Send;
                    } else {
                        CNMLACmnLog.outObjectInfo(3, presenter, "updateJobSettingSnackbar", "Error Occurred.");
                        return;
                    }
                    // The snackbar task is posted to the presenter's handler rather than run here,
                    // so it runs on the thread that handler is bound to.
                    presenter.handler.post(new JobSettingSnackbarTask(presenter, type));
                    break;
                }
                case 2: {
                    presenter.showJobSetting(singleJobCommand.job);
                    break;
                }
                case 0: {
                    presenter.showCopyFaxSendJobList(jobListCommand.jobs, jobListCommand.jobType);
                    break;
                }
                case 5: {
                    PrintJob job = singleJobCommand.job;
                    // The cancelled flag is cleared before the end-with-cancel command is sent, so
                    // a repeated success for the same job does not send it again. A send failure
                    // is only logged, and the flag stays cleared.
                    if (job.cancelled) {
                        job.cancelled = false;
                        try {
                            presenter.controller.endReinsWithCancel(new EndLanteDorWithCancelCommand(job));
                        } catch (Exception e) {
                            CNMLACmnLog.outObjectError(presenter, "endLantedorWithCancel", e.getMessage());
                        }
                    }
                    break;
                }
                case 10: {
                    PrintJob job = singleJobCommand.job;
                    // job.device holds the state strings compared below. Each comparison uses
                    // Objects.equals, so a null state simply fails to match.
                    CaptureState deviceStatus = job.device;
                    String execution = deviceStatus.executionState;
                    boolean isLogging = Objects.equals(execution, "Logining");
                    String access = deviceStatus.accessState;
                    String original = deviceStatus.originalState;
                    // The interrupted post-login state ends the session first and then shows the
                    // finished dialog. The dialog is still shown when ending the session throws,
                    // since that exception is only logged.
                    if (isLogging && Objects.equals(original, "PostLoginProcess") && Objects.equals(access, "WindowInterrupted")) {
                        JobData controller = presenter.controller;
                        EndLanteDorCommand endCommand = new EndLanteDorCommand(job);
                        try {
                            controller.endReins(endCommand);
                        } catch (Exception e) {
                            CNMLACmnLog.out(e);
                        }
                        Fragment fragment = JobDispatcher.getVisibleFragment();
                        if (fragment instanceof JobDialogs) {
                            if (job instanceof SendJob) {
                                ((SendSettingFragment) fragment).showJobFinishedDialog(job, controller);
                            } else {
                                ((JobDialogs) fragment).showJobFinishedDialog(job, controller);
                            }
                        }
                    } else {
                        // The remaining states are tested in order: BeforeExecution with
                        // NoOriginal, then a pending access code, then any state other than
                        // BeforeExecution with HasOriginal and VerifiedAccessCode, and last that
                        // exact combination.
                        boolean isOriginal = Objects.equals(deviceStatus.executionState, "BeforeExecution") && Objects.equals(deviceStatus.originalState, "NoOriginal");
                        if (isOriginal) {
                            // scanning is set here and read later, once the job reaches the exact
                            // three-state match. There it routes to dispatchJobSelected instead of
                            // submitting a perform command, unless busy is also set.
                            job.scanning = true;
                            job.status = JobState.WAITING_SET_MANUSCRIPT;
                            Fragment fragment = JobDispatcher.getVisibleFragment();
                            if (fragment instanceof JobDialogs) {
                                boolean isSendJob = job instanceof SendJob;
                                JobData controller = presenter.controller;
                                if (isSendJob) {
                                    ((SendSettingFragment) fragment).showSetManuscriptDialog(job, controller);
                                } else {
                                    ((JobDialogs) fragment).showSetManuscriptDialog(job, controller);
                                }
                            }
                        } else if (deviceStatus.isPendingAccessCode()) {
                            job.status = last;
                            // status and errorCode are reset before the dialog opens, so the
                            // errorCode check against 3 in the non-silent SEND_ACCESS_CODE path
                            // starts again from 0.
                            job.errorCode = 0;
                            Fragment fragment = JobDispatcher.getVisibleFragment();
                            if (fragment instanceof JobDialogs) {
                                boolean isSendJob = job instanceof SendJob;
                                JobData controller = presenter.controller;
                                if (isSendJob) {
                                    ((SendSettingFragment) fragment).showAccessCodeDialog(job, controller);
                                } else {
                                    ((JobDialogs) fragment).showAccessCodeDialog(job, controller);
                                }
                            }
                        } else if (!Objects.equals(execution, "BeforeExecution") || !Objects.equals(original, "HasOriginal") || !Objects.equals(access, "VerifiedAccessCode")) {
                            // Entered when at least one of the three states differs from
                            // BeforeExecution, HasOriginal and VerifiedAccessCode. Only Done, and
                            // InProgress with AppExecuting, lead to any action; any other
                            // combination leaves the job unchanged.
                            if (Objects.equals(execution, "Done")) {
                                // Completed and AppDeactivated both count as a result. Every other
                                // Done original state becomes an event with a localized message,
                                // and the final branch uses a generic one.
                                if (Objects.equals(original, "Completed") || Objects.equals(original, "AppDeactivated")) {
                                    presenter.dispatchJobResult(job);
                                } else if (Objects.equals(original, "OverAccessCodeLimit")) {
                                    presenter.dispatchJobEvent(MyApplication.getAppContext().getString(R.string.fenvoria_job_status_callback_message_39c), job);
                                } else if (Objects.equals(original, "JobUnexecuted")) {
                                    presenter.dispatchJobEvent(MyApplication.getAppContext().getString(R.string.lantedor_document_text), job);
                                } else {
                                    String errorMsg = MyApplication.getAppContext().getString(R.string.fenvoria_job_status_callback_token);
                                    presenter.dispatchJobEvent(errorMsg, job);
                                }
                            } else if (Objects.equals(execution, "InProgress") && Objects.equals(original, "AppExecuting")) {
                                presenter.dispatchJobResult(job);
                            }
                        } else {
                            // Reached only when execution, original and access are exactly
                            // BeforeExecution, HasOriginal and VerifiedAccessCode. busy is checked
                            // before scanning, so a busy job is performed even if it is also
                            // scanning.
                            job.status = JobState.POSSIBLE_PERFORM_LANTEDOR;
                            if (job.busy) {
                                try {
                                    JobData controller = presenter.controller;
                                    PerformJobCommand performCommand = new PerformJobCommand(job);
                                    try {
                                        // The perform command is submitted through the
                                        // EnumMapConstructor singleton with the controller's
                                        // jobStatus. A failed submit is logged under the
                                        // controller; any other exception in this block is logged
                                        // under the presenter.
                                        EnumMapConstructor.getInstance().submitTask(controller.jobStatus, performCommand);
                                    } catch (Exception e) {
                                        CNMLACmnLog.outObjectError(controller, "performSolrenex", e.getMessage());
                                    }
                                } catch (Exception e) {
                                    CNMLACmnLog.outObjectError(presenter, "updatePerformJob", e.getMessage());
                                }
                            } else if (job.scanning) {
                                presenter.dispatchJobSelected(job);
                            } else {
                                presenter.refreshJobFragment(job);
                                // nextJob is the same object as job, read again from the command.
                                // The view is refreshed before the perform command is submitted.
                                PrintJob nextJob = singleJobCommand.job;
                                try {
                                    JobData controller = presenter.controller;
                                    PerformJobCommand performCommand = new PerformJobCommand(nextJob);
                                    try {
                                        EnumMapConstructor.getInstance().submitTask(controller.jobStatus, performCommand);
                                    } catch (Exception e) {
                                        CNMLACmnLog.outObjectError(controller, "performSolrenex", e.getMessage());
                                    }
                                } catch (Exception e) {
                                    CNMLACmnLog.outObjectError(presenter, "updatePerformJob", e.getMessage());
                                }
                            }
                        }
                    }
                    break;
                }
                // These ordinals need no UI work on success and are ignored.
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 12: {
                    break;
                }
                default: {
                    // Any ordinal without a case, such as 11 or one above 12, is only logged.
                    CNMLACmnLog.outObjectInfo(3, this, "updateView", "Error Occurred.");
                    break;
                }
                }
            } catch (NullPointerException e) {
                exception = e;
            }
            if (exception != null) {
                CNMLACmnLog.outObjectError(this, "updateView", exception.getMessage());
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        JobDispatcher presenter = (JobDispatcher) target;
        // Codes 999 and 404 are handled the same way: the function message is dispatched under the
        // availability tag and the callback gets false. Every branch reads
        // presenter.availabilityListener.owner, so the listener must be set before onError is
        // called.
        if (errorCode == 999) {
            FunctionItemClickHandler clickHandler = presenter.availabilityListener.owner;
            ConfigMapper.dispatch(clickHandler, clickHandler, "APPOLON_GET_AVAILABILITY_TAG", R.string.action_extra_function_message);
            clickHandler.resultCallback.onResult(false);
        } else if (errorCode == 404) {
            FunctionItemClickHandler clickHandler = presenter.availabilityListener.owner;
            ConfigMapper.dispatch(clickHandler, clickHandler, "APPOLON_GET_AVAILABILITY_TAG", R.string.action_extra_function_message);
            clickHandler.resultCallback.onResult(false);
        } else {
            // Every other code marks the default device as Lantedor-capable and reports true.
            FunctionItemClickHandler clickHandler = presenter.availabilityListener.owner;
            // The default device is marked and the preference saved before true is reported. If
            // either step throws, the catch reports false instead.
            try {
                CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                if (defaultDevice instanceof RemotePrinter) {
                    ((RemotePrinter) defaultDevice).setAllowsApiForAppolonAvailability();
                    // The preference is saved only when the default device is a RemotePrinter.
                    // Other devices still report true without saving.
                    CNMLDeviceManager.savePreference();
                }
                clickHandler.resultCallback.onResult(true);
            } catch (Exception e) {
                e.getMessage();
                clickHandler.resultCallback.onResult(false);
            }
        }
    }
}
