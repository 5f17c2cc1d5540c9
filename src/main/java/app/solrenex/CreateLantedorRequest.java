/*
 * Creates a remote job on the server from a copy, fax or send job, and starts status polling when
 * creation succeeds. createRequestBody picks one of three JSON builders by the runtime type of
 * jobRequest, and each builder emits the same root keys: jobTypeId, jobSettings, credential and
 * autoDelete. analyzeResponseData turns the HTTP response into lantedorId, jobStatus, errorMessage
 * and statusCode. run reads those fields after super.run() returns and notifies the callback's job
 * store. On HTTP 201 run stores the new id in jobRequest.label, picks a JobState, and registers
 * and starts a StatusPoller; on any other code it logs the job out and reports failure.
 */
package app.solrenex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.NetworkRequest2;
import io.StreamUtils;
import app.state.CaptureState;
import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobState;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import app.job.dialog.TaskCallbackHub;
import app.lantedor.LantedorDocument;
import app.job.JobStatusListener;
import app.mobilelogin.MobileLoginService;
import app.print2.PrintHelper;
import jobrest.ReinsLoginHandler;
import job.command.GenerateSolrenexCommand;
import util.CombinatoricsUtils;
import settings.UserInfo;
import settings.PrefStore;

/**
 * ジョブリインジョブ生成リクエスト
 */
public final class CreateLantedorRequest extends NetworkRequest2 {

    /**
     * @name メンバ変数
     * @{
     */

    /**
     * ジョブリクエスト情報を保持
     */
    @NonNull
    public final PrintJob jobRequest;

    /**
     * ジョブIDを保持
     */
    public String lantedorId;
    /**
     * Set by analyzeResponseData to a fixed key such as NotFound or analyzeResponseFailed, or to
     * the server's detail text. run replaces it with the key mapped from an inherited error, and
     * passes it only in the failure notification.
     */
    @Nullable
    public String errorMessage;
    /**
     * run uses only its jobStore field; when this or jobStore is null the request ends without any
     * notification, poller or logout.
     */
    @Nullable
    public TaskCallbackHub callback;
    /**
     * Recorded at the end of analyzeResponseData; run treats only 201 as success.
     */
    public int statusCode;
    /**
     * 状態情報を保持する
     */
    public CaptureState jobStatus;

    /**
     * @}
     * @name コンストラクタ
     * @{
     */
    /**
     * コンストラクタ
     *
     * @param url     URL(サーバURL)
     * @param request ジョブリクエスト情報
     */
    public CreateLantedorRequest(@NonNull String url, @NonNull PrintJob request) {
        // URLは[サーバURL]/reins/v1/solrenex/を設定する
        super(url + "/reins/v1/solrenex/");

        // 各メンバの初期化
        this.errorMessage = null;
        // 999 matches none of the codes run checks, so if no code is ever recorded run takes the
        // failure branch: it logs the job out and reports failure.
        this.statusCode = 999;
        this.lantedorId = null;
        this.jobRequest = request;
        // Starts as an empty state rather than null, so run can read executionState and
        // originalState even when the body could not be parsed.
        this.jobStatus = new CaptureState("", "", "");
    }   /* @} */

