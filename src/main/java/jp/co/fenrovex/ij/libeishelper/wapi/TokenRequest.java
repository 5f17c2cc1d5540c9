/*
 * Builds the access-token WebAPI request from a TokenRequestParam. createBody writes an XML
 * request element, and createHeader adds the XML content type, a fixed app ID header, and an
 * Authorization value signed with the parameter's request key.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;

import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

/**
 * WebAPI（アクセストークン取得）リクエストヘッダ・ボディ定義
 */
class TokenRequest {
    /**
     * WebAPIリクエスト時のパラメータ
     */
    private final TokenRequestParam tokenRequestParam;

    /**
     * Constructor
     * @param p Tokenリクエスト時のパラメータ
     */
    public TokenRequest(TokenRequestParam p) {
        tokenRequestParam = p;
    }

    /**
     * @brief アクセストークン取得リクエスト送信用ボディの作成<br>
     * @n
     * @return アクセストークン取得リクエスト送信用ボディ
     */
    public String createBody() {
        // Child elements follow in the fixed order tenant_id, service_id, mac_address, and each is
        // omitted when its value is null or empty. For tenant "cel", service "001" and MAC "M",
        // the body is
        // <request><tenant_id>cel</tenant_id><service_id>001</service_id><mac_address>M</mac_address></request>.
        StringBuilder body = new StringBuilder("<request>");
        if (!CommonUtil.isNullOrEmpty(tokenRequestParam.getTenantID())) {
            body.append("<tenant_id>");
            body.append(tokenRequestParam.getTenantID());
            body.append("</tenant_id>");
        }
        if (!CommonUtil.isNullOrEmpty(tokenRequestParam.getServiceID())) {
            body.append("<service_id>");
            body.append(tokenRequestParam.getServiceID());
            body.append("</service_id>");
        }
        if (!CommonUtil.isNullOrEmpty(tokenRequestParam.getMacAddress())) {
            body.append("<mac_address>");
            body.append(tokenRequestParam.getMacAddress());
            body.append("</mac_address>");
        }
        body.append("</request>");

        EISLog.d(body.toString());

        return body.toString();
    }

    /**
     * @brief アクセストークン取得リクエストヘッダ作成
     * @n
     * @return アクセストークン取得リクエストヘッダ
     */
    public Map<String,String> createHeader() {
        try {
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type", "application/xml");
            headers.put("x-registerapp-id","eisprinter");

            // Uses the same form as the other requests, "Data=<nonce>,Signature=<signature>", with
            // a new nonce per call and the signature computed from the nonce and the request key.
            String nonce = CommonUtil.createRandomString(32);

            headers.put("Authorization", "Data=" +  nonce + "," + "Signature=" + CommonUtil.createHmacSignature(nonce, tokenRequestParam.getRequestKey()));

            return headers;
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
