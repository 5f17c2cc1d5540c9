/*
 * Shared helpers for CLSS command traffic: opening a channel for a connection method, writing a
 * command as UTF-8, reading until a reply matches the request, and closing a job. readResponse
 * polls the channel every 200 ms and gives up after five empty reads.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import androidx.annotation.NonNull;

import java.util.Locale;

import app.util.encoding.Charsets;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import scanner.network.NetScanConnection;
import scanner.network.ScanConnection;

/**
 * CLSSコマンド通信サポートクラス。<br>
 * ・指定された接続方法に応じたチャネルを提供<br>
 */
public final class PrinterJobHelper {

    /**
     * One builder, shared by all callers, creates the start-job and end-job commands.
     */
    public static final CLSSMakeCommand commandBuilder = new CLSSMakeCommand();

    /**
     * 応答なしで受信を繰り返す最大回数
     */
    private static final int MAX_COUNT = 5;

    /**
     * 1回の受信あたりのインターバル(ミリセカンド)
     */
    private static final long  WAIT_INTERVAL = 200;

    @NonNull
    public static ScanConnection openChannel(int method) {
        // Method 0 yields a NetScanConnection, 2 a ChmpSocket(0), and 4 a ChmpSocket(3); any other
        // value throws IllegalStateException.
        switch (method) {
            case 0:
                return new NetScanConnection();

            case 2:
                return new ChmpSocket(0);

            case 4:
                return new ChmpSocket(3);

            default:
                throw new IllegalStateException();
        }
    }

    public static void endJob(ScanConnection channel, int jobId, int serviceType) {
        // When no job ID was obtained on a NetScanConnection, a ping is sent instead of an end-job
        // command. A ChmpSocket with job ID -1 still gets an end-job, formatted as "-0000001".
        if (jobId == -1
                && channel instanceof NetScanConnection) {
            ((NetScanConnection)channel).ping();
            return;
        }

        String cmd;
        try {
            CLSSEndJobParam cLSSEndJobParam = new CLSSEndJobParam();
            String formattedJobID = String.format(Locale.ENGLISH, "%1$08d", jobId);
            cLSSEndJobParam.setJobID(formattedJobID);
            cLSSEndJobParam.setServiceType(serviceType);
            cmd = commandBuilder.getEndJob(cLSSEndJobParam);
        } catch (CLSS_Exception e) {
            e.toString();
            return;
        }

        if (cmd != null) {
            writeCommand(channel, cmd);
        }
    }

    public static String readResponse(ScanConnection channel, int cmdId, int serviceType)
            throws InterruptedException {
        String response = null;

        // 応答なしがMAX_COUNT回続いたら終了
        int count = 0;
        boolean foundResponse = false;
        do {
            // ループ中待ち時間有
            Thread.sleep(WAIT_INTERVAL);
            byte[] responseData = channel.read();
            // Only empty reads count toward MAX_COUNT. A ChmpSocket that reports a no-content
            // timeout stops the loop at once.
            if (responseData == null) {
                if (channel instanceof ChmpSocket
                        && ((ChmpSocket)channel).isTimeoutForNoContent()) {
                    break;
                }
                count++;
                continue;
            }

            response = new String(responseData, 0, responseData.length, Charsets.UTF_8);
            // 送信コマンドに対するレスポンスかどうか判定
            CLSSResponseCommon commonResData = null;
            try {
                commonResData = new CLSSResponseCommon(response);
            } catch (CLSS_Exception e) {
                e.toString();
            }

            // A reply counts only if its operation pair equals cmdId and its service type matches.
            // Non-matching replies are read past without raising count.
            if (commonResData != null
                    && cmdId == commonResData.getOperationPair()
                    && serviceType == commonResData.serviceType) {
                // 要求コマンドとレスポンスのマッチング
                foundResponse = true;
            }

        } while (!foundResponse
                && (count < MAX_COUNT));

        // Returns null when no match arrived, even if the last reply read did not match. With five
        // empty reads this takes at least 5 × 200 = 1000 ms.
        return foundResponse ? response : null;
    }

    public static boolean writeCommand(ScanConnection channel, @NonNull String cmd) {
        byte[] sendData = cmd.getBytes(Charsets.UTF_8);
        int ret = channel.write(sendData, 0, sendData.length);
        cmd.replace("><", ">\n<");

        // Success means the channel reported writing every byte; a short or failed write returns
        // false.
        return (ret == sendData.length);
    }
}
