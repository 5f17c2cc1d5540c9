package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import java.util.ArrayList;

/**
 * NCCコマンド生成・解析 (ネイティブI/F)
 * ネイティブ処理の結果はコールバック メソッドで受け取る。失敗時は null を返す。
 */
public final class NccParserUtil {

    private String mUri;
    private byte[] mCommand;
    private NccResponse mResponse;
    private PrinterApInfo mPrinterAp;
    private ArrayList<ApInfo> mApInfoList;

    private native int jniMakeUri(int type, int mode);
    private native int jniMakeNcc(int type, int version);
    private native int jniMakeData(int type, int version, int status);
    private native int jniMakeNccApInfo(int type, int version, String ssid, String password,
            int channel, int auth, int enc, String apSsid, String apPassword, boolean apEncrypted);
    private native int jniMakeNccPrinterAp(int type, int version, String ssid, String password,
            boolean encrypted);
    private native int jniParser(int type, byte[] data);
    private native int jniParserApResult(int version, byte[] data);
    private native int jniParserPrinterApResult(int version, byte[] data);

    public String makeUri(int type, int mode) {
        mUri = null;
        return jniMakeUri(type, mode) < 0 ? null : mUri;
    }

    public byte[] makeNcc(int type, int version) {
        mCommand = null;
        return jniMakeNcc(type, version) < 0 ? null : mCommand;
    }

    public byte[] makeData(int type, int version, int status) {
        mCommand = null;
        return jniMakeData(type, version, status) < 0 ? null : mCommand;
    }

    public byte[] makeNccAPInfo(int type, int version, ApInfo apInfo, PrinterApInfo printerAp) {
        mCommand = null;
        return jniMakeNccApInfo(type, version, apInfo.ssid, apInfo.password, apInfo.channel,
                apInfo.auth, apInfo.encryption, printerAp.ssid, printerAp.password,
                printerAp.encrypted) < 0 ? null : mCommand;
    }

    public byte[] makeNccPrinterAP(int type, int version, PrinterApInfo printerAp) {
        mCommand = null;
        return jniMakeNccPrinterAp(type, version, printerAp.ssid, printerAp.password,
                printerAp.encrypted) < 0 ? null : mCommand;
    }

    public NccResponse parser(int type, byte[] data) {
        mResponse = null;
        return data == null || jniParser(type, data) < 0 ? null : mResponse;
    }

    public ApInfo[] parserAPresult(int version, byte[] data) {
        mApInfoList = new ArrayList<>();
        if (data == null || jniParserApResult(version, data) < 0) {
            return null;
        }
        return mApInfoList.toArray(new ApInfo[0]);
    }

    public PrinterApInfo parserPrinterAPResult(int version, byte[] data) {
        mPrinterAp = null;
        return data == null || jniParserPrinterApResult(version, data) < 0 ? null : mPrinterAp;
    }

    /** URI設定(ネイティブからのコールバック用) */
    @SuppressWarnings("unused")
    private void setUri(String uri) {
        mUri = uri;
    }

    /** コマンド設定(ネイティブからのコールバック用) */
    @SuppressWarnings("unused")
    private void setByte(byte[] data) {
        mCommand = data;
    }

    /** レスポンス設定(ネイティブからのコールバック用) */
    @SuppressWarnings("unused")
    private void setNccResult(int type, int status) {
        mResponse = new NccResponse();
        mResponse.type = type;
        mResponse.status = status;
    }

    /** AP情報追加(ネイティブからのコールバック用) */
    @SuppressWarnings("unused")
    private void addApInfo(String ssid, int channel, int auth, int enc, int level) {
        ApInfo info = new ApInfo();
        info.ssid = ssid;
        info.password = "";
        info.channel = channel;
        info.auth = auth;
        info.encryption = enc;
        info.signalLevel = level;
        mApInfoList.add(info);
    }

    /** プリンターAP情報設定(ネイティブからのコールバック用) */
    @SuppressWarnings("unused")
    private void setPrinterAP(String model, String location, String ssid, String serial,
            int auth, String password) {
        mPrinterAp = new PrinterApInfo();
        mPrinterAp.setValues(model, location, ssid, serial, auth, password);
    }
}
