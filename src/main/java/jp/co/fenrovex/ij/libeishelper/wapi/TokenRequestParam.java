/*
 * Holds the inputs for an access-token request: the MAC address passed in, plus a tenant name,
 * server URL and signing key that the constructor chooses from a tenant code. The service ID is
 * the constant "001".
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

public class TokenRequestParam {
    private static final String TENANTID_CEL = "cel";

    private static final String TENANTID_CUSA = "cusa";

    private static final String TENANTID_CMJ = "cmj";

    private static final String SERVICEID_001 = "001";
    private final String macAddress;
    private String requestKey;
    private String requestUrl;
    private String tenantID;
    public TokenRequestParam(String macAddress, String tenantId) {
        this.macAddress = macAddress;

        // Codes "C" and "4" select cel, "B" and "3" select cusa, and "1" selects cmj. Any other
        // code leaves tenantID, requestUrl and requestKey null, and TokenRequest then omits
        // tenant_id from the body. A null tenantId throws NullPointerException from the string
        // switch.
        switch (tenantId) {
            case "C":
            case "4":
                tenantID = TENANTID_CEL;
                requestUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenServerURL_CEL);
                requestKey = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenKey_CEL);
                break;
            case "B":
            case "3":
                tenantID = TENANTID_CUSA;
                requestUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenServerURL_CUSA);
                requestKey = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenKey_CUSA);
                break;
            case "1":
                tenantID = TENANTID_CMJ;
                requestUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenServerURL_CMJ);
                requestKey = FxStrUtil.getString(FxStrUtil.StrType.StrTypeTokenKey_CMJ);
                break;

            default:
        }
    }

    /**
     * @brief MACアドレス取得処理
     * @n
     * @return MACアドレス
     */
    public String getMacAddress() {
        return macAddress;
    }
    /**
     * @brief アクセストークン取得リクエスト時のAuthorization生成キー
     * @n
     * @return アクセストークン取得時のAuthorization生成キー
     */
    public String getRequestKey() {
        return requestKey;
    }
    /**
     * @brief アクセストークン取得URL取得
     * @n
     * @return アクセストークン取得URL
     */
    public String getRequestUrl() {
        return requestUrl;
    }
    /**
     * Returns "001" whatever the tenant, so TokenRequest always writes a service_id element.
     */
    public String getServiceID() {
        return SERVICEID_001;
    }
    public String getTenantID() {
        return tenantID;
    }
}
