/*
 * Sends one configuration change to a printer as a short CLSS job: a start-job command, a
 * set-configuration command carrying the device settings, then an end-job command.
 * PrinterJobHelper supplies the channel, the writes and the matched reads. The method returns -1
 * on any transport or parse failure before the configuration reply, 0 when the printer accepts it,
 * 65535 if that reply cannot be parsed, and otherwise the printer's response detail.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.Locale;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import scanner.network.ScanConnection;

/**
 * プリンタ設定反映サービスクラス。UI非依存。
 *
 */
public final class PrinterConfigSender {

    /**
     * プリンタへ設定情報を反映させる制御コマンド送信を行う。
     *
     * @param ipAddress           プリンタIPアドレス
     * @param connectionMethod    コネクションモード
     * @param configurationDeviceInfo 反映の対象とする設定情報
     * @return 設定反映結果ステータス
     */
    @WorkerThread
    public static int sendConfiguration(@NonNull String ipAddress,
                                        int connectionMethod,
                                        @NonNull CLSSConfigurationDeviceInfo configurationDeviceInfo)
            throws InterruptedException {

        int status = -1;
        int serviceType;

        // 接続に応じたServiceType設定
        if (connectionMethod == 2) {
            // Connection method 2 uses service type 1 and every other method uses 0, for the start
            // command, the read match and the end-job command alike.
            serviceType = 1;
        } else {
            serviceType = 0;
        }

        // 印刷情報送信開始要求
        String cmd;
        try {
            CLSSStartJobParam startJobParam = new CLSSStartJobParam();
            startJobParam.setServiceType(serviceType);
            startJobParam.setHostEnvID(0);
            // The fixed job ID 2 is formatted to eight digits, giving "00000002".
            startJobParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", 2));
            startJobParam.setBidi("1");
            cmd = PrinterJobHelper.commandBuilder.getStartJob(startJobParam);
        } catch (CLSS_Exception e) {
            e.toString();
            cmd = null;
        }
        // A start command that could not be built ends the call before any channel is opened.
        if (cmd == null) {
            return -1;
        }

        ScanConnection channel = null;
        int jobId = -1;
        // Set only after the start command is written, so the finally block sends end-job only for
        // jobs that were actually started.
        boolean jobStarted = false;
        try {

            // コネクション作成
            channel = PrinterJobHelper.openChannel(connectionMethod);

            // 接続
            if (channel.open(ipAddress) != 0) {
                // Returning here still runs the finally block, which closes the channel without
                // sending end-job.
                return -1;
            }

            // 印刷情報送信開始要求コマンド送信
            if (PrinterJobHelper.writeCommand(channel, cmd)) {
                // 開始要求を送信したので、終了時に終了要求を送る
                jobStarted = true;

                // 印刷情報送信開始応答受信
                String recvStr = PrinterJobHelper.readResponse(channel, 7, serviceType);
                // A null reply means no matching start-job response (operation pair 7) arrived,
                // which leaves status at -1.
                if (recvStr != null) {
                    CLSSResponseCommon rspData;
                    try {
                        rspData = new CLSSResponseCommon(recvStr);
                        // The job ID assigned by the printer replaces -1 only if the reply parses;
                        // a non-numeric jobID keeps -1 and skips the configuration step.
                        jobId = Integer.parseInt(rspData.jobID);
                    } catch (CLSS_Exception | NumberFormatException e) {
                        // 応答受信失敗時
                    }

                    if (jobId != -1) {
                        cmd = null;
                        try {
                            // 制御情報設定要求
                            CLSSMakeCommand cmdSetConfiguration = new CLSSMakeCommand();
                            CLSSSetConfigurationParam param = new CLSSSetConfigurationParam();
                            param.setDeviceSettings(configurationDeviceInfo);
                            // The set-configuration request always uses service type 1, and its
                            // reply is matched with operation pair 5 and service type 1.
                            param.setServiceType(1);
                            // For example, a printer job ID of 42 is sent as "00000042".
                            param.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));

                            cmd = cmdSetConfiguration.getSetConfiguration(param, 1, null);
                        } catch (CLSS_Exception e) {
                            e.toString();
                        }

                        if (cmd != null) {
                            //通信確立
                            if (PrinterJobHelper.writeCommand(channel, cmd)) {
                                // 応答受信
                                recvStr = PrinterJobHelper.readResponse(channel, 5, 1);
                                if (recvStr != null) {
                                    try {
                                        rspData = new CLSSResponseCommon(recvStr);
                                        // Response 1 means the printer accepted the change and
                                        // yields 0; otherwise the printer's responseDetail becomes
                                        // the return value.
                                        if (rspData.response == 1) {
                                            status = 0;
                                        } else {
                                            status = rspData.responseDetail;
                                        }
                                    } catch (CLSS_Exception e) {
                                        e.toString();
                                        // 65535 marks a reply that matched but could not be
                                        // parsed.
                                        status = 65535;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            // End-job goes out even after a failure or an InterruptedException from a read. It
            // uses the printer's job ID, or -1 if none was parsed.
            if (jobStarted) {
                // 印刷終了要求
                PrinterJobHelper.endJob(channel, jobId, serviceType);
            }
            // クローズ
            if (channel != null) {
                // The channel is closed last, after end-job has been written.
                channel.close();
            }
        }

        return status;
    }
}
