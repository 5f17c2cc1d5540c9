/*
 * Holds one printer's description (identifiers, connection and protocol codes, capability and
 * setting XML, scan type) together with a data and parameter byte buffer pair, and drives a native
 * library that encodes or decodes them. Callers first fill the object with setEncodeParms, which
 * copies a PrinterDevice and stamps the current time, or with setDencodeParms, which stores
 * received data and parameter bytes; both also record the package name and characteristic id and a
 * fresh random UUID. excecuteEncode or excecuteDecode then calls the native routine on this object
 * and turns a negative result or a missing library into CLSS_Exception. Numeric printer fields are
 * kept alongside decimal string copies, and the private helpers either set these fields or run a
 * javax.crypto cipher over a buffer. equals compares the printer fields, with null and empty
 * strings treated as equal.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * プリンタ情報の暗号化/復号化を担当するクラス<br>
 * <p>暗号化・復号化の処理本体はネイティブライブラリで行います。<br>
 */
public class DeliveryPrinterInfo {

    /**
     * Prefix for the link-failure message; the execute methods append the return code to it.
     */
    private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    // 取得したデータを保持するメンバ
    /**
     * プリンタ情報生成時のタイムスタンプ
     */
    public long mTimeStamp = 0;
    /**
     * プリンタのMACアドレス
     */
    public String mMacAddress = null;
    /**
     * プリンタのデバイスID
     */
    public String mDeviceId = null;
    /**
     * プリンタがSoftAP設定済みか否かを表す数値<br>
     * -1:不明<br>
     */
    public int mIsSettingByApmode = -1;
    /**
     * プリンタに割り当てられた接続タイプのInt値<br>
     */
    public int mConnectionType = -1;
    /**
     * プリンタのニックネーム
     */
    public String mNickname = null;
    /**
     * プリンタ検索のプロトコルを表す数値<br>
     */
    public int mProtocolSearching = -1;
    /**
     * ステータス取得のプロトコルを表す数値<br>
     */
    public int mProtocolGettingstatus = -1;
    /**
     * 印刷のプロトコルを表す数値<br>
     */
    public int mProtocolPrinting = -1;
    /**
     * スキャンのプロトコルを表す数値<br>
     */
    public int mProtocolScanning = -1;
    /**
     * プリンタの印刷機能情報を表すXML
     */
    public String mXmlCapPrint = null;
    /**
     * プリンタの印刷設定情報を表すXML
     */
    public String mXmlConfPrint = null;
    /**
     * プリンタのデバイス機能情報を表すXML
     */
    public String mXmlCapDevice = null;
    /**
     * プリンタのデバイス設定情報を表すXML
     */
    public String mXmlConfDevice = null;
    /**
     * プリンタが持っているスキャンの種類を表すint値<br>
     */
    public int mScanType = -1;

    /**
     * 暗号化・復号化したデータをセットするメンバ<br>
     * <p>
     * データが無い場合、nullをセットします。<br>
     */
    public byte[] mData;
    /**
     * mDataのデータ長<br>
     * <p>
     * データが無い場合、0をセットします。<br>
     */
    public int mDataLength;
    /**
     * 暗号化・復号化時に利用するパラメータをセットするメンバ<br>
     * <p>
     * パラメータが無い場合、nullをセットします。<br>
     */
    public byte[] mParms;
    /**
     * mParmsのデータ長<br>
     * <p>
     * パラメータが無い場合、0をセットします。<br>
     */
    public int mParmsLength;

    // String⇔Numerical convert 用
    /**
     * timeStampを文字列として保有するメンバ
     */
    private String mStrTimeStamp = null;
    /**
     * isSettingByApmodeを文字列として保有するメンバ
     */
    private String mStrIsSettingByApmode = null;
    /**
     * connectionTypeを文字列として保有するメンバ
     */
    private String mStrConnectionType = null;
    /**
     * protocolSearchingを文字列として保有するメンバ
     */
    private String mStrProtocolSearching = null;
    /**
     * protocolGettingstatusを文字列として保有するメンバ
     */
    private String mStrProtocolGettingstatus = null;
    /**
     * protocolPrintingを文字列として保有するメンバ
     */
    private String mStrProtocolPrinting = null;
    /**
     * protocolScanningを文字列として保有するメンバ
     */
    private String mStrProtocolScanning = null;
    /**
     * scanTypeを文字列として保有するメンバ
     */
    private String mStrScanType = null;

