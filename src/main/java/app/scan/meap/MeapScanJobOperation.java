/*
 * Runs one scan job against a device's MEAP service as a chain of requests, each submitted through
 * CNMLOperationManager and awaited by executeAndWait. It fetches the applet status and then the
 * user name. Only when the applet status code is 10000 does it fetch the acquire status, which can
 * reject the scan by color and signature settings. It then submits the job over SOAP and, if that
 * succeeds, polls the job state once per second until it ends. A single result code carries
 * through: each step runs only while it is 0, and the device's scan fragment is told the converted
 * result after submission and, when submission succeeded, again after polling.
 */
package app.scan.meap;

import android.support.v4.media.TripleConcat;

import app.fenlabex.requests.AcquireStatusRequest;
import app.fenlabex.requests.AppletStatusRequest;
import app.fenlabex.requests.UserNameRequest;
import app.flags.FlagHolder;
import app.flags.PairHolder;
import params.BitmapCache;
import app.http.HttpRequestOperation;
import app.lantedor.CanonDevice;
import app.braverix.MeapAppletStatus;
import app.braverix.MeapResponseHelper;
import app.braverix.ScanSettings2;
import app.scan.MeapScanService;
import app.scan.webdav.JobNotificationRequest;
import app.scan.webdav.JobResponseRequest;

import cpb.jp.co.canon.android.cnml.scan.meap.rest.CNMLMeapRestAcqStatusResponse;
import cpb.jp.co.canon.android.cnml.scan.meap.rest.CNMLMeapRestAppletStatusResponse;
import cpb.jp.co.canon.android.cnml.scan.meap.rest.CNMLMeapRestUserNameResponse;
import cpb.jp.co.canon.android.cnml.scan.meap.soap.CNMLSoapEnvelopeMeapScanJobResponse;
import cpb.jp.co.canon.android.cnml.scan.meap.soap.CNMLSoapEnvelopeMeapScanService;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CmsListFragment;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * MEAP方式でスキャンするクラス<br>
 */
public final class MeapScanJobOperation extends CNMLOperation {

    /** スキャン処理通知リスナ */
    public ScanNotifyListener              listener             = null;
    /** SOAP通信プロトコル(0=http/1=https) */
    public int                             secure               = 0;
    /** プリンタIPアドレス */
    public String                          host                 = null;
    /** スキャン設定 */
    public ScanSettings2                   scanSettings         = null;

    /**
     * ユーザ名取得結果のRESTレスポンスを保持する変数
     **/
    public CNMLMeapRestUserNameResponse       userNameResponse = null;
    /**
     * Acquireのステータス取得結果のRESTレスポンスを保持する変数
     **/
    public CNMLMeapRestAcqStatusResponse      acqStatus        = null;
    /**
     * スキャンの実行結果のステータス取得結果のSOAPレスポンスを保持する変数
     **/
    public CNMLSoapEnvelopeMeapScanJobResponse jobResponse     = null;
    /**
     * アプレットステータス取得結果のRESTレスポンスを保持する変数
     **/
    public CNMLMeapRestAppletStatusResponse   appletStatus     = null;

    /**
     * スキャン通知リスナ<br>
     *
     */
    public interface ScanNotifyListener {

    }

    /**
     * <p>Executes the HttpRequestOperation on the OperationManager.</p>
     *
     * @param op the task to execute
     * @return the result code of the execution
     */
    public static int executeAndWait(HttpRequestOperation op) {
        // ジョブを実行
        int result = 34484480;
        String logTag = "MeapServiceScanJobOperation";
        // If the manager returns no future, the initial code is returned unchanged. A completed
        // get gives 0, an interruption or execution failure keeps the initial code, and
        // cancellation gives the same code that run uses for its own cancel checks.
        Future future = CNMLOperationManager.addOperation(logTag, op);
        if (future != null) {
            try {
                future.get();
                result = 0;
            } catch (InterruptedException | ExecutionException e) {
                CNMLACmnLog.out(e);
            } catch (CancellationException e) {
                CNMLACmnLog.out(e);
                result = 34472704;
            }
        }
        return result;
    }

    /**
     * 接続先のベースURLを作成する。<br>
     *
     * @return ベースURL
     */
    public String buildBaseUrl() {
            return (secure == 0)
                ? TripleConcat.concat("http://", host, ":8000")
                : TripleConcat.concat("https://", host, ":8443");
    }

