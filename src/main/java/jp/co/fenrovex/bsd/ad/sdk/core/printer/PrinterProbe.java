/*
 * Probes one printer over the network and reports a result code from probe, plus a device state in
 * the status field. In mode 2 it checks a ChmpSocket channel, then opens a second ChmpSocket to
 * use as the connection. In mode 0 it first maps some known model names straight to a state;
 * otherwise it sends a UDP query to port 8611 and connects to port 8612 only when the reply lists
 * that port. Both paths then send a CLSS mode shift request and, after a matching reply, send
 * GETSTATUS through sendAndWaitOk. sendAndWaitOk turns BUSY retries and error replies into
 * RequestException messages, which probe maps to codes.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.printer;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Objects;

import app.search.BjnpUtil;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import app.error.RequestException;
import scanner.ScanCommand;
import scanner.ScanResponse;
import scanner.network.NetScanConnection;
import scanner.network.ScanConnection;
import app.net.NetUtils;

@SuppressWarnings("javadoc")
public final class PrinterProbe {

    /**
     * Holds 0 or 2 only; 2 selects the ChmpSocket path and 0 the model list and UDP path.
     */
    public final int mode;
    @NonNull

    public final String address;
    @NonNull
    public final String modelName;

    /**
     * プリンタのプローブ
     *
     * @param mode 動作種別 (0 または 2)
     * @param address アドレス
     * @param modelName モデル名
     */
    public PrinterProbe(int mode, @NonNull String address, @NonNull String modelName) {
        // Any other mode fails here with IllegalArgumentException, so probe only has to handle
        // these two values.
        switch (mode) {
            case 0:
            case 2:
                break;
            default:
                throw new IllegalArgumentException();
        }
        this.mode = mode;
        this.address = address;
        this.modelName = modelName;
    }

    /**
     * プリンタの状態を取得する
     *
     * @return 結果コード <ul> <li>0: 成功 <li>-1: 接続エラー <li>-2: 取得失敗 <li>-4: ビジー
     *         <li>-5: 応答不正 </ul>
     */
    public final int probe() {
        ScanConnection conn;

        if (this.mode == 2) {
            ChmpSocket chmpSocket = new ChmpSocket(2);
            if (chmpSocket.open(this.address) != 0) {
                this.status = -1;
                return -1;
            }
            // Only whether data arrives matters, since the bytes are not examined; an empty read
            // ends the probe as success with status 0.
            byte[] recv = chmpSocket.read();
            chmpSocket.close();
            if (recv == null) {
                this.status = 0;
                return 0;
            }
            // A second socket with a different argument is opened and kept as the connection for
            // the mode shift and status commands below.
            chmpSocket = new ChmpSocket(1);
            if (chmpSocket.open(this.address) != 0) {
                this.status = -1;
                return -1;
            }
            conn = chmpSocket;
        } else {
            final String[] GETSTATUS_EXEC_MODEL_NAME_LIST_1 = {
                    "MX870 series", "MX880 series",};
            final String[] GETSTATUS_EXEC_MODEL_NAME_LIST_2 = {
                "MX340 series", "MX350 series", "MX870 series",
                "MX410 series", "MX420 series", "MX880 series",
            };
            final String[] GETSTATUS_EXEC_MODEL_NAME_LIST_3 = {
                "MP560 series", "MP640 series", "MP990 series",
                "MX340 series", "MX350 series", "MX870 series",
                "MP495 series", "MG5200 series", "MG6100 series", "MG8100 series",
                "MX410 series", "MX420 series", "MX880 series",
                "MG3100 series", "MG4100 series", "MG5300 series",
                "MG6200 series", "MG8200 series",
            };

            // The lists overlap, so they are checked from list 1 to list 3 and stop at the first
            // hit: "MX870 series" is in all three and gets 3, "MX340 series" is in lists 2 and 3
            // and gets 2, and "MP560 series" gets 1.
            int getStatusExecModelFlag = 0;
            if (this.modelName != null) {
                for (String getstatusExecModelName : GETSTATUS_EXEC_MODEL_NAME_LIST_1) {
                    if (getstatusExecModelName.equals(this.modelName)) {
                        getStatusExecModelFlag = 3;
                        break;
                    }
                }
                if (getStatusExecModelFlag == 0) {
                    for (String getstatusExecModelName : GETSTATUS_EXEC_MODEL_NAME_LIST_2) {
                        if (getstatusExecModelName.equals(this.modelName)) {
                            getStatusExecModelFlag = 2;
                            break;
                        }
                    }
                }
                if (getStatusExecModelFlag == 0) {
                    for (String getstatusExecModelName : GETSTATUS_EXEC_MODEL_NAME_LIST_3) {
                        if (getstatusExecModelName.equals(this.modelName)) {
                            getStatusExecModelFlag = 1;
                            break;
                        }
                    }
                }
            }

            if (getStatusExecModelFlag != 0) {
                // リストに一致したモデルは判定値を状態とする
                this.status = getStatusExecModelFlag;
                // Listed models report their state this way without any network traffic.
                return 0;
            }

            // BJNP packets probe
            ArrayList<Integer> normalPortsList = new ArrayList<Integer>();
            int result = -2;
            if (address != null) {
                DatagramSocket socket = null;
                try {
                    byte[] buffer = new byte[4096];
                    socket = new DatagramSocket();
                    // Each receive blocks for at most one second, so the five attempts below bound
                    // the wait to about five seconds plus the pauses.
                    socket.setSoTimeout(1000);// msec
                    // Only the first 16 bytes of the query packet are sent, to UDP port 8611 at
                    // the printer address.
                    DatagramPacket packet = new DatagramPacket(BjnpUtil.QUERY_PACKET,
                            16, InetAddress.getByName(address), 8611);
                    DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
                    // send packet
                    socket.send(packet);
                    Thread.sleep(100);
                    // receive response
                    for (int i = 0; i < 5; ++i) {
                        try {
                            // A timeout raises an IOException, caught below, which pauses and
                            // retries; any packet actually received ends the loop, whether or not
                            // it is valid.
                            socket.receive(receivePacket);
                            // packets to byte
                            byte[] received = receivePacket.getData();
                            // packet contents the H105_ERROR_HEADER?
                            byte[] h105error = NetUtils.findPattern(BjnpUtil.ERROR_HEADER, received,
                                    8);
                            // result stays -2 in this case, so probe returns -2.
                            if (h105error == null) {
                                // ヘッダが見つからなければ取得失敗
                                break;
                            }
                            // 0xc-0xf: 後続の接続情報のバイト数 (1件8バイト)
                            int conn_num = ((h105error[12] & 0x000000ff) * 0x1000000)
                                    + ((h105error[13] & 0x000000ff) * 0x10000)
                                    + ((h105error[14] & 0x000000ff) * 0x100)
                                    + (h105error[15] & 0x000000ff);
                            // Only counts from 8 to 32, meaning 1 to 4 entries, are accepted;
                            // anything else leaves result at -2.
                            if ((conn_num < 8) || (conn_num > 32)) {
                                break;
                            }
                            // 接続中で、今回と関係ある可能性のある箇所を探す
                            NetUtils.logBytes(h105error);
                            // At most four entries are read, and the count limits them further;
                            // for example, a count of 16 stops before cnt 2.
                            for (int cnt = 0; cnt < 4; cnt++) {
                                if (((cnt + 1) * 8) > conn_num) {
                                    break;
                                }
                                // The first two bytes of an entry hold the port as decimal digits,
                                // two per byte: 0x86 then 0x12 give (8*10+6)*100 + (1*10+2) =
                                // 8612.
                                int pid = ((h105error[16 + cnt * 8] & 0xff) / 16 * 10
                                        + (h105error[16 + cnt * 8] & 0x0f)) * 100;
                                pid += ((h105error[16 + 1 + cnt * 8] & 0xff) / 16 * 10
                                        + (h105error[16 + 1 + cnt * 8] & 0x0f));

                                // The port is kept only when at least one of the entry's remaining
                                // six bytes equals 2.
                                if (((h105error[16 + 2 + cnt * 8] & 0xff) == 2)
                                        || ((h105error[16 + 3 + cnt * 8] & 0xff) == 2)
                                        || ((h105error[16 + 4 + cnt * 8] & 0xff) == 2)
                                        || ((h105error[16 + 5 + cnt * 8] & 0xff) == 2)
                                        || ((h105error[16 + 6 + cnt * 8] & 0xff) == 2)
                                        || ((h105error[16 + 7 + cnt * 8] & 0xff) == 2)) {
                                    normalPortsList.add(pid);
                                }
                            }
                            // Set only after a reply passes the header and count checks; its
                            // entries may still yield no ports.
                            result = 0;
                            break;
                        } catch (IOException e) {
                            NetUtils.pauseShort();
                        }
                    }
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and result stays -2.
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    e.toString();
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
            // A failed query sets status to -1 but returns -2, not the connection error code.
            if (result != 0) {
                this.status = -1;
                return -2;
            }

            // Without port 8612 among the kept ports, no connection is attempted and the probe
            // reports success with status 0.
            if (!normalPortsList.contains(8612)) {
                this.status = 0;
                return 0;
            }

            // ユニキャストポートに接続を試みる
            NetScanConnection netConn = new NetScanConnection(0);
            conn = netConn;
            // A failed connect returns -1 before any command is sent.
            if (netConn.connect(8612, this.address) != 0) {
                this.status = -1;
                return -1;
            }
        }
        ScanCommand command = new ScanCommand();
        // モードシフトを実行要求する
        int cmdResult = -2;//未指定

        CLSSModeShiftParam param;
        String cmdStr = null;
        byte[] sendCmd = null;
        boolean success = true;
        try {
            // Mode shift parameters are service type 2, IJ mode "1" and a single-space job ID; a
            // CLSS_Exception while building the command string skips sending and leaves the code
            // at -2.
            param = new CLSSModeShiftParam();
            param.setServiceType(2);
            param.setIjMode("1");
            param.setJobID(" ");
            CLSSMakeCommand cmd = new CLSSMakeCommand();
            cmdStr = cmd.getModeShift(param);
        } catch (CLSS_Exception e) {
            e.toString();
            success = false;
        }

        if (success) {
            // A null byte array from the conversion also skips sending.
            sendCmd = NetUtils.toBytes(cmdStr);
            success = (sendCmd != null);
        }
        if (success) {
            // A negative write count counts as failure and leaves the code at -2.
            int rc = conn.write(sendCmd, 0, sendCmd.length);
            if (rc < 0) {
                success = false;
            }
        }
        // 要求受信
        if (success) {
            NetUtils.pauseShort();
            byte[] data = conn.read();
            if (data != null) {
                // Once a reply is read, any reply that fails to parse or does not match becomes
                // -5; no reply at all stays -2.
                cmdResult = -5;
                try {
                    CLSSResponseInfo answer;
                    answer = new CLSSResponseCommon(new String(data, 0, data.length, "UTF-8"));
                    Integer.toString(answer.operationID);
                    // Success needs all four fields: operation ID 22 with response 1, and IJ
                    // operation ID 2 with IJ response 1.
                    if ((answer.operationID == 22)
                            && (answer.response == 1
                            && answer.ijoperationID == 2
                            && answer.ijresponse == 1)) {
                        /* OK */
                        cmdResult = 0;
                    }
                } catch (CLSS_Exception | UnsupportedEncodingException e) {
                }
            }
        }
        // モードシフト成功時はステータス要求
        if (cmdResult == 0) {
            try {
                sendAndWaitOk(conn, command, ScanCommand.Type.GETSTATUS);
                cmdResult = 0;
            } catch (RequestException e2) {
                // "busy" comes from a BUSY reply whose reason is neither PC_SCANNING nor RETRY;
                // every other failure, including retries running out, maps to -2.
                if ("busy".equals(e2.getMessage())) {
                    cmdResult = -4;
                } else {
                    cmdResult = -2;
                }
            }
        }

        if (cmdResult == 0) {
            // 要求に対しOKを受けたときに限りステータス解析
            if ((command.deviceStatus & 8) == 8) {
                this.status = 3;
            } else if ((command.deviceStatus & 2) == 2) {
                this.status = 2;
            } else if ((command.deviceStatus & 1) == 1) {
                this.status = 1;
            } else {
                this.status = 0;
            }
        } else {
            // Every failed code, whether -2, -4 or -5, leaves status at -1.
            this.status = -1;
        }
        // Closed on every path that reached the command stage, for both ChmpSocket and
        // NetScanConnection.
        conn.close();
        return cmdResult;
    }

    /**
     * Device state from the last probe: 0 to 3 after success, and -1 before any probe or after a
     * failure.
     */
    public int status = -1;

    /**
     * コマンドを送って成功するまで試行する
     *
     * @param conn セットアップ済のコネクション
     * @param command セットアップ済のコマンド
     * @param cmdType コマンド種別
     * @throws RequestException 実行に失敗又は未対応のプリンタである
     */
    public static void sendAndWaitOk(ScanConnection conn, ScanCommand command, ScanCommand.Type cmdType)
                    throws RequestException {
        // Counts BUSY replies whose reason is PC_SCANNING or RETRY; it is never reset, so the
        // limit applies to the whole call.
        int busyCount = 0;
        ScanResponse.Result result;
        // コマンドエンコード
        byte[] sendCmd = command.encode(cmdType);
        if (sendCmd == null) {
            throw new RequestException("network");
        }
        while (true) {
            // 送信
            int count = conn.write(sendCmd, 0, sendCmd.length);
            if (count >= 0) {
                // 接続完了待ち
                NetUtils.pauseShort();

                // 応答受信
                byte[] response = conn.read();
                // A missing reply after the pause counts as a network failure, as do a negative
                // write count and a null encoding.
                if (response == null) {
                    throw new RequestException("network");
                } else {
                    result = command.decode(cmdType, response, response.length);
                }

                // 結果判定
                if (result == ScanResponse.Result.OK) {
                    break;
                } else if (cmdType == ScanCommand.Type.GETERROR) {
                    throw new RequestException("fatal");
                } else if (result == ScanResponse.Result.ERROR) {
                    throw new RequestException("fatal");
                } else if (result == ScanResponse.Result.NG) {
                    // GETERROR実行→常にERROR
                    sendAndWaitOk(conn, command, ScanCommand.Type.GETERROR);
                    throw new RequestException(command.getErrorText());
                } else if (result != ScanResponse.Result.BUSY) {
                    // 未知の結果
                    Objects.toString(result);
                    throw new RequestException("fatal");
                }
                // BUSYの理由を事前調査
                ScanResponse.Reason reason = command.reason;
                // Only these two reasons are retried, 500 ms apart: the first and second such BUSY
                // replies wait and resend, and the third throws "network", so at most three sends
                // are made.
                if (reason == ScanResponse.Reason.PC_SCANNING
                                || reason == ScanResponse.Reason.RETRY) {
                    // 一定時間、かつ一定回数待って失敗するまで実行継続
                    Objects.toString(reason);
                    busyCount++;
                    if (busyCount < 3) {
                        NetUtils.sleep(500);
                    } else {
                        throw new RequestException("network");
                    }
                } else {
                    // 別の理由による待ち合わせ
                    Objects.toString(reason);
                    // Other BUSY reasons fail at once with "busy", which probe maps to -4.
                    throw new RequestException("busy");
                }
            } else {
                throw new RequestException("network");
            }
        }
    }
}