    // encode,decode時に使用するパラメータ群
    /**
     * encode or decodeに利用するアプリのパッケージ名
     */
    public String mCpisPackageName = null;
    /**
     * encode or decodeに利用するcharacteristicId
     */
    public String mCharacteristicId = null;
    /**
     * パラメータセット時に生成するランダムなUUID
     */
    public String mUuid = null;

    /**
     * Implemented in the native library; excecuteDecode treats any negative return as failure.
     */
    public native int WrapperDencodePrinterInfo();

    /**
     * Implemented in the native library; excecuteEncode treats any negative return as failure.
     */
    public native int WrapperEncodePrinterInfo();

    /**
     * プリンタ情報を各メンバにセットし、数値項目の文字列表現も更新します。
     */
    private void set(long i_TimeStamp, String i_MacAddress, String i_DeviceId, int i_IsSettingByApmode,
                     int i_ConnectionType, String i_Nickname, int i_ProtocolSearching, int i_ProtocolGettingstatus,
                     int i_ProtocolPrinting, int i_ProtocolScanning, String i_XmlCapPrint, String i_XmlConfPrint,
                     String i_XmlCapDevice, String i_XmlConfDevice, int i_ScanType) {
        // 各メンバにプリンタ情報をセットする
        mTimeStamp = i_TimeStamp;
        this.mMacAddress = i_MacAddress;
        this.mDeviceId = i_DeviceId;
        this.mIsSettingByApmode = i_IsSettingByApmode;
        this.mConnectionType = i_ConnectionType;
        this.mNickname = i_Nickname;
        this.mProtocolSearching = i_ProtocolSearching;
        this.mProtocolGettingstatus = i_ProtocolGettingstatus;
        this.mProtocolPrinting = i_ProtocolPrinting;
        this.mProtocolScanning = i_ProtocolScanning;
        this.mXmlCapPrint = i_XmlCapPrint;
        this.mXmlConfPrint = i_XmlConfPrint;
        this.mXmlCapDevice = i_XmlCapDevice;
        this.mXmlConfDevice = i_XmlConfDevice;
        this.mScanType = i_ScanType;

        // The timestamp string is the plain decimal form, e.g. 12345L becomes "12345", so the
        // numeric and string copies always agree after this overload.
        mStrTimeStamp = String.valueOf(i_TimeStamp);

        // 設定値からString型の値を取得する
        this.mStrIsSettingByApmode = String.valueOf(this.mIsSettingByApmode);
        this.mStrConnectionType = String.valueOf(this.mConnectionType);
        this.mStrProtocolSearching = String.valueOf(this.mProtocolSearching);
        this.mStrProtocolGettingstatus = String.valueOf(this.mProtocolGettingstatus);
        this.mStrProtocolPrinting = String.valueOf(this.mProtocolPrinting);
        this.mStrProtocolScanning = String.valueOf(this.mProtocolScanning);
        this.mStrScanType = String.valueOf(this.mScanType);

    }