    /**
     * スキャンを実行する<br>
     */
    @Override
    public void run() {
        int result = 0;


        // A cancel before the first request sets the cancel code, so no later step runs; the same
        // check is repeated before every request.
        if (isCanceled()) {
            result = 34472704;
        } else {
            // アプレット状態RESTリクエスト準備
            String strUrl = buildBaseUrl();
            AppletStatusRequest appletState = new AppletStatusRequest(strUrl);

            // RESTリクエストの実行・結果確認
            result = executeAndWait(appletState);
            if (result == 0) {
                // Transport success alone is not enough: the response is then mapped to an error
                // code, and only 0 lets the status be kept.
                result = MeapResponseHelper.resolveErrorCode(appletState);
            }

            if (result == 0) {
                this.appletStatus = appletState.appletStatusResponse;
                // When the applet status request reports secure, secure becomes 1 and every later
                // URL from buildBaseUrl uses https on 8443.
                if (appletState.secure)
                    secure = 1;
            }
        }

        // スキャンが実行可能かどうかを判定する
        boolean isRunning = false;
        if (result == 0) {
            // Result 0 here means appletStatus was just assigned; status code 10000 alone enables
            // the acquire status step.
            int statusCode = appletStatus.getStatusCode();
            if (statusCode == 10000) {
                isRunning = true;
            }
        }

        // ユーザ情報を取得する
        if (result == 0) {
            if (isCanceled()) {
                result = 34472704;
            } else {
                String strUrl =  buildBaseUrl() + "/CMS-MEAP/user";
                UserNameRequest op = new UserNameRequest(strUrl);
                op.userNameResponse = null;

                // RESTリクエストの実行・結果確認
                result = executeAndWait(op);
                if (result == 0) {
                    result = op.statusCode;
                    // Status 34484743 with a response status of 2001 becomes 34484742; with any
                    // other response status, the request's own status code stands.
                    if (op.statusCode == 34484743) {
                        int error = op.userNameResponse.getStatusCode();
                        result = error == 2001 ?
                                34484742 : result;
                    }
                }

                if (result == 0) {
                    userNameResponse = op.userNameResponse;
                }
            }
        }

        // アプレット状態が有効な場合のみACQの情報を取得する
        ScanSettings2 info = scanSettings;
        // When the applet status code was not 10000, this whole block is skipped, so no color or
        // signature check happens and the scan goes ahead.
        if (result == 0 && isRunning == true) {
            if (isCanceled()) {
                result = 34472704;
            } else {
                // Acquireステータス情報RESTリクエスト準備
                String strUrl = buildBaseUrl() + "/CMS-MEAP/acq";
                AcquireStatusRequest op = new AcquireStatusRequest(strUrl);
                op.acqStatusResponse = null;

                // RESTリクエストの実行・結果確認
                result = executeAndWait(op);
                if (result == 0) {
                    result = op.statusCode;
                }

                if (result == 0) {
                    acqStatus = op.acqStatusResponse;
                }
            }

            if (result == 0) {
                // Color scan 0 passes and 1 rejects with 34484757. A value of 2 rejects with
                // 34484754 only when the requested mode is one of the three color modes, so 2 with
                // any other mode passes; other values also pass.
                if (acqStatus.getColorScan() == 0) {
                } else if (acqStatus.getColorScan() == 1) {
                    result = 34484757;
                } else if (acqStatus.getColorScan() == 2 &&
                        (info.colorMode.equals("FullColor") ||
                                info.colorMode.equals("AutoColorGrayScale") ||
                                info.colorMode.equals("AutoColorMono"))) {
                    result = 34484754;
                }

                // Even after the color checks pass, a required device signature rejects the job.
                if (result == 0 && acqStatus.isAddDeviceSignature()) {
                    result = 34484756;
                }
            }
        }

        if (result == 0) {
            if (isCanceled()) {
                result = 34472704;
            } else {
                // The WebDAV host name and timestamp go into a PairHolder, and the PDF password
                // flag goes into a FlagHolder whose label is set to the escaped password below.
                PairHolder pk =
                        new PairHolder();
                pk.payload = info.webdavHostName;
                pk.tag = info.timestamp;

                FlagHolder fk =
                        new FlagHolder();
                fk.label = null;
                fk.enabled = info.pdfUserPasswordEnabled;

                // XMLに埋め込むため特殊文字をエスケープする
                String tabNameStr1 = info.pdfUserPassword;
                String tabNameStr2 = null;
                if (tabNameStr1 != null) {
                    // The ampersand must be escaped first. Done later, it would turn the
                    // ampersands of the entities added below into "&amp;amp;". A null tab name
                    // stays null.
                    tabNameStr2 = tabNameStr1.replace("&", "&amp;");
                    tabNameStr2 = tabNameStr2.replace("<", "&lt;");
                    tabNameStr2 = tabNameStr2.replace(">", "&gt;");
                    tabNameStr2 = tabNameStr2.replace("\"", "&quot;");
                    tabNameStr2 = tabNameStr2.replace("'", "&apos;");
                }
                fk.label = tabNameStr2;

                // The scan settings are copied field by field into a BitmapCache, which is passed
                // with the user name to performJob; its result is stored in the request's jobId
                // field.
                BitmapCache sc =
                        new BitmapCache();
                sc.pairs = pk;
                sc.flags = fk;
                sc.name = info.jobName;
                sc.id = info.docSize;
                sc.owner = info.resolution;
                sc.mode = info.colorMode;
                sc.note = info.fileFormat;
                sc.source = info.bothSides;
                sc.target = info.fileType;
                sc.state = info.concentration;
                sc.reasons = info.ocrOptions;
                sc.docName = info.encryption;

                // userNameResponse is always set when result is still 0 here, since the user step
                // runs and assigns it whenever the earlier steps succeed.
                String name = userNameResponse.getUserName();

                // スキャン実行SOAPリクエスト準備
                String strUrl = buildBaseUrl();
                JobResponseRequest op = new JobResponseRequest(strUrl);
                op.jobId = null;
                op.response = null;
                op.jobId = CNMLSoapEnvelopeMeapScanService.performJob(name, sc);

                // SOAPリクエストの実行・結果確認
                result = executeAndWait(op);

                // Transport success still needs status 0 and a response result code of "Ok"; any
                // other result code becomes 34484747.
                if (result == 0) {
                    result = op.statusCode;
                    if (result == 0) {
                        if (false == op.response.getResultCode().equals("Ok")) {
                            result = 34484747;
                        }
                    }
                }

                if (result == 0) {
                    jobResponse = op.response;
                }
            }
        }


        // The start notification is sent whatever the result, including failures and cancels,
        // after mapping the result through MeapScanService.toDeviceCode; the listener is cast to
        // MeapAppletStatus to reach the device and its scan fragment.
        if (listener != null) {

            MeapScanService scanService = ((MeapAppletStatus)listener).statusInfo;
            if (scanService != null) {
                CanonDevice device = scanService.listener;
                if (device != null) {
                    final int actualResult = MeapScanService.toDeviceCode(result);
                    CNMLACmnLog.outObjectInfo(2, device, "scanServiceStartScanNotify", "result = "
                            + actualResult);
                    if (device.scanFragment != null) {
                        ((CanonDevice.ScanUiListener)device.scanFragment).onScanStarted(actualResult);
                    }
                }
            }
        }

            // Polling runs only if the job was submitted; a cancel inside the loop sets the cancel
            // code, and the loop then ends.
            if (result == 0) {
                while (true) {
                    CNMLACmnLog.outObjectMethod(3, this, "requestGetJobStatus", "start.");
                    if (isCanceled()) {
                        result = 34472704;
                    } else {
                        String name = userNameResponse.getUserName();
                        String jobId = jobResponse.getJobId();

                        // ジョブ状態取得SOAPリクエスト準備
                        String strUrl = buildBaseUrl();
                        JobNotificationRequest op = new JobNotificationRequest(strUrl);
                        op.jobId = null;
                        op.notification = null;
                        op.jobId = CNMLSoapEnvelopeMeapScanService.getJobStatus(name, jobId);

                        // SOAPリクエストの実行・結果確認
                        result = executeAndWait(op);
                        if (result == 0) {
                            result = op.statusCode;
                            if (result == 0) {
                                // Canceled and Aborted end with 34484747, Completed keeps 0, and
                                // any other state sets 34484739, which the check below uses to
                                // poll again.
                                switch (op.notification.getJobState()) {
                                    case "Canceled":
                                        result = 34484747;
                                        break;
                                    case "Aborted":
                                        result = 34484747;
                                        break;
                                    case "Completed":
                                        break;
                                    default:
                                        // 処理中：再度状態を取得する
                                        result = 34484739;
                                        break;
                                }
                            }
                        }
                    }

                    CNMLACmnLog.outObjectMethod(3, this, "requestGetJobStatus", "end.");
                    // Only 34484739 keeps the loop going; completion, job failure, request errors
                    // and cancellation all leave it.
                    if (result != 34484739) {
                        break;
                    }

                    try {
                        // Polls are one second apart; an interruption while waiting is treated as
                        // a cancel and ends the loop.
                        Thread.sleep(1000);
                    } catch (final InterruptedException e) {
                        result = 34472704;
                        break;
                    }
                }
                // The finish notification carries the final loop result, converted the same way as
                // the start notification.
                if (listener != null) {
                    MeapScanService scanService = ((MeapAppletStatus)listener).statusInfo;
                    if (scanService != null) {
                        CanonDevice device = scanService.listener;
                        if (device != null) {
                            final int actualResult = MeapScanService.toDeviceCode(result);
                            CNMLACmnLog.outObjectInfo(2, device, "scanServiceFinishScanNotify", "result = " +
                                    actualResult);
                            CmsListFragment manager = device.scanFragment;
                            if (manager != null) {
                                ((CanonDevice.ScanUiListener)manager).onScanFinished(actualResult);
                            }
                        }
                    }
            }
        }
    }
}
