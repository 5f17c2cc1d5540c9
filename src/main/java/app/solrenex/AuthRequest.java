package app.solrenex;

import app.http.HttpRequestOperation;
import app.job.dialog.JobCallbackHub;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import job.command.GetFenvoriaTokenCommand;
import jobrest.FenvoriaSaveHandler;
import network.NetworkRequest2;
import util.CombinatoricsUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.URLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the device's Fenvoria service for an access token for the given action. The token is kept
 * in the job's deviceAddress field, which the later requests send as their bearer value.
 */
public final class AuthRequest extends NetworkRequest2 {
    @Nullable
    public AuthListener listener;
    public String errorDetail;
    public int statusCode = 999;
    public final PrintJob job;
    public final String action;

    public interface AuthListener {
    }

    public AuthRequest(@NonNull String address, @NonNull PrintJob job, String action) {
        super(address.concat("/elf/fenvoria/v1/auth"));
        this.job = job;
        this.action = action;
    }

    @Override
    public final void handleResponse(@Nullable InputStream inputStream, int code) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + code);
        this.statusCode = code;
        String body = HttpRequestOperation.readStream(inputStream);
        if (body == null) {
            this.errorDetail = "nullPointerExceptionOccurred";
            return;
        }
        try {
            if (code == 200 || code == 201) {
                this.job.deviceAddress = new JSONObject(body).getString("access_token");
            } else if (code == 401) {
                this.errorDetail = new JSONObject(body).getString("error_reason");
            } else if (code == 403) {
                this.errorDetail = "unauthorizedJobType";
            } else if (code == 404) {
                this.errorDetail = "connectionError";
            } else {
                this.errorDetail = "unexpectedError";
            }
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(this, "analyzeResponseData", e.getMessage());
            this.errorDetail = "analyzeResponseFailed";
        }
    }

    @Override
    public final void prepareRequest() {
        openPostConnection();
        URLConnection urlConnection = this.connection;
        if (urlConnection != null) {
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Content-Type", "application/json");
        }
    }

    @Nullable
    @Override
    public final String getRequestBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("action", this.action);
            return body.toString();
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(this, "createRequestData", e.getMessage());
            return null;
        }
    }

    @Override
    public final void run() {
        super.run();
        if (this.throwable != null) {
            this.errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(this.throwable);
        }
        if (this.listener == null) {
            return;
        }
        // The listener must be a JobCallbackHub, or the cast throws.
        FenvoriaSaveHandler handler = ((JobCallbackHub) this.listener).saveTask;
        if (handler == null) {
            return;
        }
        if (this.errorDetail == null) {
            handler.sink.onSuccess(new GetFenvoriaTokenCommand(true, this.job, null));
        } else {
            this.job.setJobState(JobProcessState.CANCELED_FENVORIA);
            handler.sink.onSuccess(new GetFenvoriaTokenCommand(false, this.job, this.errorDetail));
        }
    }
}
