/*
 * Fetches printer capability data of type 2 or 4, or configuration of type 16, over a ChmpSocket
 * using the CLSS command and response classes. openSocket must succeed first, because it sets the
 * socket and the opened flag that getCapability checks before doing anything. getCapability builds
 * the command for the target and writes it. It then reads replies for up to 3 seconds until one
 * classifies as the same target, and stores that reply text in the matching public field.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.printer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;

import app.net.NetUtils;
import app.net.Throttle;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import scanner.network.ScanConnection;

// Capability(種別2, 4)およびConfiguration(種別16)を取得するクラス
// 戻り値: 0=成功, -1=接続失敗, -2=内部エラー, -3=応答なし, -4=種別不一致
public final class CapabilityClient {

    // Socket Open管理フラグ
    public boolean opened;

    /** プリンタソケット **/
    @Nullable
    public ScanConnection socket;

    /** Capability情報（種別：2） */
    @Nullable
    public String capabilityType2;

    /** Capability情報（種別：4） */
    @Nullable
    public String capabilityType4;

    /**
     * Configuration for Type 16
     */
    @Nullable
    public String configuration16;

    /**
     * Target must be 2, 4 or 16. Any other value throws IllegalArgumentException out of the
     * method, because only CLSS_Exception is caught below. A stored field changes only on success,
     * so a failed call leaves the earlier value in place.
     */
    public final int getCapability(int target) {
        if (!opened || socket == null) {
            throw new IllegalStateException("should open socket!");
        }

        int ret = -2;
        StringBuffer cmdBuf = new StringBuffer();
        StringBuffer rspBuf = new StringBuffer();

        // Capabilityコマンドの作成
        try {
            CLSSMakeCommand cmd = new CLSSMakeCommand();
            String getCapabilityCmd = null;

            switch (target) {
                case 2:
                    getCapabilityCmd = cmd.getGetCapability(1);
                    break;

                case 4:
                    getCapabilityCmd = cmd.getGetCapability(10);
                    break;

                case 16:
                    getCapabilityCmd = cmd.getGetConfigration(1);
                    break;

                default:
                    throw new IllegalArgumentException("invalid target bit was specified.");
            }
            // A null command becomes an empty string, so nothing is written below, but the receive
            // loop still runs and waits for a matching reply.
            cmdBuf.append(getCapabilityCmd == null ? "" : getCapabilityCmd);

            ret = 0;
        }
        catch (CLSS_Exception e) {
            e.toString();
            ret = -2;
        }

        if (ret != 0) {
            return ret;
        }

        // Capabilityコマンドの送信
        String cmdStr = cmdBuf.toString();
        if (!cmdStr.equals("")) {
            byte[] byteCmdStr = NetUtils.toBytes(cmdStr);
            int sendBytes = socket.write(byteCmdStr, 0, byteCmdStr.length);
            if (sendBytes < byteCmdStr.length) {
                ret = -2;
            }
        }

        if (ret != 0) {
            return ret;
        }


        // レスポンス受信（Capability取得完了まで）
        // タイムアウト時は最後の受信結果（未受信なら応答なし）を返す
        Throttle timeoutControl = new Throttle(3000);
        // ret starts at -3, so a timeout with no data returns "no response". After that, each
        // parsed reply overwrites ret, so a timeout returns the verdict of the last reply seen.
        // Example: asking for target 4 and getting only a reply with operation 2 and service type
        // 1 classifies it as target 2; that sets -4 and reading continues, and if 3 seconds pass
        // with nothing better, -4 is returned. The deadline is checked only at the top of each
        // pass.
        ret = -3;
        while (true) {
            if (timeoutControl.isExpired()) {
                break;
            }

            byte[] receivedResponse = socket.read();

            if (receivedResponse == null) {
                // 受信データがない場合は再度Read処理を行う
                continue;
            } else {
                try {
                    String messageBody = new String(receivedResponse, 0, receivedResponse.length, "UTF-8");

                    try {
                        CLSSResponseInfo rspCommon = new CLSSResponseCommon(messageBody);
                        int opId = rspCommon.operationID;
                        int serviceType = rspCommon.serviceType;
                        int rspTarget = 0;

                        // 応答の種別を判定
                        if (opId == 1 || opId == 2) {
                            if (serviceType == 1) {
                                rspTarget = 2;
                            } else if (serviceType == 10) {
                                rspTarget = 4;
                            }
                        } else if ((opId == 3 || opId == 4)
                                && serviceType == 1) {
                            rspTarget = 16;
                        }

                        if (!(rspTarget != 0)) {
                            ret = -2; // Illegal responseXML.
                        } else {
                            if (target == rspTarget) {
                                ret = 0;
                            } else {
                                ret = -4;
                            }
                        }
                    } catch (CLSS_Exception e) {
                        e.toString();
                        ret = -2; // Parse error
                    }

                    // 成功以外は読み飛ばし、再度受信を実施
                    if (ret != 0) {
                        continue;
                    }

                    // 成功した場合、Capability情報を変数に格納
                    rspBuf.append(messageBody);
                    break;
                } catch (UnsupportedEncodingException e) {
                    e.toString();
                    continue; // 文字コードが想定外の場合は再度受信
                }
            }
        }

        if (ret != 0) {
            return ret;
        }

        switch (target) {
            case 2:
                capabilityType2 = rspBuf.toString();
                break;
            case 4:
                capabilityType4 = rspBuf.toString();
                break;
            case 16:
                configuration16 = rspBuf.toString();
                break;
            default:
                throw new IllegalArgumentException("unsupported type of capability!");
        }

        return ret;
    }

    /**
     * Returns 0 at once if already open. Otherwise it assigns a new ChmpSocket(0) and calls open
     * every 200 ms until a call returns 0, giving up with -1 after 6 seconds. On failure the
     * socket field stays set but opened stays false, so getCapability still throws.
     */
    public final int openSocket(@NonNull String address) {
        if (opened) {
            // already opened.
            return 0;
        }

        socket = new ChmpSocket(0);

        final int openTimeOut = 6000; // 6sec
        final int openLoopInterval = 200;
        int ret;
        Throttle throttle = new Throttle(openTimeOut);

        // タイムアウトまでOpen処理を再試行する
        for(;;) {
            if(throttle.isExpired()) {
                return -1;
            }

            ret = socket.open(address);
            if (ret == 0) {
                break;                  //openに成功
            }

            NetUtils.sleep(openLoopInterval);
        }

        opened = true;
        return 0;
    }
}
