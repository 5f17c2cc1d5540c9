package app.job.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.solrenex.AuthRequest;
import app.solrenex.CancelFenvoriaJobRequest;
import app.solrenex.CheckJobPermissionRequest;
import app.solrenex.DeleteFenvoriaTokenRequest;
import app.solrenex.DoTriggerRequest;
import app.solrenex.FenvoriaAvailabilityRequest;
import app.solrenex.FenvoriaCommandRequest;
import app.solrenex.FenvoriaDeviceInfoCommand;
import app.solrenex.GetJobStatusRequest;
import app.solrenex.RefreshTokenRequest;
import app.solrenex.SendStartRequest;
import app.solrenex.ShowJobPinRequest;
import app.state.SessionHolder;
import jobrest.FenvoriaPinHandler;
import jobrest.FenvoriaCancelHandler;
import jobrest.FenvoriaCopyOperation;
import jobrest.FenvoriaDeleteHandler;
import jobrest.FenvoriaEchoOperation;
import jobrest.FenvoriaFaxOperation;
import jobrest.FenvoriaJobHandler;
import jobrest.FenvoriaJobDataHandler;
import jobrest.FenvoriaManuscriptOperation;
import jobrest.FenvoriaSaveHandler;
import jobrest.FenvoriaSendOperation;
import jobrest.FenvoriaStatusHandler;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

/**
 * The Fenvoria session of the Fenvoria job handlers: every Fenvoria request reports to it, and
 * it hands each result to the handler registered for that request, or drops it when none is.
 */
public class JobCallbackHub implements SessionHolder, CancelFenvoriaJobRequest.CancelFenvoriaJobListener,
        CheckJobPermissionRequest.CheckJobPermissionListener,
        DeleteFenvoriaTokenRequest.DeleteFenvoriaTokenListener, DoTriggerRequest.DoTriggerListener,
        FenvoriaAvailabilityRequest.AvailabilityListener, FenvoriaCommandRequest.ResultListener,
        FenvoriaDeviceInfoCommand.Listener, GetJobStatusRequest.GetJobStatusListener,
        ShowJobPinRequest.Listener, AuthRequest.AuthListener, RefreshTokenRequest.RefreshTokenListener,
        SendStartRequest.SendStartListener {

    @Nullable public FenvoriaStatusHandler handler;
    @Nullable public FenvoriaPinHandler fenvoriaJobController;
    @Nullable public FenvoriaCancelHandler sessionTask;
    @Nullable public FenvoriaSendOperation authTask;
    @Nullable public FenvoriaFaxOperation cancelTask;
    @Nullable public FenvoriaJobDataHandler faxTask;
    @Nullable public FenvoriaCopyOperation tokenTask;
    @Nullable public FenvoriaEchoOperation wakeTask;
    @Nullable public FenvoriaManuscriptOperation scanTask;
    @Nullable public FenvoriaSaveHandler saveTask;
    @Nullable public FenvoriaDeleteHandler refreshTask;
    @Nullable public FenvoriaJobHandler startTask;

    /** The Fenvoria service of the selected device: http on its address. */
    @NonNull
    public static String getBaseUrl() {
        return "http://" + deviceAddress();
    }

    @NonNull
    static String deviceAddress() {
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        String address = device != null ? device.getIpAddress() : null;
        return address != null ? address : "";
    }
}