    /**
     * 文字列表現のプリンタ情報を各メンバにセットします。<br>
     * 数値項目がnullの場合は既定値（タイムスタンプ:0、その他:-1）をセットします。
     */
    private void set(String i_TimeStamp, String i_MacAddress, String i_DeviceId, String i_IsSettingByApmode,
                     String i_ConnectionType, String i_Nickname, String i_ProtocolSearching,
                     String i_ProtocolGettingstatus, String i_ProtocolPrinting, String i_ProtocolScanning,
                     String i_XmlCapPrint, String i_XmlConfPrint, String i_XmlCapDevice, String i_XmlConfDevice,
                     String i_ScanType) {
        // newString returns null for null input, and null is what selects the default values
        // below.
        String timeStamp = newString(i_TimeStamp);
        mStrTimeStamp = timeStamp;
        // A null timestamp gives 0; text that is not a valid long, such as "abc", makes
        // Long.valueOf throw NumberFormatException, and any fields assigned before that point keep
        // their new values.
        mTimeStamp = timeStamp == null ? 0L : Long.valueOf(timeStamp).longValue();
        mMacAddress = newString(i_MacAddress);
        // Unlike the other strings, the device id is stored as the argument reference itself, not
        // as a copy from newString.
        this.mDeviceId = i_DeviceId;
        String isSettingByApmode = newString(i_IsSettingByApmode);
        mStrIsSettingByApmode = isSettingByApmode;
        // This -1 is used only for the scan type below; the other int fields write -1 inline, so
        // every numeric field except the timestamp defaults to the same value.
        int defaultValue = -1;
        // Integer.valueOf parses a decimal string, so "3" gives 3 and null gives -1; non-numeric
        // text throws in the same way as the timestamp does.
        mIsSettingByApmode = isSettingByApmode == null ? -1 : Integer.valueOf(isSettingByApmode).intValue();
        String connectionType = newString(i_ConnectionType);
        mStrConnectionType = connectionType;
        mConnectionType = connectionType == null ? -1 : Integer.valueOf(connectionType).intValue();
        mNickname = newString(i_Nickname);
        String protocolSearching = newString(i_ProtocolSearching);
        mStrProtocolSearching = protocolSearching;
        mProtocolSearching = protocolSearching == null ? -1 : Integer.valueOf(protocolSearching).intValue();
        String protocolGettingstatus = newString(i_ProtocolGettingstatus);
        mStrProtocolGettingstatus = protocolGettingstatus;
        mProtocolGettingstatus = protocolGettingstatus == null ? -1 : Integer.valueOf(protocolGettingstatus).intValue();
        String protocolPrinting = newString(i_ProtocolPrinting);
        mStrProtocolPrinting = protocolPrinting;
        mProtocolPrinting = protocolPrinting == null ? -1 : Integer.valueOf(protocolPrinting).intValue();
        String protocolScanning = newString(i_ProtocolScanning);
        mStrProtocolScanning = protocolScanning;
        mProtocolScanning = protocolScanning == null ? -1 : Integer.valueOf(protocolScanning).intValue();
        mXmlCapPrint = newString(i_XmlCapPrint);
        mXmlConfPrint = newString(i_XmlConfPrint);
        mXmlCapDevice = newString(i_XmlCapDevice);
        mXmlConfDevice = newString(i_XmlConfDevice);
        String scanType = newString(i_ScanType);
        mStrScanType = scanType;
        // The condition is written the other way round from the lines above, but it has the same
        // effect: null gives defaultValue (-1).
        mScanType = scanType != null ? Integer.valueOf(scanType).intValue() : defaultValue;
    }

    /**
     * データとパラメータをセットします。
     */
    private void set(byte[] i_data, byte[] i_parms) {
        // Neither array may be null, because reading .length would throw NullPointerException;
        // setDencodeParms checks both before it calls this method.
        this.mData = i_data;
        mDataLength = i_data.length;
        this.mParms = i_parms;
        mParmsLength = i_parms.length;
    }

    /**
     * データを復号化し、結果をmDataにセットします。<br>
     * 失敗した場合、mDataはnull、mDataLengthは0のままです。
     */
    private void dencode(byte[] i_data, byte[] i_key, byte[] i_iv, String i_algorithm, String i_transformation) {
        // The result is cleared first, so every early exit or failure leaves mData null and
        // mDataLength 0.
        mData = null;
        mDataLength = 0;
        // If any of data, key or IV is null, the cipher step is skipped entirely and the cleared
        // result stands.
        if (i_data != null && i_key != null && i_iv != null) {
            try {
                IvParameterSpec ivSpec = new IvParameterSpec(i_iv);
                // i_algorithm names the key type, while i_transformation names the full cipher and
                // mode given to Cipher.getInstance; both come from the caller.
                SecretKeySpec keySpec = new SecretKeySpec(i_key, i_algorithm);
                Cipher cipher = Cipher.getInstance(i_transformation);
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                // doFinal runs the whole buffer in one pass; a wrong key length, a bad IV, unknown
                // names or a padding mismatch throw here or earlier and are swallowed below.
                mData = cipher.doFinal(i_data);
                mDataLength = mData.length;
            } catch (Exception e) {
                // 失敗時は何もしない
            }
        }
    }

    /**
     * データを暗号化し、結果をmDataに、パラメータをmParmsにセットします。
     */
    private void encode(byte[] i_data, byte[] i_key, byte[] i_iv, byte[] i_parms, String i_algorithm,
                        String i_transformation) {
        // Both the output data and the parameters are cleared up front, so any failure reports no
        // data and no parameters.
        mData = null;
        mDataLength = 0;
        this.mParms = null;
        mParmsLength = 0;
        if (i_data != null && i_key != null && i_iv != null) {
            try {
                IvParameterSpec ivSpec = new IvParameterSpec(i_iv);
                SecretKeySpec keySpec = new SecretKeySpec(i_key, i_algorithm);
                Cipher cipher = Cipher.getInstance(i_transformation);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                mData = cipher.doFinal(i_data);
                mDataLength = mData.length;
                // The parameters are stored only after encryption succeeds; if i_parms is null,
                // the length read throws into the catch, leaving mData set while mParms stays null
                // and mParmsLength stays 0.
                this.mParms = i_parms;
                mParmsLength = i_parms.length;
            } catch (Exception e) {
                // 失敗時は何もしない
            }
        }
    }

