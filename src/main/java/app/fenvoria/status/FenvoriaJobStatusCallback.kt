/*
 * Receives the results of job commands and moves a device job through its dialogs and states.
 * onSuccess first handles non-silent commands, whose argument string selects a RAP password
 * dialog, an access code prompt or an error message. Silent commands are routed by the ordinal of
 * the command type. Ordinal 16 drives the job's state machine: set manuscript, then scan size,
 * then PIN, then perform, send and finish, with each step showing a dialog on the visible
 * JobDialogs fragment or calling the JobDispatcher. onError reports the outcome of the
 * availability check to the checker's result callback. On success it enables the device API,
 * queues a start command and adds a block key. dispatcher is stored untyped and is cast to
 * JobDispatcher at each use.
 */
package app.fenvoria.status

import app.state.JobAction
import app.dialog.ConfirmDialog
import app.mobilelogin.LoginCallback
import job.command.SingleJobCommand
import app.job.JobData
import app.send.SendSettingFragment as MailDestinationFragment
import app.lantedor.CanonDevice
import app.lantedor.DeviceUtil
import app.job.dialog.JobDispatcher
import dispatch.SylphManager
import app.concurrent.EnumMapConstructor
import app.blocking.BlockKeyManager
import app.print.model2.JobProcessState
import app.print.model2.CopyJob
import app.print.model2.SendJob
import app.job2.EndFenvoriaCommand
import job.SylphJobResult
import jobcommand.SylphStartCommand
import job.SylphFaxResult
import app.devices.JobDialogs
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

/**
 * This class is fenvoria status callback.
 */
class FenvoriaJobStatusCallback(@JvmField var dispatcher: Any?) : LoginCallback {

    /**
     * This constructor leaves dispatcher null, so dispatcher must be assigned before any callback
     * path that reaches the dispatcher.
     */
    constructor() : this(null)

