package cpb.jp.co.canon.android.cnml.scan.soap.response;

/**
 * CreateScanJob応答（ネイティブ層で生成される）
 */
public class CNMLSoapEnvelopeScanJobResponse {
    private String mJobID;
    private String mJobToken;

    public String getJobID() { return mJobID; }
    public void setJobID(String jobID) { mJobID = jobID; }
    public String getJobToken() { return mJobToken; }
    public void setJobToken(String jobToken) { mJobToken = jobToken; }
}