    /**
     * 文字列の複製を返す
     *
     * @param orgStr 元となる文字列
     * @return 複製した文字列/orgStrがnullの場合はnull
     */
    private String newString(String orgStr) {
        String afterStr = null;
        if (orgStr == null) {
            return null;
        }
        try {
            // new String always creates a distinct object with the same characters, so the
            // returned value never shares identity with the argument.
            afterStr = new String(orgStr);
        } catch (Exception e) {

        }
        return afterStr;
    }

    /**
     * 暗号化処理 実行
     *
     * @return 自身のインスタンス
     * @throws CLSS_Exception ライブラリ読込に失敗
     */
    public DeliveryPrinterInfo excecuteEncode() throws CLSS_Exception {
        // The code starts at -1 so that, if the native call fails before assigning a value, the
        // check after the try still reports an error.
        int rtCode = -1;
        try {
            rtCode = this.WrapperEncodePrinterInfo();
            // A negative result is thrown and caught by the Exception catch below, and is then
            // reported to the caller as a CLSS_Exception after the try block.
            if (rtCode < 0)
                throw new Exception();
        } catch (UnsatisfiedLinkError e) {
            // The code appended here is still the initial -1, because the failing call never
            // assigned rtCode.
            throw new CLSS_Exception(str_error + rtCode);
        } catch (Exception e) {
            // Any other exception from the native call lands here too; if it was thrown before
            // rtCode was assigned, rtCode is still -1 and the check below throws with that value.
            e.toString();
        }
        if (rtCode < 0) {
            throw new CLSS_Exception("WrapperEncodePrinterInfo error " + rtCode);
        }
        return this;
    }

    /**
     * 復号化処理 実行
     *
     * @return 自身のインスタンス
     * @throws CLSS_Exception ライブラリ読込に失敗
     */
    public DeliveryPrinterInfo excecuteDecode() throws CLSS_Exception {
        // Same flow as excecuteEncode: a link failure throws, with "-1" appended; a negative
        // result throws a CLSS_Exception carrying the return code.
        int rtCode = -1;
        try {
            // Decoding runs on whatever setDencodeParms or earlier calls left in this object's
            // fields.
            rtCode = this.WrapperDencodePrinterInfo();
            if (rtCode < 0)
                throw new Exception();
        } catch (UnsatisfiedLinkError e) {
            throw new CLSS_Exception(str_error + rtCode);
        } catch (Exception e) {
            e.toString();
        }
        if (rtCode < 0) {
            throw new CLSS_Exception("WrapperDencodePrinterInfo error " + rtCode);
        }
        return this;
    }

    /**
     * 暗号化に必要なパラメータセット
     *
     * @return 自身のインスタンス
     * @throws IllegalArgumentException 引数がnull
     */
    public DeliveryPrinterInfo setEncodeParms(
            PrinterDevice i_printerdevice, int i_scantype, String i_cpisPackage,
            String charactristicID) {

        // All four arguments are required; a null in any of them throws before any field changes.
        if (i_cpisPackage == null || charactristicID == null
                || i_printerdevice == null) {
            throw new IllegalArgumentException();
        }
        this.mCpisPackageName = i_cpisPackage;
        this.mCharacteristicId = charactristicID;
        // Every call makes a new random UUID in the 36-character hyphenated form, and the
        // following set call takes System.currentTimeMillis() as the timestamp, so two encodes of
        // the same printer differ in mUuid and mTimeStamp.
        this.mUuid = UUID.randomUUID().toString();
        set(System.currentTimeMillis(), i_printerdevice.getMacAddress(), i_printerdevice.getDeviceId(), i_printerdevice.getSettingByApMode(), i_printerdevice.getConnectionType(),
                i_printerdevice.getNickname(), i_printerdevice.getProtocolSearching(), i_printerdevice.getProtocolGettingStatus(), i_printerdevice.getProtocolPrinting(),
                i_printerdevice.getProtocolScanning(), i_printerdevice.getXmlCapPrint(), i_printerdevice.getXmlConfigPrint(), i_printerdevice.getXmlCapDevice(), i_printerdevice.getXmlConfigDevice(), i_scantype);
        // Returning this allows chaining, e.g. setEncodeParms(...).excecuteEncode().
        return this;
    }