    /**
     * {@inheritDoc}
     * ジョブリインジョブ生成結果を解析する
     * <br> [Override]
     */
    @Override
    public final void analyzeResponseData(InputStream inputStream, int statusCode) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + statusCode);
        // Becomes true only when one of the listed codes was handled; otherwise the body is read
        // as an error payload.
        boolean analyseOk = false;
        String inputStreamString = StreamUtils.readString(inputStream);

        // With no readable body the method returns before recording statusCode, so the code keeps
        // its previous value (999 for a new request) and run takes the failure branch.
        if (null == inputStreamString) {
            this.errorMessage = "nullPointerExceptionOccurred";
            return;
        } else {
            try {
                switch (statusCode) {
                    // Every listed 2xx code parses the creation body here, but run still treats
                    // only 201 as success, so a 200 with a valid id ends in the failure branch.
                    case HttpURLConnection.HTTP_ACCEPTED:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_PARTIAL:
                    case HttpURLConnection.HTTP_RESET:
                    case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                        // A JSONException from parsing skips analyseOk and lands in the outer
                        // catch, which sets analyzeResponseFailed; statusCode is still recorded
                        // afterwards.
                        parseLantedorResponse(inputStreamString);
                        analyseOk = true;
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        // errorState is the inherited flag; a 404 is handled without reading the
                        // body's content.
                        errorState = 1;
                        this.errorMessage = "NotFound";
                        analyseOk = true;
                        break;
                    default:
                        break;
                }
                // For any other code the error field holds a JSON string that is parsed a second
                // time. Example: a body whose error value is the string {"detail":"busy"} yields
                // errorMessage busy.
                if (!analyseOk) {
                    errorState = 1;

                    // 結果からdetailを取り出す
                    // Format:
                    // {
                    //   "error": "{\"detail\":\"...\"}"
                    // }
                    try {
                        JSONObject rootObject = new JSONObject(inputStreamString);
                        String errorString = rootObject.getString("error");
                        JSONObject errorObject = new JSONObject(errorString);

                        this.errorMessage = errorObject.getString("detail");
                    } catch (JSONException e) {
                        CNMLACmnLog.outObjectError(CreateLantedorRequest.this, "jsonParse", e.getMessage());
                        // Rethrown so the outer catch replaces errorMessage with
                        // analyzeResponseFailed rather than leaving it unset.
                        throw e;
                    }
                }
            } catch (JSONException e) {
                CNMLACmnLog.outObjectError(CreateLantedorRequest.this, "analyzeResponseData", e.getMessage());
                this.errorMessage = "analyzeResponseFailed";
            }
        }

        // Reached after every branch except the empty-body return, including a failed parse.
        this.statusCode = statusCode;
    }


    /**
     * {@inheritDoc}
     * HTTPリクエストヘッダを設定する
     * <br> [Override]
     */
    @Override
    public final void setRequestHeaders() {
        // 通信処理共通設定(super)
        prepareConnection();
        // HTTPリクエストヘッダ設定
        if (null != this.connection) {
            // Nothing is set when the inherited connection is null.
            this.connection.setRequestProperty("Connection", "close");
            this.connection.setRequestProperty("Content-Type", "application/json");
            this.connection.setRequestProperty("X-API-Version", "1.1.0");
        }
    }

    /**
     * JSONパラメータを作成する
     *
     * @return JSON形式文字列
     */
    @Override
    public final String createRequestBody() {
        // If jobRequest is none of the three types, this empty object is returned as {}.
        JSONObject requestData = new JSONObject();
        try {
            if (jobRequest instanceof SendJob) {
                requestData = createSendRequestData();
            } else if (jobRequest instanceof CopyJob) {
                requestData = createCopyRequestData();
            } else if( jobRequest instanceof FaxJob ) {
                requestData = createFaxRequestData();
            }
        } catch (Exception e) {
            // The catch takes any exception, including NumberFormatException from the
            // Integer.parseInt calls in the builders, and the method then returns null instead of
            // a body.
            CNMLACmnLog.outObjectError(CreateLantedorRequest.this, "createRequestData", e.getMessage());
            requestData = null;
        }
        if( requestData == null ) {
            return null;
        }
        return requestData.toString();
    }

    /**
     * {@code CopyJob}からコピージョブ実行に必要な各種JSONパラメータを作成する
     *
     * @return コピージョブ実行に必要な各種JSONパラメータ
     */
    public final JSONObject createCopyRequestData() throws JSONException {
        // Each setting is wrapped in its own object keyed by the same name; for example two copies
        // become "COPIES":{"COPIES":2} inside jobSettings.
        JSONObject rootObject = new JSONObject();
        JSONObject jobSettingsObject = new JSONObject();
        JSONObject credentialObject = new JSONObject();

        CopyJob copy;
        // Unchecked cast; createRequestBody calls this only after confirming jobRequest is a
        // CopyJob, and any other type would throw ClassCastException.
        copy = (CopyJob)jobRequest;
        JSONArray jobList = new JSONArray();
        try {
            // Global Settings Parameters START
            // COPIES
            JSONObject subRootObject = new JSONObject();
            // A null copies still adds an empty COPIES object. A non-numeric value throws
            // NumberFormatException, which the JSONException catch below does not take, so it
            // reaches createRequestBody.
            if (null != copy.copies) {
                subRootObject.put("COPIES", Integer.parseInt(copy.copies));
            }
            jobSettingsObject.put("COPIES", subRootObject);
            // Global Settings Parameters END

            // Copy Settings Parameters ----- START
            // COLOR_MODE
            if ( PrintHelper.isDefaultDeviceColor() ) {
                subRootObject = new JSONObject();
                subRootObject.put("COLOR_MODE", copy.color);
                jobSettingsObject.put("COLOR_MODE", subRootObject);
            }
            // TWO_SIDED_ORIGINAL
            subRootObject = new JSONObject();
            // Android's JSONObject.put removes the key when the value is null, so a null setting
            // gives an empty object rather than a null value.
            subRootObject.put("TWO_SIDED_ORIGINAL", copy.originalSide);
            // The type is added only when the flag is exactly the string TRUE; any other value,
            // including null, sends the flag alone.
            if ("TRUE".equals(copy.originalSide)) {
                subRootObject.put("TWO_SIDED_ORIGINAL_TYPE", copy.originalSideType);
            }
            jobSettingsObject.put("TWO_SIDED_ORIGINAL", subRootObject);
            // TWO_SIDED_PRINT
            subRootObject = new JSONObject();
            subRootObject.put("TWO_SIDED_PRINT", copy.printSide);
            if ("TRUE".equals(copy.printSide)) {
                subRootObject.put("TWO_SIDED_PRINT_TYPE", copy.printSideType);
            }
            jobSettingsObject.put("TWO_SIDED_PRINT", subRootObject);
            // FINISHER
            if ("STAPLE".equals(copy.collate)) {
                subRootObject = new JSONObject();
                subRootObject.put("COLLATE_TYPE", copy.collate);
                subRootObject.put("STAPLE_TYPE", copy.stapleType);
                subRootObject.put("STAPLE_CORNER_TYPE", copy.stapleCornerType);
                jobSettingsObject.put("FINISHER", subRootObject);
            }
            // COPY_RATIO
            subRootObject = new JSONObject();
            // NONE selects explicit ratios: zoomValue and zoomUnit become COPY_RATIO_X and
            // COPY_RATIO_Y, each defaulting to 1000 when null. Example: zoomValue 1500 with
            // zoomUnit null sends X 1500 and Y 1000. Any other copyRatio is sent as is, together
            // with stereotypedZoom.
            if ("NONE".equals(copy.copyRatio)) {
                if (null != copy.zoomValue) {
                    subRootObject.put("COPY_RATIO_X", Integer.parseInt(copy.zoomValue));
                } else {
                    // デフォルト値：1000 固定値
                    subRootObject.put("COPY_RATIO_X", Integer.parseInt("1000"));
                }
                if (null != copy.zoomUnit) {
                    subRootObject.put("COPY_RATIO_Y", Integer.parseInt(copy.zoomUnit));
                } else {
                    // デフォルト値：1000 固定値
                    subRootObject.put("COPY_RATIO_Y", Integer.parseInt("1000"));
                }
            } else {
                subRootObject.put("COPY_RATIO", copy.copyRatio);
                subRootObject.put("STEREOTYPED_ZOOM", copy.stereotypedZoom);
            }
            jobSettingsObject.put("COPY_RATIO", subRootObject);
            // PAPER_SELECT
            subRootObject = new JSONObject();
            subRootObject.put("DRAWER_TYPE", copy.drawerType);
            // SELECT_DRAWER is omitted when it is NONE, which leaves only DRAWER_TYPE.
            if (!"NONE".equals(copy.selectDrawer)) {
                subRootObject.put("SELECT_DRAWER", copy.selectDrawer);
            }
            jobSettingsObject.put("PAPER_SELECT", subRootObject);
            // Copy Settings Parameters ----- END

            credentialObject.put("userId", UserInfo.getUserName());
            credentialObject.put("password", UserInfo.getPassword());

            // The domain name is sent only when the stored preference is exactly 1. A missing or
            // different value sends an empty domain, so the key is always present; the fax and
            // send builders follow the same rule.
            if (!"1".equals(PrefStore.prefs.getString("UserInfoUseDomainNameWhenLogin", null))) {
                credentialObject.put("domain", "");
            } else {
                credentialObject.put("domain", UserInfo.getDomainName());
            }
            rootObject.put("jobTypeId", "Copy");
            rootObject.put("jobSettings", jobSettingsObject);
            rootObject.put("credential", credentialObject);
            // All three builders set autoDelete to true.
            rootObject.put("autoDelete", true);

        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(CreateLantedorRequest.this, "createCopyRequestData", e.getMessage());
            // Rethrown after logging; createRequestBody catches it and returns null.
            throw e;
        }

        return rootObject;
    }

    /**
     * {@code FaxJob}からFAX送信実行に必要な各種JSONパラメータを作成する
     *
     * @return FAX送信実行に必要な各種JSONパラメータ
     */
    public final JSONObject createFaxRequestData() throws JSONException {
        JSONObject rootObject = new JSONObject();
        JSONObject jobSettingsObject = new JSONObject();
        JSONObject credentialObject = new JSONObject();

        FaxJob fax;
        // Unchecked cast, as in the copy builder; createRequestBody calls this only for a FaxJob.
        fax = (FaxJob)jobRequest;
        JSONArray jobList = new JSONArray();
        JSONObject subObject1 = new JSONObject();
        try {
            //
            // G3FAX_LIST
            String faxno = null;
            // Commas become p, and a final p becomes uppercase P. Example: 0312,34, becomes
            // 0312p34p, then 0312p34P. A null number drops DESTINATION_ADDRESS, but the list still
            // holds one empty destination.
            if (null == fax.faxNumber) {
                faxno = fax.faxNumber;
            } else {
                faxno = fax.faxNumber.replace(",", "p");
                if( faxno.endsWith("p") ) {
                    faxno = faxno.replaceFirst(".$", "P");
                }
            }
            subObject1.put("DESTINATION_ADDRESS", faxno);
            jobList.put(subObject1);
            jobSettingsObject.put("G3FAX_LIST", jobList);

            // TWO_SIDED_ORIGINAL
            JSONObject subObject = new JSONObject();
            // Unlike the copy and send builders, this flag is normalized: anything other than
            // TRUE, including null, is sent as FALSE with no type.
            if ("TRUE".equals(fax.twoSideOriginal)) {
                subObject.put("TWO_SIDED_ORIGINAL", "TRUE");
                subObject.put("TWO_SIDED_ORIGINAL_TYPE", fax.twoSideOriginalType);
            } else {
                subObject.put("TWO_SIDED_ORIGINAL", "FALSE");
            }
            jobSettingsObject.put("TWO_SIDED_ORIGINAL", subObject);

            // DOCUMENT_SIZE
            subObject = new JSONObject();
            subObject.put("DOCUMENT_SIZE", fax.documentSize);
            // AUTO sends autoDocumentSize; any other value, including null, sends
            // manualDocumentSize.
            if ("AUTO".equals(fax.documentSize)) {
                subObject.put("AUTO_DOCUMENT_SIZE", fax.autoDocumentSize);
            } else {
                subObject.put("MANUAL_DOCUMENT_SIZE", fax.manualDocumentSize);
            }
            jobSettingsObject.put("DOCUMENT_SIZE", subObject);

            // RESOLUTION
            subObject = new JSONObject();
            subObject.put("RESOLUTION", fax.resolution);
            jobSettingsObject.put("RESOLUTION", subObject);

            // SCAN_DENSITY
            subObject = new JSONObject();
            subObject.put("SCAN_DENSITY_TYPE", fax.scanDensityType);
            // DENSITY_VALUE is sent only for MANUAL density with a non-null value; parseInt throws
            // on non-numeric text.
            if ("MANUAL".equals(fax.scanDensityType)) {
                if (null != fax.densityValue) {
                    subObject.put("DENSITY_VALUE", Integer.parseInt(fax.densityValue));
                }
            }
            jobSettingsObject.put("SCAN_DENSITY", subObject);

            credentialObject.put("userId", UserInfo.getUserName());
            credentialObject.put("password", UserInfo.getPassword());

            if (!"1".equals(PrefStore.prefs.getString("UserInfoUseDomainNameWhenLogin", null))) {
                credentialObject.put("domain", "");
            } else {
                credentialObject.put("domain", UserInfo.getDomainName());
            }
            rootObject.put("jobTypeId", "Fax");
            rootObject.put("jobSettings", jobSettingsObject);
            rootObject.put("credential", credentialObject);
            rootObject.put("autoDelete", true);

        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(CreateLantedorRequest.this, "createFaxRequestData", e.getMessage());
            throw e;
        }

        return rootObject;
    }

    /**
     * {@code SendJob}からメール送信実行に必要な各種JSONパラメータを作成する
     *
     * @return メール送信実行に必要な各種JSONパラメータ
     */
    public final JSONObject createSendRequestData() throws JSONException {
        JSONObject rootObject = new JSONObject();
        JSONObject jobSettingsObject = new JSONObject();
        JSONObject credentialObject = new JSONObject();

        SendJob send;
        // Unchecked cast; createRequestBody calls this only for a SendJob.
        send = (SendJob)jobRequest;
        try {
            JSONArray jobList = new JSONArray();
            // Adds one EMAIL_LIST entry per element of images, in array order; a null array still
            // sends an empty EMAIL_LIST.
            if (null != send.images) {
                for (int i = 0; i < send.images.length; i++) {
                    JSONObject subObject1 = new JSONObject();
                    subObject1.put("DESTINATION_ADDRESS", send.images[i].address);
                    subObject1.put("ADDRESS_TYPE", send.images[i].addressSetting);
                    jobList.put(subObject1);
                }

            }
            jobSettingsObject.put("EMAIL_LIST", jobList);

            // SEND_SETTING
            JSONObject subObject = new JSONObject();
            subObject.put("SUBJECT", send.subject);
            subObject.put("MESSAGE", send.body);
            subObject.put("SEND_DOCUMENT_NAME", send.filename);
            jobSettingsObject.put("SEND_SETTING", subObject);

            // COLOR_MODE
            subObject = new JSONObject();
            subObject.put("COLOR_MODE", send.color);
            jobSettingsObject.put("COLOR_MODE", subObject);

            // TWO_SIDED_ORIGINAL
            subObject = new JSONObject();
            subObject.put("TWO_SIDED_ORIGINAL", send.twoSideOriginal);
            // Same rule as the copy builder: the flag is passed through unchanged, and the type is
            // added only for TRUE.
            if ("TRUE".equals(send.twoSideOriginal)) {
                subObject.put("TWO_SIDED_ORIGINAL_TYPE", send.twoSideOriginalType);
            }
            jobSettingsObject.put("TWO_SIDED_ORIGINAL", subObject);

            // DOCUMENT_SIZE
            subObject = new JSONObject();
            subObject.put("DOCUMENT_SIZE", send.documentSize);
            // AUTO sends autoDocumentSize; any other value sends manualDocumentSize.
            if ("AUTO".equals(send.documentSize)) {
                subObject.put("AUTO_DOCUMENT_SIZE", send.autoDocumentSize);
            } else {
                subObject.put("MANUAL_DOCUMENT_SIZE", send.manualDocumentSize);
            }
            jobSettingsObject.put("DOCUMENT_SIZE", subObject);

            // RESOLUTION
            subObject = new JSONObject();
            subObject.put("RESOLUTION", send.resolution);
            jobSettingsObject.put("RESOLUTION", subObject);

            // FILE_FORMAT
            subObject = new JSONObject();
            subObject.put("FILE_FORMAT", send.fileFormat);
            jobSettingsObject.put("FILE_FORMAT", subObject);

            // ORGINAL_IMAGES_DIRECTION
            subObject = new JSONObject();
            subObject.put("ORGINAL_IMAGES_DIRECTION", send.originalImagesDirection);
            jobSettingsObject.put("ORGINAL_IMAGES_DIRECTION", subObject);

            credentialObject.put("userId", UserInfo.getUserName());
            credentialObject.put("password", UserInfo.getPassword());

            if (!"1".equals(PrefStore.prefs.getString("UserInfoUseDomainNameWhenLogin", null))) {
                credentialObject.put("domain", "");
            } else {
                credentialObject.put("domain", UserInfo.getDomainName());
            }
            rootObject.put("jobTypeId", "Send");
            rootObject.put("jobSettings", jobSettingsObject);
            rootObject.put("credential", credentialObject);
            rootObject.put("autoDelete", true);

        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(CreateLantedorRequest.this, "createSendRequestData", e.getMessage());
            throw e;
        }

        return rootObject;
    }

    /**
     * ジョブリインデータを解析する
     *
     * @param jsonResponseString Always nonNull
     * @throws JSONException 解析に失敗した場合
     */
    public final void parseLantedorResponse(String jsonResponseString) throws JSONException {
        try {
            // The body passed in is the one analyzeResponseData has already checked for null.
            JSONObject rootObject = new JSONObject(jsonResponseString);
            // lantedorId is required. If it is missing, the exception leaves jobStatus at its
            // initial value.
            this.lantedorId = rootObject.getString("lantedorId");

            // status holds a JSON string rather than an object, so it is parsed a second time.
            // lantedorId is already stored before this step, so a failure here keeps the id but
            // leaves jobStatus at its earlier value.
            String statusstring = rootObject.getString("status");
            JSONObject statusObject = new JSONObject(statusstring);
            String maintext = statusObject.getString("main");
            String subtext = statusObject.getString("sub");
            String detailtxt = null;

            try {
                // A missing detail leaves detailtxt null; main and sub remain required.
                detailtxt = statusObject.getString("detail");
            } catch (JSONException e) {
                // detailは無い場合がある
            }
            this.jobStatus = new CaptureState(maintext, subtext, detailtxt);
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(CreateLantedorRequest.this, "jsonParse", e.getMessage());
            // Rethrown so analyzeResponseData records analyzeResponseFailed.
            throw e;
        }
    }

    /**
     * 設定されたコールバックへジョブリイン生成結果を通知する
     *
     * <br> [Override]
     */
    @Override
    public final void run() {
        // Reads the fields after super.run() returns. An exception kept in the inherited error
        // field is mapped to an error key that replaces any message taken from the response.
        super.run();

        if (null != this.error) {
            this.errorMessage = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(error);
        }
        if (null == this.callback) {
            return;
        }
        String jobId = this.lantedorId;
        CaptureState status = this.jobStatus;
        int code = this.statusCode;
        String errorMessage = this.errorMessage;

        // 成功とした場合、ジョブリインループ
        final ReinsLoginHandler handler = this.callback.jobStore;
        // Without a job store nothing is notified and no poller starts.
        if (handler == null) {
            return;
        }
        // The label must be set before polling starts, because the poller map is keyed by it and
        // LantedorStatusRequest builds its status URL from it.
        jobRequest.label = jobId;
        // device is the same object as status, so isPendingAccessCode below reads the parsed
        // creation state.
        jobRequest.device = status;
        final LantedorDocument sink = handler.sink;

        // Only 201 counts as success. The state is chosen in order: BeforeExecution together with
        // NoOriginal gives WAITING_SET_MANUSCRIPT, then a pending access code gives
        // WAITING_ACCESS_CODE, and anything else gives POSSIBLE_PERFORM_LANTEDOR.
        if (code == 201) {
            if (Objects.equals( status.executionState, "BeforeExecution") &&
                    Objects.equals(status.originalState, "NoOriginal")) {
                jobRequest.status = JobState.WAITING_SET_MANUSCRIPT;
            } else if (jobRequest.device.isPendingAccessCode()) {
                jobRequest.status = JobState.WAITING_ACCESS_CODE;
            } else {
                jobRequest.status = JobState.POSSIBLE_PERFORM_LANTEDOR;
            }
            // sink.onSuccess is the notification for both outcomes; the boolean in the command
            // marks success or failure.
            sink.onSuccess(new GenerateSolrenexCommand(true, jobRequest, null));

            final JobStatusListener sender = handler.sender;
            // StatusPoller is an inner class of JobStatusListener, so it is created through the
            // sender instance.
            Thread thread = sender.new StatusPoller(jobRequest);
            // The thread is registered under the lantedor id before it starts, so a stopPolling
            // call made from its first result can find it.
            sender.pollers.put(jobRequest.label, thread);
            thread.start();

        } else {
            // Any code other than 201, including other 2xx codes and the initial 999, logs the job
            // out before the failure is reported with errorMessage.
            MobileLoginService receiver = handler.receiver;
            receiver.logout(jobRequest);

            // 取得失敗として通知する
            sink.onSuccess(new GenerateSolrenexCommand(false, jobRequest, errorMessage));
        }
    }
}
