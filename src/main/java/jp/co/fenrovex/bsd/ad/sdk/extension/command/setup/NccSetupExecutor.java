/*
 * Carries out the printer setup protocol as numbered NCC request types sent over HTTPS and built
 * and parsed by NccParserUtil. Each public operation is a fixed sequence of sendNcc calls:
 * sessions open with types 1 then 2, close with 7 then 8, and a status code is then reported with
 * type 9. mVersion decides which operations are allowed and which status codes are sent, while the
 * constructor's version fixes the URI mode once.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import androidx.annotation.Nullable;

/**
 * ネットワークセットアップコマンド
 */
public final class NccSetupExecutor extends SetupExecutor {

    public final int mode;

    public final NccParserUtil nccParser;

    /**
     * NCCコマンドモード
     */
    private static final int NCC_MODE_ALL = 0;

    /**
     * NCC通信モード
     */
    private static final int NCC_MODE_PLAIN = 1;

    /**
     * NCC通信
     * @param type NCCコマンド種別
     * @param snd 送信データ
     * @return 受信データ
     * @throws SetupException 応答が不正な場合
     */
    public byte[] sendNcc(int type, byte[] snd) throws SetupException {
        // Every exchange passes through here: a response that fails to parse, answers a different
        // type, or has a bad status becomes SetupException(-1).
        String addr = nccParser.makeUri(type, mode);
        byte[] response = sendHttps(addr, snd);
        NccResponse r = nccParser.parser(type, response);
        if (r == null || r.type != type) {
            throw new SetupException(-1);
        }

        // エラー判断
        if (type != 0) {
            if (r.status != 0) {
                throw new SetupException(-1);
            }
        } else {
            if (r.status < 256) {
                throw new SetupException(-1);
            }
        }
        return response;
    }

    public void sendFinishNcc() throws SetupException {
        sendNcc(7, nccParser.makeNcc(7, mVersion));
        sendNcc(8, nccParser.makeNcc(8, mVersion));
    }

    public PrinterApInfo fetchPrinterAp() throws SetupException {
        byte[] snd = nccParser.makeNcc(5, mVersion);
        byte[] rcv = sendNcc(5, snd);
        return nccParser.parserPrinterAPResult(mVersion, rcv);
    }

    public void sendSetupStatus(int ctrl) throws SetupException {
        byte[] snd = nccParser.makeData(9, mVersion, ctrl);
        sendNcc(9, snd);
    }

    public void startSession() throws SetupException {
        try {
            sendNcc(1, nccParser.makeNcc(1, mVersion));
            sendNcc(2, nccParser.makeNcc(2, mVersion));
        } catch (SetupException ex) {
            // A -1 from either session request is turned into -3; other codes pass through
            // unchanged.
            int ec = ex.errorCode == -1
                    ? -3
                    : ex.errorCode;
            throw new SetupException(ec);
        }
    }

    /**
     * ネットワークセットアップコマンドコンストラクタ
     * 
     * @param version
     *            セットアップコマンドバージョン (256 以上)
     */
    public NccSetupExecutor(int version) {
        super(version);
        // Versions 272 and up use mode 1, 256 to 271 use mode 0, and anything lower is rejected;
        // e.g. 300 selects mode 1.
        if (272 <= version) {
            mode = NCC_MODE_PLAIN;
        } else if (256 <= version) {
            mode = NCC_MODE_ALL;
        } else {
            throw new IllegalArgumentException("invalid parameter");
        }
        nccParser = new NccParserUtil();
    }

    @Override
    public void cancel(boolean connectionError) throws SetupException {
        if (connectionError) {
            // After a connection error only status 0 is sent, without the closing types 7 and 8.
            sendSetupStatus(0);
        } else {
            sendFinishNcc();
            sendSetupStatus(4);
        }
    }

    @Override
    @Nullable
    public byte[] fetchSerialId() {
        return null;
    }

    @Override
    public PrinterApInfo executeDirectSetup(boolean sessionEstablished) throws SetupException {
        PrinterApInfo printerApInfo;
        // Direct setup needs version 272 or later; lower versions get -4.
        if(mVersion < 272){
            throw new SetupException(-4);
        }
        if (!sessionEstablished) {
            startSession();
        }
        printerApInfo = fetchPrinterAp();

        sendFinishNcc();

        // バージョンに応じて接続完了ステータスを切り替える
        int setupStatus;
        // Versions from 512 report completion status 3, earlier ones status 2; e.g. 300 sends 2.
        if(512 <= mVersion){
            setupStatus = 3;
        }else{
            setupStatus = 2;
        }
        sendSetupStatus(setupStatus);
        return printerApInfo;
    }

    @Override
    public ApInfo[] fetchApInfoList() throws SetupException {
        startSession();
        // 通信
        byte[] snd = nccParser.makeNcc(3, mVersion);
        sendNcc(3, snd);
        snd = nccParser.makeNcc(4, mVersion);
        byte[] rcv = sendNcc(4, snd);
        return nccParser.parserAPresult(4, rcv);
    }

    @Override
    public PrinterApInfo fetchPrinterApInfo() throws SetupException {
        // From version 512 this query is refused with -4, while executeDirectSetup still runs for
        // those versions.
        if(512 <= mVersion){
            throw new SetupException(-4);
        }
        startSession();
        return fetchPrinterAp();
    }

    @Override
    public void sendApInfo(ApInfo apInfo) throws SetupException {
        PrinterApInfo printerApInfo;
        // Exactly version 256 does not query the printer with type 5; it builds a fixed record
        // whose auth of 2 lacks bit 0x40, so encrypted is false.
        if (256 == mVersion) {
            printerApInfo = new PrinterApInfo();
            printerApInfo.setValues("wireless0", "", "", "",
                                    2, "");
        } else {
            printerApInfo = fetchPrinterAp();
        }
        byte[] snd = nccParser.makeNccAPInfo(6, mVersion, apInfo, printerApInfo);
        sendNcc(6, snd);

        sendFinishNcc();

        // 接続成功ステータス送信を行う
        sendSetupStatus(1);
    }

    @Override
    public void sendPrinterApInfo(PrinterApInfo keyInfo) throws SetupException {
        // A null keyInfo skips the type 6 request but still closes the session and sends status 4.
        if(keyInfo != null){
            // プリンターAP情報をプリンターに送信
            byte[] snd = nccParser.makeNccPrinterAP(6, mVersion, keyInfo);
            sendNcc(6, snd);
        }
        sendFinishNcc();

        // セットアップ終了ステータス(0x04)の送信
        sendSetupStatus(4);
    }
}