    /**
     * 復号化に必要なパラメータセット
     *
     * @return 自身のインスタンス
     * @throws IllegalArgumentException 引数がnull
     */
    public DeliveryPrinterInfo setDencodeParms(byte[] dencode_uuiddata,
                                               byte[] dencode_prmsdata, String i_cpisPackage,
                                               String charactristicID) {

        // The data and parameter arrays are checked here because set(byte[], byte[]) reads their
        // lengths.
        if (i_cpisPackage == null || charactristicID == null
                || dencode_uuiddata == null || dencode_prmsdata == null) {
            throw new IllegalArgumentException();
        }
        this.mCpisPackageName = i_cpisPackage;
        this.mCharacteristicId = charactristicID;
        // A fresh UUID is generated on the decode path as well, replacing any previous value.
        this.mUuid = UUID.randomUUID().toString();
        set(dencode_uuiddata, dencode_prmsdata);
        // Returning this allows chaining straight into excecuteDecode().
        return this;
    }

    /**
     * String比較<br>
     * nullと空文字は一致するものとして扱います。
     *
     * @param a 比較するString
     * @param b 比較するString
     * @return 一致する(true)/一致しない(false)
     */
    private boolean comareString(String a, String b) {
        // Cases: null/null, null/"" and ""/null match; "x"/"x" matches; null/"x", "x"/null and
        // ""/"y" do not.
        if (a == null) {
            // With a null, a != b is true exactly when b is non-null, so a mismatch is reported
            // only when b is a non-empty string.
            if (a != b && !"".equals(b)) {
                return false;
            }
        } else {
            // A mismatch is excused only when a is "" and b is null; for example a "" and b "y"
            // gives true || ... and returns false.
            if (!a.equals(b) && (!"".equals(a) || b != null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * インスタンスのプリンタ情報と指定データのプリンタ情報の比較
     *
     * @param i_comparison_genda 比較対象のプリンタ情報オブジェクト
     * @return 一致する(true)/一致しない(false)
     */
    public boolean equals(DeliveryPrinterInfo i_comparison_genda) {

        // The parameter type is DeliveryPrinterInfo, so this overloads equals instead of
        // overriding Object.equals(Object); a call through an Object reference falls back to
        // identity comparison.
        if (i_comparison_genda == null) {
            return false;
        }

        // TimeStamp
        if (this.mTimeStamp != i_comparison_genda.mTimeStamp) {
            return false;
        }

        // MacAddress
        if (!comareString(this.mMacAddress, i_comparison_genda.mMacAddress)) {
            return false;
        }

        // DeviceId
        if (!comareString(this.mDeviceId, i_comparison_genda.mDeviceId)) {
            return false;
        }

        // IsSettingByApmode
        if (this.mIsSettingByApmode != i_comparison_genda.mIsSettingByApmode) {
            return false;
        }

        // ConnectionType
        if (this.mConnectionType != i_comparison_genda.mConnectionType) {
            return false;
        }

        // Nickname
        if (!comareString(this.mNickname, i_comparison_genda.mNickname)) {
            return false;
        }

        // ProtocolSearching
        if (this.mProtocolSearching != i_comparison_genda.mProtocolSearching) {
            return false;
        }

        // ProtocolGettingstatus
        if (this.mProtocolGettingstatus != i_comparison_genda.mProtocolGettingstatus) {
            return false;
        }

        // ProtocolPrinting
        if (this.mProtocolPrinting != i_comparison_genda.mProtocolPrinting) {
            return false;
        }

        // ProtocolScanning
        if (this.mProtocolScanning != i_comparison_genda.mProtocolScanning) {
            return false;
        }

        // XmlCapPrint
        if (!comareString(this.mXmlCapPrint, i_comparison_genda.mXmlCapPrint)) {
            return false;
        }

        // XmlConfPrint
        if (!comareString(this.mXmlConfPrint, i_comparison_genda.mXmlConfPrint)) {
            return false;
        }

        // XmlCapDevice
        if (!comareString(this.mXmlCapDevice, i_comparison_genda.mXmlCapDevice)) {
            return false;
        }

        // XmlConfDevice
        if (!comareString(this.mXmlConfDevice, i_comparison_genda.mXmlConfDevice)) {
            // Only the fifteen printer fields are compared; mData, mParms, their lengths, mUuid,
            // the package name and the characteristic id play no part.
            return false;
        }

        // ScanType
        return this.mScanType == i_comparison_genda.mScanType;
    }
}
