/*
 * Ends the job's device session by sending DELETE to the auth path, with the job's deviceAddress
 * as bearer value. The status code alone decides the outcome: 200 succeeds, 401 maps to
 * invalidToken and 404 to connectionError, and all else to unexpectedError. run() reads statusCode
 * and errorDetail after super.run() and reports to the faxTask of the JobCallbackHub callback.
 * Both outcomes go through sink.onSuccess with an EndFenvoriaCommand, flagged true or false.
 */
package app.solrenex;

import app.print.model2.PrintJob;
import app.print.model2.JobProcessState;
import app.job.dialog.JobCallbackHub;
import app.http.HttpRequestOperation;
import job.command.EndFenvoriaCommand;
import jobrest.FenvoriaJobDataHandler;
import util.CombinatoricsUtils;
import network.NetworkRequest2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.URLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class DeleteFenvoriaTokenRequest extends NetworkRequest2 {
    @Nullable
    public DeleteFenvoriaTokenListener callback;
    public String errorDetail;
    /**
     * Holds 999 until handleResponse stores the real HTTP code.
     */
    public int statusCode = 999;
    public final PrintJob request;

    public interface DeleteFenvoriaTokenListener {
    }

    public DeleteFenvoriaTokenRequest(@NonNull String address, @NonNull PrintJob printServiceJobRequest) {
        super(address.concat("/elf/fenvoria/v1/auth"));
        this.request = printServiceJobRequest;
    }

    @Override
    public final void handleResponse(@Nullable InputStream inputStream, int code) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + code);
        this.statusCode = code;
        // The body is read only to check for null; its content is never parsed.
        if (HttpRequestOperation.readStream(inputStream) == null) {
            this.errorDetail = "nullPointerExceptionOccurred";
            return;
        }
        if (code != 200) {
            if (code == 401) {
                this.errorDetail = "invalidToken";
            } else if (code != 404) {
                this.errorDetail = "unexpectedError";
            } else {
                this.errorDetail = "connectionError";
            }
        }
    }

    @Override
    public final void prepareRequest() {
        openDeleteConnection();
        URLConnection urlConnection = this.connection;
        if (urlConnection != null) {
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Authorization", "Bearer " + this.request.deviceAddress);
        }
    }

    @Override
    public final void run() {
        super.run();
        if (this.throwable != null) {
            // A transport exception overrides whatever handleResponse stored.
            this.errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(this.throwable);
        }
        if (this.callback != null) {
            CNMLACmnLog.outObjectInfo(3, this, "appolonDeleteFenvoriaTokenOperationFinishNotify", "StatusCode = " + this.statusCode + ", ErrorDetail = " + this.errorDetail);
            FenvoriaJobDataHandler fenvoriaJobDataHandler = ((JobCallbackHub) this.callback).faxTask;
            // If faxTask is null, the job is neither changed nor reported.
            if (fenvoriaJobDataHandler != null) {
                PrintJob printServiceJobRequest = this.request;
                // On success deviceAddress, the bearer value, is cleared before reset(). On
                // failure the job is marked CANCELED_FENVORIA.
                if (this.errorDetail == null) {
                    printServiceJobRequest.deviceAddress = null;
                    printServiceJobRequest.reset();
                    fenvoriaJobDataHandler.sink.onSuccess(new EndFenvoriaCommand(true, printServiceJobRequest, null));
                } else {
                    printServiceJobRequest.setJobState(JobProcessState.CANCELED_FENVORIA);
                    fenvoriaJobDataHandler.sink.onSuccess(new EndFenvoriaCommand(false, printServiceJobRequest, this.errorDetail));
                }
            }
        }
    }
}