    /**
     * Returns without doing anything when there is no default device. The non-silent path runs
     * outside the try block, so its exceptions propagate to the caller. In the silent path, only
     * NullPointerException is caught and logged, which includes a null dispatcher hit by a !!
     * call.
     */
    override fun onSuccess(singleJobCommand: SingleJobCommand) {
        val commandType = singleJobCommand.commandType
        if ((CNMLDeviceManager.getDefaultDevice() as CanonDevice?) == null) {
            return
        }

        // WAITING_PIN is kept in a local variable because the PIN branch and both locked checks
        // below set it.
        val waitingPinState: JobProcessState = JobProcessState.WAITING_PIN
        val jobDispatcher = dispatcher as JobDispatcher?

        if (!singleJobCommand.silent) {
            val argument: String = singleJobCommand.argument
            val jobData = singleJobCommand.job
            // hasPreview marks whether the RAP password dialog has already been shown for this
            // job. The first failure sets the flag and shows the dialog, and every later failure
            // shows the prompt instead.
            if (argument == "RAPAuthenticationFailure") {
                if (!jobData.hasPreview) {
                    jobData.hasPreview = true
                    val fragment = JobDispatcher.getVisibleFragment()
                    if (fragment is JobDialogs) {
                        val controller = jobDispatcher!!.controller
                        // For a SendJob, the visible fragment is cast to MailDestinationFragment
                        // to call its overload, so a SendJob expects that fragment type to be
                        // showing.
                        if (jobData is SendJob) {
                            (fragment as MailDestinationFragment).showRapPassDialog(jobData, controller)
                        } else {
                            fragment.showRapPassDialog(jobData, controller)
                        }
                    }
                } else {
                    val fragment = JobDispatcher.getVisibleFragment()
                    if (fragment is JobDialogs) {
                        val controller = jobDispatcher!!.controller
                        if (jobData is SendJob) {
                            (fragment as MailDestinationFragment).showRapPassPrompt(jobData, controller)
                        } else {
                            fragment.showRapPassPrompt(jobData, controller)
                        }
                    }
                }
            } else if (argument == "PIN") {
                // An errorCode below 3 sends the job back to WAITING_PIN and prompts for the
                // access code again. A value of 3 or more cancels the job and shows a message. For
                // example, 2 prompts once more and 3 cancels.
                if (jobData.errorCode < 3) {
                    jobData.setJobState(waitingPinState)
                    val fragment = JobDispatcher.getVisibleFragment()
                    if (fragment is JobDialogs) {
                        val controller = jobDispatcher!!.controller
                        if (jobData is SendJob) {
                            (fragment as MailDestinationFragment).showAccessCodePrompt(jobData, controller)
                        } else {
                            fragment.showAccessCodePrompt(jobData, controller)
                        }
                    }
                } else {
                    jobData.setJobState(JobProcessState.CANCELED_FENVORIA)
                    DeviceUtil.showMessage(R.string.fenvoria_job_status_callback_message_39c, jobDispatcher!!, jobData)
                }
            } else if (commandType != JobAction.END_FENVORIA) {
                // Several arguments share one message each. Any argument not listed, such as an
                // empty string, gets the generic job status message.
                val messageId = when (argument) {
                    "unavailableJobKind", "scanLimited", "unauthorizedJobType" -> R.string.fenvoria_job_status_callback_unauthorized_job_type
                    "deviceStatusNoConnection" -> R.string.device_status_no_connection
                    "connectExceptionOccurred", "connectionError", "operationTimeoutOccurred" -> R.string.fenvoria_job_status_callback_operation_timeout_occurred
                    "TOKEN" -> R.string.fenvoria_job_status_callback_token
                    "memoryFullError", "commandFailure" -> R.string.fenvoria_job_status_callback_command_failure
                    "invalidFenvoria" -> R.string.fenvoria_job_status_callback_invalid_fenvoria
                    "otherClientUsing" -> R.string.fenvoria_job_status_callback_other_client_using
                    "notSpecificLUI" -> R.string.fenvoria_job_status_callback_not_specific_lui
                    "unavailableFenvoria" -> R.string.fenvoria_job_status_callback_unavailable_fenvoria
                    "simplexAdfError" -> R.string.fenvoria_job_status_callback_simplex_adf_error
                    else -> R.string.fenvoria_job_status_callback_message
                }
                DeviceUtil.showMessage(messageId, jobDispatcher!!, jobData)
            }
            return
        }

        try {
            val jobData = singleJobCommand.job
            // The branches depend on enum ordinals, so reordering the constants of the command
            // type changes which branch runs.
            when (commandType.ordinal) {
                14 -> {
                    jobDispatcher!!.requestDeviceInfo(jobData)
                    return
                }

                15, 18, 19, 20, 21, 22, 23 -> return

                16 -> {
                    // The log records whether the job has a document and the current job state,
                    // before the state is acted on.
                    CNMLACmnLog.outObjectInfo(3, this, "updateView", "platenScan=" + jobData.hasDocument + "," + jobData.jobState)
                    val state = jobData.jobState
                    // WAITING_SET_MANUSCRIPT marks the job as scanning. Later, SET_MANUSCRIPT and
                    // WAITING_SET_SCAN_SIZE send a scanning job to dispatchJobSelected instead of
                    // performing it directly.
                    if (state == JobProcessState.WAITING_SET_MANUSCRIPT) {
                        jobData.scanning = true
                        // The set manuscript dialog is shown only when the visible fragment is a
                        // JobDialogs. Otherwise the scanning flag is still set and the method
                        // returns.
                        val fragment = JobDispatcher.getVisibleFragment()
                        if (fragment is JobDialogs) {
                            val controller = jobDispatcher!!.controller
                            if (jobData is SendJob) {
                                (fragment as MailDestinationFragment).showSetManuscriptDialog(jobData, controller)
                                return
                            }
                            fragment.showSetManuscriptDialog(jobData, controller)
                        }
                        return
                    }
                    // the device state decides the next step of the job
                    when (state) {
                        // The progress dialog is shown first, and the checks below then decide
                        // whether the job stops for more input or starts performing.
                        JobProcessState.SET_MANUSCRIPT -> {
                            val fragment = JobDispatcher.getVisibleFragment()
                            if (fragment is JobDialogs) {
                                fragment.showProgressDialog(jobData, jobDispatcher!!.controller)
                            }
                            // The checks run in this order: scan size, then PIN, then scanning,
                            // and otherwise perform. Only a platen CopyJob that needs a size stops
                            // for it.
                            if (jobData.hasDocument && jobData is CopyJob && jobData.hasPrintSide()) {
                                // The state is set before the scan size selector opens, so the
                                // WAITING_SET_SCAN_SIZE branch handles the next callback.
                                jobData.setJobState(JobProcessState.WAITING_SET_SCAN_SIZE)
                                jobDispatcher!!.showScanSizeSelect(jobData)
                                return
                            }
                            if (jobData.locked) {
                                // errorCode is reset to 0 before the PIN is requested, so the
                                // non-silent PIN branch prompts instead of cancelling.
                                jobData.errorCode = 0
                                jobData.setJobState(waitingPinState)
                                jobDispatcher!!.showJobPin(jobData)
                                return
                            }
                            if (jobData.scanning) {
                                // A scanning job is handed to dispatchJobSelected as
                                // POSSIBLE_PERFORM_FENVORIA and is not performed here.
                                jobData.setJobState(JobProcessState.POSSIBLE_PERFORM_FENVORIA)
                                jobDispatcher!!.dispatchJobSelected(jobData)
                                return
                            }
                            // The state is set before refreshJobFragment so that the refreshed
                            // fragment sees PERFORMING_FENVORIA. performFenvoria is called last.
                            jobData.setJobState(JobProcessState.PERFORMING_FENVORIA)
                            jobDispatcher!!.refreshJobFragment(jobData)
                            jobDispatcher.performFenvoria(jobData)
                        }

                        // This is the same sequence as SET_MANUSCRIPT, without the status update and
                        // the scan size check.
                        JobProcessState.WAITING_SET_SCAN_SIZE -> {
                            // Once the scan size has been chosen, the locked, scanning and perform
                            // checks repeat in the same order as in SET_MANUSCRIPT.
                            if (jobData.locked) {
                                jobData.errorCode = 0
                                jobData.setJobState(waitingPinState)
                                jobDispatcher!!.showJobPin(jobData)
                                return
                            }
                            if (jobData.scanning) {
                                jobData.setJobState(JobProcessState.POSSIBLE_PERFORM_FENVORIA)
                                jobDispatcher!!.dispatchJobSelected(jobData)
                                return
                            }
                            jobData.setJobState(JobProcessState.PERFORMING_FENVORIA)
                            jobDispatcher!!.refreshJobFragment(jobData)
                            jobDispatcher.performFenvoria(jobData)
                        }

                        JobProcessState.PERFORMING_FENVORIA -> {
                            // The sending dialog is shown only when a JobDialogs fragment is
                            // visible. Otherwise this state has no effect.
                            val fragment = JobDispatcher.getVisibleFragment()
                            if (fragment is JobDialogs) {
                                val controller = jobDispatcher!!.controller
                                if (jobData is SendJob) {
                                    (fragment as MailDestinationFragment).showSendingDialog(jobData, controller)
                                    return
                                }
                                fragment.showSendingDialog(jobData, controller)
                            }
                        }

                        JobProcessState.WAITING_NEXT_ACTION -> {
                            CNMLACmnLog.outObjectInfo(3, this, "updateView",
                                "WAITING_NEXT_ACTION IsTriggerWait:" + singleJobCommand.job.result?.triggerWait)
                            // A null result is treated the same as a triggerWait of false, and
                            // neither shows the continue dialog.
                            if (jobData.result?.triggerWait == true) {
                                val fragment = JobDispatcher.getVisibleFragment()
                                if (fragment is JobDialogs) {
                                    val controller = jobDispatcher!!.controller
                                    if (jobData is SendJob) {
                                        (fragment as MailDestinationFragment).showScanContinueDialog(jobData, controller)
                                        return
                                    }
                                    fragment.showScanContinueDialog(jobData, controller)
                                }
                            }
                        }

                        JobProcessState.PROCESSING_DO_TRIGGER -> {
                            try {
                                val controller: JobData = jobDispatcher!!.controller
                                // Builds a DO_TRIGGER request that carries the job and submits it
                                // under the controller's fenvoriaOptions.
                                val triggerRequest = SylphFaxResult(3)
                                triggerRequest.action = JobAction.DO_TRIGGER
                                triggerRequest.job = jobData
                                try {
                                    // A failed submit is logged under doTrigger. The outer catch
                                    // logs failures that happen earlier, while the controller is
                                    // being obtained.
                                    EnumMapConstructor.getInstance().submitJob(controller.fenvoriaOptions, triggerRequest)
                                } catch (e: Exception) {
                                    CNMLACmnLog.outObjectError(controller, "doTrigger", e.message)
                                }
                            } catch (e: Exception) {
                                CNMLACmnLog.outObjectError(jobDispatcher, "updateDoTrigger", e.message)
                            }
                        }

                        JobProcessState.PROCESSING_SEND_START -> {
                            try {
                                val controller: JobData = jobDispatcher!!.controller
                                // Builds a SEND_START request that carries the job and submits it
                                // under the controller's jobDetails, not under fenvoriaOptions.
                                val sendStartRequest = SylphJobResult(3)
                                sendStartRequest.action = JobAction.SEND_START
                                sendStartRequest.job = jobData
                                try {
                                    // A failed submit is logged under sendStart. The outer catch
                                    // logs failures that happen while the controller is being
                                    // obtained.
                                    EnumMapConstructor.getInstance().submitJob(controller.jobDetails, sendStartRequest)
                                } catch (e: Exception) {
                                    CNMLACmnLog.outObjectError(controller, "sendStart", e.message)
                                }
                            } catch (e: Exception) {
                                CNMLACmnLog.outObjectError(jobDispatcher, "updateSendStart", e.message)
                            }
                        }

                        JobProcessState.FINISHED_PERFORM_FENVORIA -> {
                            val controller = jobDispatcher!!.controller
                            // The operation is ended first. If ending it throws, the exception is
                            // logged and the finished dialog is still shown.
                            val endFenvoriaCommand = EndFenvoriaCommand(jobData)
                            try {
                                controller.endFenvoriaOperation(endFenvoriaCommand)
                            } catch (e: Exception) {
                                CNMLACmnLog.out(e)
                            }
                            val fragment = JobDispatcher.getVisibleFragment()
                            if (fragment is JobDialogs) {
                                if (jobData is SendJob) {
                                    (fragment as MailDestinationFragment).showJobFinishedDialog(jobData, controller)
                                    return
                                }
                                fragment.showJobFinishedDialog(jobData, controller)
                            }
                        }

                        else -> return
                    }
                    return
                }

                17 -> {
                    // Validation runs in order: a non-empty settings map is sent as an event, then
                    // a two-sided job without duplex raises the simplex ADF error, and otherwise
                    // permission is checked. For example, an empty map on a two-sided job with
                    // duplex false raises the error.
                    val settingsMap = jobData.getSettingsMap()
                    if (!settingsMap.isEmpty()) {
                        jobDispatcher!!.sendJobEvent(jobData, settingsMap as Map<String, String>)
                        return
                    }
                    if (jobData.isTwoSided() && !jobData.duplex) {
                        jobDispatcher!!.dispatchJobEvent(MyApplication.getAppContext().getString(R.string.fenvoria_job_status_callback_simplex_adf_error), jobData)
                        return
                    }
                    jobDispatcher!!.checkJobPermission(jobData)
                    return
                }

                24 -> {
                    try {
                        // A failure to end the operation is logged, and the command is still
                        // treated as handled.
                        jobDispatcher!!.controller.endFenvoriaOperation(EndFenvoriaCommand(jobData))
                    } catch (e: Exception) {
                        CNMLACmnLog.outObjectError(jobDispatcher, "updateEndFenvoria", e.message)
                    }
                    return
                }

                else -> {
                    CNMLACmnLog.outObjectInfo(3, this, "updateView", "Error Occurred.")
                    return
                }
            }
        } catch (e: NullPointerException) {
            // Only NullPointerException is caught here. Other exceptions from the silent path
            // propagate.
            CNMLACmnLog.outObjectError(this, "updateView", e.message)
        }
    }

