/*
 * Holds the result of a scan-job request: a result code and a job ID set by the constructor, plus
 * a BitmapCache of changed instruction parameters read through its own getter.
 */
package cpb.jp.co.canon.android.cnml.scan.meap.soap;

import params.BitmapCache;

public class CNMLSoapEnvelopeMeapScanJobResponse {
    /**
     * A request succeeded when getResultCode() equals this value. The comparison with equals is
     * case-sensitive, so "OK" or "ok" does not match.
     */
    public static final String RESULT_CODE_OK = "Ok";

    // 情報メンバ変数
    // [JobId]                              ジョブID
    private String      mJobId;
    // [ResultCode]                         処理結果コード
    private String      mResultCode;
    // 変更インストラクションパラメータ
    private BitmapCache     mChangedInstructionParams;

    public CNMLSoapEnvelopeMeapScanJobResponse(
            String     aResultCode,
            String     aJobId
    ){
        // The constructor takes the result code first and the job ID second, the reverse of the
        // field order, so swapped arguments still compile.
        mResultCode = aResultCode;			// [ResultCode]
        mJobId = aJobId;				// [JobId]
    }

    /**
     * 変更インストラクションパラメータ取得
     * @return 変更インストラクションパラメータ
     */
    public BitmapCache getChangedInstructionParams() {
        return mChangedInstructionParams;
    }

    public String getJobId() {
        return mJobId;
    }

    public String getResultCode() {
        return mResultCode;
    }
}
