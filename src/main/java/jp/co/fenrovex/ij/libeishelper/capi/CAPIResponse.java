/*
 * Parses the CAP service's XML reply and keeps three results: the status code, a map from API key
 * to URL, and a redirect URL. putResponseRawData clears the previous results before parsing, so
 * one instance can be reused. The getters return whatever the last parse left. Each value is found
 * with an XPath expression that matches at any depth in the document.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CAPIResponse {
    /**
     * Each constant's text is the key attribute value of a cap_api element; getApiURL looks up the
     * URL under that text.
     */
    public enum CAPApiKey {
        NBE(""),
        CAP_API0122("CAP-API0122");

        private final String key;

        CAPApiKey(String strKey) {
            this.key = strKey;
        }

        public String getString() {
            return this.key;
        }
    }

    private String code;
    /**
     * Key attribute mapped to element text, filled in document order, so a repeated key keeps the
     * last URL.
     */
    private final Map<String, String> map = new HashMap<>();
    private String redirectURL;

    public static final String CAPI_SUCCESS = "CAPI_SUCCESS";
    public static final String CAPI_OUT_SERVICE = "CAPI_OUT_SERVICE";

    public CAPIResponse() {
    }

    public String getResultCode() {
        return this.code;
    }

    /**
     * Returns null when the last response had no cap_api element with that key.
     */
    public String getApiURL(CAPApiKey apikey) {
        return this.map.get(apikey.getString());
    }

    public String getRedirectURL() {
        return this.redirectURL;
    }

    public void putResponseRawData(String str) {
        // Converts the text to UTF-8 bytes and parses them through the stream overload.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));

        putResponseRawData(inputStream);
    }

    public void putResponseRawData(InputStream inputStream) {
        try {
            // Reset first so no result from an earlier response survives; if parsing fails
            // partway, values found before the failure stay set.
            this.code = null;
            this.redirectURL = null;
            this.map.clear();

            XPathFactory xPathfactory = XPathFactory.newInstance();
            XPath xpath = xPathfactory.newXPath();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Tells the parser to reject any document that carries a DOCTYPE declaration. Such
                // input then throws SAXException and reaches the caller as
                // IllegalArgumentException; a parser without this feature skips the setting.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser does not support this feature
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(inputStream);

            {
                // get code
                XPathExpression expr = xpath.compile("//status/code/text()");
                NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);

                // The code is taken only when exactly one status/code text node exists; zero or
                // several leave it null.
                if (nodeList.getLength() == 1) {
                    this.code = nodeList.item(0).getTextContent();
                }
            }
            {
                // get api set
                XPathExpression expr = xpath.compile("//cap_api_set/cap_api");
                NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);

                for (int i = 0; i < nodeList.getLength(); i++) {
                    // A cap_api element without a key attribute makes getNamedItem return null.
                    // The NullPointerException that follows is not among the caught exceptions.
                    final String key = nodeList.item(i).getAttributes().getNamedItem("key").getTextContent();
                    final String url = nodeList.item(i).getTextContent();
                    map.put(key, url);
                }
            }
            {
                // get redirect url (1)
                XPathExpression expr = xpath.compile("//status/maintenance_url/text()");
                NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);

                if (nodeList.getLength() == 1) {
                    this.redirectURL = nodeList.item(0).getTextContent();
                }
            }
            {
                // get redirect url (2)
                XPathExpression expr = xpath.compile("//open_url/text()");
                NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);

                // open_url is read after maintenance_url, so when each occurs exactly once,
                // open_url wins.
                if (nodeList.getLength() == 1) {
                    this.redirectURL = nodeList.item(0).getTextContent();
                }
            }

            EISLog.d("code: " + code);
            EISLog.d("redirectURL: " + redirectURL);
            EISLog.d("map: " + map);
        } catch (ParserConfigurationException | SAXException | IOException | XPathExpressionException e) {
            // Every parse or XPath failure reaches the caller as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
