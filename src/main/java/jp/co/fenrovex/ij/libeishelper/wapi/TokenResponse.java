/*
 * Parses the XML reply of the access-token WebAPI into four strings: result, access token, refresh
 * token and URL. The public putResponseRawData encodes the string as UTF-8 and hands it to the
 * private stream overload. That overload parses it into a DOM document and reads each value with
 * an XPath query under /response, and the getters return what was found, or null.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TokenResponse {
    public static final String RESULT_SUCCESS = "success";

    public static final String RESULT_FAILURE = "failure";

    private String result;
    private String accessToken;
    private String refreshToken;
    private String url;

    /**
     * @brief アクセストークン取得処理
     * @n
     * @return アクセストークン
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @brief リフレッシュトークン取得処理
     * @n
     * @return リフレッシュトークン
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * @brief 取得結果ステータス取得処理
     * @n
     * @return 取得結果ステータス
     */
    public String getResultCode() {
        return result;
    }

    /**
     * @brief URL取得処理
     * @n
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    public void putResponseRawData(final String responseRawData) {
        // A null argument throws NullPointerException from getBytes before any field is reset.
        putResponseRawData(new ByteArrayInputStream(responseRawData.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * WebAPIによるレスポンスデータ（XML形式）からのトークン取得設定処理
     * @param inputStream WebAPIによるレスポンスデータ（XML形式）
     */
    private void putResponseRawData(InputStream inputStream) {
        // All four fields are cleared up front, so after a parse failure or a missing element they
        // read null rather than a previous response's values.
        result = null;
        accessToken = null;
        refreshToken = null;
        url = null;
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            // 解析対象がトークン取得時のレスポンスデータ（XML形式）
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature on, a response that contains a DOCTYPE fails to parse with
            // SAXException, which surfaces as IllegalArgumentException.
            try {
                // DOCTYPE宣言（外部エンティティ）を拒否する
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // 未対応のパーサではそのまま続行する
            }
            // ドキュメントオブジェクト
            Document document = factory.newDocumentBuilder().parse(inputStream);

            NodeList nodeList;
            // ドキュメント全体を解析する式
            // ドキュメント中のノードセットを参照する宣言 /response/result/text()
            nodeList = (NodeList) xpath.evaluate("/response/result/text()", document, XPathConstants.NODESET);
            // A value is taken only when exactly one text node matches. <result>success</result>
            // gives "success", while an empty <result/> yields no text node and two result
            // elements yield two, and in both cases result stays null.
            if (nodeList.getLength() == 1) {
                result = nodeList.item(0).getTextContent();
            }
            nodeList = (NodeList) xpath.evaluate("/response/access_token/text()", document, XPathConstants.NODESET);
            if (nodeList.getLength() == 1) {
                accessToken = nodeList.item(0).getTextContent();
            }
            nodeList = (NodeList) xpath.evaluate("/response/refresh_token/text()", document, XPathConstants.NODESET);
            if (nodeList.getLength() == 1) {
                refreshToken = nodeList.item(0).getTextContent();
            }
            nodeList = (NodeList) xpath.evaluate("/response/url/text()", document, XPathConstants.NODESET);
            if (nodeList.getLength() == 1) {
                url = nodeList.item(0).getTextContent();
            }

            EISLog.d("result: " + result);
            // トークンの値はログに出さない
            EISLog.d("accessToken: " + (accessToken == null ? null : "***"));
            EISLog.d("refreshToken: " + (refreshToken == null ? null : "***"));
            EISLog.d("url: " + url);

        } catch (ParserConfigurationException | SAXException | IOException | XPathExpressionException e) {
            // Parser setup, XML syntax, read and XPath errors all become IllegalArgumentException.
            // A parse failure happens before any field is assigned, so every field stays null.
            throw new IllegalArgumentException(e);
        }
    }
}
