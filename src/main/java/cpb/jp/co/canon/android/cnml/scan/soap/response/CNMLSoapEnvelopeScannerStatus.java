package cpb.jp.co.canon.android.cnml.scan.soap.response;

import java.util.ArrayList;

/**
 * GetScannerElements応答のスキャナー状態（ネイティブ層で生成される）
 */
public class CNMLSoapEnvelopeScannerStatus {
    private String mScannerState;
    private ArrayList<String> mScannerStateReasons = new ArrayList<>();

    public String getScannerState() { return mScannerState; }
    public void setScannerState(String scannerState) { mScannerState = scannerState; }
    public ArrayList<String> getScannerStateReasons() { return mScannerStateReasons; }
    public void setScannerStateReasons(ArrayList<String> reasons) { mScannerStateReasons = reasons; }
}
