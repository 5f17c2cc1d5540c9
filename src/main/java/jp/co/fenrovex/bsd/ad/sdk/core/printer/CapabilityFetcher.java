/*
 * Fetches capability data (targets 1, 2 and 4) or configuration data (targets 8 and 16) from a
 * printer. It uses one of three ScanConnection types, chosen by the kind and protocol given to the
 * constructor. open must run first: it builds the socket and retries it for up to 6 seconds,
 * setting the opened flag that fetchCapability requires. fetchCapability sends the CLSS command
 * for one target and reads replies for up to 3 seconds until one matches, then stores that reply's
 * text in the matching public field. close closes the socket and clears the flag.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.printer;

import android.content.Context;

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
import scanner.network.ContextSocket;
import scanner.network.NetScanConnection;
import scanner.network.ScanConnection;

// Capability(種別1, 2, 4)およびConfiguration(種別8, 16)を取得するクラス
// 戻り値: 0=成功, -1=接続失敗, -2=内部エラー, -3=応答なし, -4=種別不一致
public final class CapabilityFetcher {

    // Socket Open管理フラグ
    public boolean opened;

    /** プリンタソケット **/
    @Nullable
    public ScanConnection socket;

    /** ネットワーク種別（有線 or ChMP） */
    public final int protocol;

    /** Capability情報（種別：1） */
    @Nullable
    public String capabilityType1;

    /** Capability情報（種別：2） */
    @Nullable
    public String capabilityType2;

    /** Capability情報（種別：4） */
    @Nullable
    public String capabilityType4;

    /** Configuration情報（種別：8） */
    @Nullable
    public String configuration8;

    /**
     * 区別
     *  ・0: protocolに応じたソケット
     *  ・1: Contextを使用するソケット
     */
    public final int kind;

    /**
     * Configuration for Type 16
     */
    @Nullable
    public String configuration16;

    // コンストラクタ
    // kindは 0 または 1
    // kindが 0 の場合、protocolsは 0 または 2（2:ChMP）
    public CapabilityFetcher(int kind, int protocols) {
        // kind 1 accepts any protocols value without a check. The value is stored, but open
        // ignores it for kind 1 because that kind always builds a ContextSocket.
        if(kind == 0) {
            if(protocols != 2 &&
                    protocols != 0) {
                throw new IllegalArgumentException();
            }
        } else if(kind == 1) {

        } else {
            throw new IllegalArgumentException();
        }

        this.kind = kind;
        this.protocol = protocols;
    }

    // close処理
    // Socketのクローズを行うのみ
    public final void close() {
        // opened is cleared only when a socket exists. The socket field itself is kept, and a
        // later open replaces it with a newly built one.
        ScanConnection socket = this.socket;
        if (socket != null) {
            socket.close();
            opened = false;
        }
    }

    // Capability取得処理
    // 事前に open処理を実施し、Socketの生成が完了していること
    public final int fetchCapability(int target) {
        // Targets are the single values 1, 2, 4, 8 or 16, one per call. Any other value throws
        // IllegalArgumentException, because only CLSS_Exception is caught. A stored field changes
        // only when the matching reply arrives, so a failure leaves earlier results untouched.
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
                case 1:
                    getCapabilityCmd = cmd.getGetCapability(0);
                    break;

                case 2:
                    getCapabilityCmd = cmd.getGetCapability(1);
                    break;

                case 4:
                    getCapabilityCmd = cmd.getGetCapability(10);
                    break;

                case 8:
                    getCapabilityCmd = cmd.getGetConfigration(0);
                    break;

                case 16:
                    getCapabilityCmd = cmd.getGetConfigration(1);
                    break;

                default:
                    throw new IllegalArgumentException("invalid target bit was specified.");
            }
            // A null command turns into an empty string, so no write happens, but the read loop
            // below still waits for a matching reply.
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
            // A partial write returns -2 without reading.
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
        // ret starts at -3 (no response), and each parsed reply overwrites it, so a timeout
        // returns the last reply's verdict. Example: target 8 with a reply of operation 4 and
        // service type 1 maps to 16, giving -4; reading continues, and if 3 seconds pass with no
        // match, the caller sees -4. A null read or an UnsupportedEncodingException leaves ret
        // unchanged, while a parse error sets -2.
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
                            if (serviceType == 0) {
                                rspTarget = 1;
                            }
                            else if (serviceType == 1) {
                                rspTarget = 2;
                            }
                            else if (serviceType == 10) {
                                rspTarget = 4;
                            }
                        } else if (opId == 3 || opId == 4) {
                            if (serviceType == 0) {
                                rspTarget = 8;
                            }
                            else if (serviceType == 1) {
                                rspTarget = 16;
                            }
                        }

                        if (!(rspTarget != 0)) {
                            ret = -2; // Illegal responseXML.
                        } else {
                            if (target == rspTarget) {
                                ret = 0;
                            }
                            else {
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
            case 1:
                capabilityType1 = rspBuf.toString();
                break;
            case 2:
                capabilityType2 = rspBuf.toString();
                break;
            case 4:
                capabilityType4 = rspBuf.toString();
                break;
            case 8:
                configuration8 = rspBuf.toString();
                break;
            case 16:
                configuration16 = rspBuf.toString();
                break;
            default:
                throw new IllegalArgumentException("unsupported type of capability!");
        }

        return ret;
    }

    // Socketを生成しOpen処理を行う
    // ソケットの種類はコンストラクタで指定したkindとprotocolで決まる
    public final int open(@Nullable Context context, @NonNull String address) {
        if (opened) {
            // already opened.
            return 0;
        }

        // オブジェクトの生成
        if (kind == 1) {
            // kind 1 takes priority over protocol. Otherwise protocol 2 selects ChmpSocket(0) and
            // protocol 0 selects NetScanConnection. context is used only for kind 1, and this
            // method does not check it for null.
            socket = new ContextSocket(context);
        } else if(protocol == 2) {
            socket = new ChmpSocket(0);
        } else {
            socket = new NetScanConnection();
        }

        // open is retried every 200 ms until it returns 0. After 6 seconds the method returns -1,
        // leaving the new socket in the field and opened still false.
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
