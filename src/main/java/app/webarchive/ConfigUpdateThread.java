/*
 * Sends the printer's consent settings on a background thread and reports the outcome through a
 * PrintCallback. The constructor stores the agreement values and the two "use" flags, and builds a
 * PrinterConnection from the printer's address and status protocol. run holds a wake lock for the
 * whole send and brackets it between ConnectionRouter performAction and performUsage calls under
 * the same key. Cloud-capable printers and printers not yet set up go through sendConfiguration.
 * Set-up printers without cloud support get a device-info record through PrinterConfigSender. The
 * integer result then picks onCancel (-2), onSuccess (0) or onFailure (anything else).
 */
package app.webarchive;

import android.os.Process;

import androidx.annotation.NonNull;

import app.net.WakeLockController;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Define;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationWithoutStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterConnection;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterConfigSender;

/**
 * 設定送信スレッド
 * プリンターに同意設定を送信するスレッド
 */
public final class ConfigUpdateThread extends Thread {

    /**
     * 直接送信用インスタンス
     */
    public final PrinterConfigSender configSender;

    /**
     * 分析データ送信同意
     */
    public final int analysisAgreement;

    /**
     * サービス向上同意
     */
    public final int serviceAgreement;

    /**
     * 同意バージョン
     */
    public final int agreementVersion;

    /**
     * 接続プリンター
     */
    public final PrinterDevice printer;

    /**
     * 送信結果コールバック
     */
    public final PrintCallback listener;

    /**
     * サービス同意設定使用
     */
    public final boolean useServiceAgreement;

    /**
     * 分析データ送信同意設定使用
     */
    public final boolean useAnalysisAgreement;

    /**
     * 設定送信インスタンス
     */
    public final PrinterConnection configurator;

    /**
     * コンストラクタ
     * @param console 接続プリンター
     * @param agreementForService サービス向上同意
     * @param agreementForAnalysis 分析データ送信同意
     * @param option 同意バージョン
     * @param forService  サービス同意設定使用
     * @param forAnalysis 分析データ送信同意設定使用
     * @param listener 送信結果コールバック
     */
    public ConfigUpdateThread(
            PrinterDevice console,
            int agreementForService,
            int agreementForAnalysis,
            int option,
            boolean forService,
            boolean forAnalysis,
            @NonNull PrintCallback listener) {
        // Only the direct-send branch of run uses configSender; sendConfiguration uses
        // configurator instead.
        this.configSender = new PrinterConfigSender();
        this.printer = console;
        this.useServiceAgreement = forService;
        this.useAnalysisAgreement = forAnalysis;
        this.serviceAgreement = agreementForService;
        this.analysisAgreement = agreementForAnalysis;
        this.agreementVersion = option;
        this.listener = listener;
        // Built eagerly from the console, so console must be non-null when the thread is
        // constructed.
        this.configurator = new PrinterConnection(console.getIpAddress(), console.getProtocolGettingStatus());
    }

    /**
     * 設定を送信
     * @return 結果
     */
    public int sendConfiguration() {
        final int result;
        final CLSSSetConfigurationWithoutStartJobParam param;

        // The service flag wins: when both flags are true, only the web-service agreement is sent
        // and the analysis and version values are not used.
        if (this.useServiceAgreement) {
            param = new CLSSSetConfigurationWithoutStartJobParam();
            param.setWebserviceAgreement(CLSS_Define.mapPurposeAgreementServiceToWebserviceAgreement(this.serviceAgreement));
        }
        else if (this.useAnalysisAgreement) {
            // This form carries all three values, in the order service, analysis, version.
            param = new CLSSSetConfigurationWithoutStartJobParam(
                    this.serviceAgreement,
                    this.analysisAgreement,
                    this.agreementVersion);
        }
        else {
            // With neither flag set nothing is sent, and -1 makes run report onFailure.
            return -1;
        }

        try {
            result = this.configurator.setConfiguration(param);
            // The connection's code is returned unchanged; run treats only 0 as success.
            return (result == 0) ? 0 : result;
        }
        catch (Exception e) {
            // Any exception from the send becomes -1, so run still releases its resources and
            // reports failure instead of the thread dying.
            return -1;
        }
    }

    /**
     * 送信スレッド
     */
    @Override
    public void run() {
        final int result;

        // Background priority, because this thread only blocks on network I/O.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        final WakeLockController lock = WakeLockController.getInstance(MyApplication.getAppContext());
        // Kept until the send finishes so the device does not sleep mid-transfer; it is released
        // before the callbacks run.
        lock.acquire();

        ConnectionRouter router = ConnectionRouter.getInstance("set_pli_setting");
        // Connection type 2 maps to interface 0 and every other type to 1; the same value goes to
        // performUsage afterwards.
        final int interfaceType = (printer.getConnectionType() == 2) ? 0 : 1;
        router.performAction(interfaceType);

        //CPCバージョンで判断
        final String fwVer = printer.fetchCpcVersion();
        // Needs a non-null, non-empty CPC version and support for setting the configuration
        // without a start job. For example, a version of "" gives false and falls through to the
        // set-up check.
        final boolean isCloudVer = (fwVer != null) && !fwVer.equals("") && printer.getSetConfigurationWithoutStartJobSupport();

        if (isCloudVer) {
            result = this.sendConfiguration();
        }
        else {
            // A printer that is not yet set up also takes the parameter path, even without cloud
            // support.
            if (!printer.isSetUpCompleted()) {
                result = this.sendConfiguration();
            }
            else {
                //直接送信
                final CLSSConfigurationDeviceInfo deviceInfo = new CLSSConfigurationDeviceInfo();

                // Same precedence as sendConfiguration, service before analysis. This path alone
                // has a third case: with neither flag it still sends a PLI agreement derived from
                // the analysis value.
                if (this.useServiceAgreement) {
                    deviceInfo.setWebservice_agreement(CLSS_Define.mapPurposeAgreementServiceToWebserviceAgreement(this.serviceAgreement));
                }
                else if (this.useAnalysisAgreement) {
                    deviceInfo.setPurposeAgreementAnalysis(this.analysisAgreement);
                    deviceInfo.setPurposeAgreementService(this.serviceAgreement);
                    deviceInfo.setPurposeAgreementVersion(this.agreementVersion);
                }
                else {
                    deviceInfo.setPli_agreement(CLSS_Define.mapPurposeAgreementAnalysisToPliAgreement(this.analysisAgreement));
                }

                int ret;
                try {
                    ret = this.configSender.sendConfiguration(this.printer.getIpAddress(), this.printer.getProtocolGettingStatus(), deviceInfo);
                }
                catch (InterruptedException unused) {
                    Thread.currentThread().interrupt();
                    // The interrupt flag is restored and -2 is produced. That is the only code
                    // routed to onCancel, since sendConfiguration returns 0, -1 or the
                    // connection's own code.
                    ret = -2;
                }
                result = ret;
            }
        }

        // The router is looked up again by the same key before usage is reported for the interface
        // used above.
        router = ConnectionRouter.getInstance("set_pli_setting");
        router.performUsage(interfaceType);

        lock.release();

        //コールバック
        if (result == -2) {
            this.listener.onCancel();
        }
        else if (result != 0) {
            this.listener.onFailure();
        }
        else {
            this.listener.onSuccess();
        }
    }
}
