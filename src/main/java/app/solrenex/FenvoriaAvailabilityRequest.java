/*
 * Checks the server's command result and version from a JSON reply, then reports the outcome
 * through the callback. analyzeResponseData records the status code first, parses only HTTP 200
 * bodies, and marks every other code as unexpectedError. errorDetail stays null only when
 * commandResult is success and the version is not below 04.10. run maps any inherited error to a
 * key, then passes statusCode and errorDetail to the wake task's sink.
 */
package app.solrenex;

import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.NetworkRequest2;
import io.StreamUtils;
import app.job.dialog.JobCallbackHub;
import jobrest.FenvoriaEchoOperation;
import util.CombinatoricsUtils;

public final class FenvoriaAvailabilityRequest extends NetworkRequest2 {

    /**
     * Recorded before the body is read, so it is set even when the body is missing.
     */
    public int statusCode;
    @Nullable public String errorDetail;

    /**
     * 既定タスクコールバックインターフェース
     */
    @Nullable public FenvoriaAvailabilityRequest.AvailabilityListener callback;


    public FenvoriaAvailabilityRequest(String s) {
        super(s);
    }

    /**
     * Declares no methods. run casts the callback to JobCallbackHub, so any object set as callback
     * must be one.
     */
    public interface AvailabilityListener {
    }

    @Override
    public final void analyzeResponseData(@Nullable InputStream inputStream, int statusCode) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData",  "statusCode = " + statusCode);

        this.statusCode = statusCode;
        String inputStreamString = StreamUtils.readString(inputStream);

        if (inputStreamString == null) {
            this.errorDetail = "nullPointerExceptionOccurred";
            return;
        }

        try {
            // Only 200 is parsed; any other code, 2xx included, gives unexpectedError without
            // parsing the body.
            if ( statusCode == HttpURLConnection.HTTP_OK ) {
                parseFenvoriaResponse(inputStreamString);
            }
            else {
                this.errorDetail = "unexpectedError";
            }
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(FenvoriaAvailabilityRequest.this, "analyzeResponseData", e.getMessage());
            this.errorDetail = "analyzeResponseFailed";
        }

    }

    @Override
    public final void setRequestHeaders() {

        configure(true);

        if (null != this.connection) {
            this.connection.setRequestProperty("Connection", "close");
        }
    }

    public final void parseFenvoriaResponse(@Nullable String in) throws JSONException {
        try {
            JSONObject rootObject = new JSONObject(in);
            CNMLACmnLog.outObjectInfo(3, this, "jsonParse", "rootObject = " + rootObject);

            // Reads the second element of reply (index 1) and the first element of its replyParam.
            // A shorter array throws JSONException, which analyzeResponseData turns into
            // analyzeResponseFailed.
            JSONArray replyArrays = rootObject.getJSONArray("reply");

            JSONObject replyObject = replyArrays.getJSONObject(1);
            JSONArray replyParamArray = replyObject.getJSONArray("replyParam");
            JSONObject replyParamObject = replyParamArray.getJSONObject(0);

            // commandResultチェック
            String commandResult = replyParamObject.getString("commandResult");
            if (!commandResult.equals("success")) {
                this.errorDetail = "commandFailure";
                return;
            }

            // バージョンチェック
            String fenvoriaVersion = replyParamObject.getString("fenvoriaVersion");
            // Plain string comparison, character by character: 04.00 sorts before 04.10 and is
            // rejected, while 04.10 and 05.00 pass.
            if ("04.10".compareTo(fenvoriaVersion) > 0) {
                this.errorDetail = "notSupportFenvoriaVersion";
            }

        } catch (JSONException e) {
            CNMLACmnLog.out(e);
            throw e;
        }
    }

    @Override
    public final void run() {
        super.run();

        if (this.error != null) {
            this.errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(this.error);
        }

        if (this.callback != null) {
            CNMLACmnLog.outObjectInfo(3, this, "appolonGetFenvoriaAvailabilityOperationFinishNotify", "StatusCode = " + this.statusCode + ", ErrorDetail = " + this.errorDetail);

            // onError is the single sink call for both outcomes; a null errorDetail means the
            // check passed.
            final FenvoriaEchoOperation op = ((JobCallbackHub) this.callback).wakeTask;
            if (op != null) {
                op.sink.onError(statusCode, errorDetail);
            }
        }
    }
}