    /**
     * dispatcher must be a JobDispatcher here because it is cast without a null check. A status
     * other than 200, or any non-null errorType, reports false. Only a 200 status with a null
     * errorType proceeds to start the service.
     */
    override fun onError(statusCode: Int, errorType: String?) {
        val jobDispatcher = dispatcher as JobDispatcher
        if (statusCode != 200) {
            val checker = jobDispatcher.availabilityListener.owner
            // notSupportFenvoriaVersion gets its own message, and every other failure gets the
            // generic extra function message.
            val messageId = if ("notSupportFenvoriaVersion" == errorType) R.string.fenvoria_job_status_callback_message_383 else R.string.action_extra_function_message
            val supportFragmentManager = checker.activity.supportFragmentManager
            // The tag lookup keeps a second availability dialog from stacking on top of one
            // already shown. The result callback is still notified with false either way.
            if (supportFragmentManager.findFragmentByTag("APPOLON_GET_AVAILABILITY_TAG") == null) {
                ConfirmDialog.newWithMessageIds(null, messageId, R.string.ok, 0, true)
                    .showDialog(supportFragmentManager, "APPOLON_GET_AVAILABILITY_TAG")
            }
            checker.resultCallback.onResult(false)
            return
        }
        // A 200 status that carries an error type is handled exactly like a non-200 status.
        if (errorType != null) {
            val checker = jobDispatcher.availabilityListener.owner
            val messageId = if ("notSupportFenvoriaVersion" == errorType) R.string.fenvoria_job_status_callback_message_383 else R.string.action_extra_function_message
            val supportFragmentManager = checker.activity.supportFragmentManager
            if (supportFragmentManager.findFragmentByTag("APPOLON_GET_AVAILABILITY_TAG") == null) {
                ConfirmDialog.newWithMessageIds(null, messageId, R.string.ok, 0, true)
                    .showDialog(supportFragmentManager, "APPOLON_GET_AVAILABILITY_TAG")
            }
            checker.resultCallback.onResult(false)
            return
        }
        val availabilityCallback = jobDispatcher.availabilityListener
        val checker = availabilityCallback.owner
        try {
            val defaultDevice = CNMLDeviceManager.getDefaultDevice()
            // The API permission is set and the preference saved only when the default device is a
            // CanonDevice. For other device types this step is skipped and startup continues.
            if (defaultDevice is CanonDevice) {
                defaultDevice.setAllowsApiForAppolonAvailability()
                CNMLDeviceManager.savePreference()
            }
            // The start command is queued for the device held by the availability listener, and
            // then the block key is added before the success is reported.
            SylphManager.getInstance().commandQueue.enqueue(SylphStartCommand(availabilityCallback.device))
            BlockKeyManager.addBlockKey("appolonRunnning")
            checker.resultCallback.onResult(true)
        } catch (e: Exception) {
            // An exception from any step in the try block reports false. Steps that already ran
            // before the failure are not undone.
            CNMLACmnLog.outObjectError(3, "notifyIsAvailableFenvoria", e.message)
            checker.resultCallback.onResult(false)
        }
    }
}
