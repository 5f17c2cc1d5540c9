package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class parses XML.
 */
public class CNMLJCmnXmlParser {

    //---------------------------------------------
    // member definition
    //---------------------------------------------
    /**
     * DOM document.
     */
    @Nullable
    private Document mDocument;

    /**
     * XPath.
     */
    @Nullable
    private XPath mXPath;

    //---------------------------------------------
    // method definition
    //---------------------------------------------
    /**
     * Constructor.
     *
     * @param source = XML scource
     */
    public CNMLJCmnXmlParser(@Nullable final String source) {
        // While the document is null, every query returns null, 0 or false.
        this.mDocument = null;
        this.mXPath = null;

        // A null or empty source leaves the parser empty without logging.
        if (null == source || 0 >= source.length()) {
            return;
        }

        try {
            final StringReader stringReader = new StringReader(source);
            final InputSource inputSource = new InputSource(stringReader);

            // Creating DOM document
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With namespaces on, an unprefixed XPath name does not match an element in a default
            // namespace. Only the xml prefix is bound for XPath.
            factory.setNamespaceAware(true);
            // Do not resolve external entities
            try {
                // If the parser rejects either feature, parsing goes ahead without it.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (final ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            final DocumentBuilder builder = factory.newDocumentBuilder();
            // A parse error is logged in the catch below, and the document stays null.
            this.mDocument = builder.parse(inputSource);

            // Set XPath
            this.mXPath = XPathFactory.newInstance().newXPath();

            // Set NamespaceContext
            final CNMLJCmnNamespaceContext context = new CNMLJCmnNamespaceContext();
            if (null != this.mXPath) {
                this.mXPath.setNamespaceContext(context);
            }

        } catch (final Exception ex) {
            CNMLACmnLog.out(ex);
            return;
        }
    }

    /**
     * Get node-list related to the specified XPath.
     *
     * @param xpath = target XPath
     * @return node-list
     */
    @Nullable
    private NodeList getNodeList(@Nullable final String xpath) {
        if (null == this.mDocument || null == xpath || 0 == xpath.length()) {
            return null;
        }

        try {
            XPathExpression exp = null;
            if (null != this.mXPath) {
                exp = this.mXPath.compile(xpath);
            }

            if (null != exp) {
                // An expression that does not give a node set throws XPathExpressionException,
                // which is logged and gives null.
                final Object result = exp.evaluate(this.mDocument, XPathConstants.NODESET);
                return (NodeList) result;
            }
        } catch (final XPathExpressionException ex) {
            CNMLACmnLog.out(ex);
        }

        return null;
    }

    /**
     * Get String[] value related to the specified XPath.
     *
     * @param xpath = target XPath
     * @param index = target number of acquisition
     *                If this is zero or negative, all of data will be acquired.
     * @return character string array related to or null-value
     */
    @Nullable
    private String[] getStringArray(@Nullable final String xpath, final int index) {
        if (null == this.mDocument ||
            null == xpath ||
            0 == xpath.length()) {
            return null;
        }

        // Get node-list
        final NodeList nodeList = getNodeList(xpath);
        if (null == nodeList) {
            return null;
        }

        // Get length
        final int length = nodeList.getLength();
        if (0 == length) {
            return null;
        }

        // Get the number of target acquisition
        int max = length;
        // An index of 1 takes only the first node. Zero or less takes every node.
        if (0 < index) {
            max = Math.min(length, index);
        }

        // Get representative value
        final ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            final String chara = nodeList.item(i).getTextContent();
            // getTextContent is null for document and doctype nodes. Collection stops there and
            // keeps the values found so far.
            if (null == chara) {
                break;
            }
            list.add(chara);
        }

        // Return
        String[] result = null;
        // When nothing was collected, the result is null rather than an empty array.
        if (0 < list.size()) {
            result = new String[list.size()];
            list.toArray(result);
        }
        return result;
    }

    /**
     * Get String value related to the specified XPath.
     *
     * @param xpath       = target XPath
     * @return character string array related to or null-value
     */
    @Nullable
    public String[] getStringArray(@Nullable final String xpath) {
        return getStringArray(xpath, 0);
    }

    /**
     * Get character string value of the specified attribute.
     *
     * @param atribute = target attribute
     * @return character string related to or null-value
     */
    @Nullable
    public String getAttribute(@Nullable final String atribute) {
        if (null == atribute) {
            return null;
        }

        String attr;
        try {
            // A string evaluation gives "" when nothing matches, so that case returns null and
            // getValue returns the default.
            attr = (null != this.mXPath) ? this.mXPath.evaluate(atribute, this.mDocument) : null;
            return (null != attr && attr.isEmpty() && 0 == getNodeCount(atribute)) ? null : attr;

        } catch (final XPathExpressionException ex) {
            // invalid expression returns null
        }
        return null;
    }

    /**
     * Get the text of XML document.
     *
     * @return the text of XML document
     */
    @Nullable
    public String getDump() {
        return getNodeDump(this.mDocument);
    }

    /**
     * Get the number of Element related to the specified XPath.
     *
     * @param xpath = target XPath
     * @return number of Element
     */
    public int getNodeCount(@Nullable final String xpath) {
        if (null == this.mDocument ||
            null == xpath ||
            0 == xpath.length()) {
            return 0;
        }

        final NodeList nodeList = getNodeList(xpath);
        if (null == nodeList) {
            return 0;
        }

        return nodeList.getLength();
    }

    /**
     * Get the text of XML Element specified by the specified XPath.
     *
     * @param xpath = XPath
     * @return the text of XML
     */
    @Nullable
    public String getNodeDump(@Nullable final String xpath) {
        final NodeList nodeList = getNodeList(xpath);
        if (null == nodeList) {
            return null;
        }

        final int length = nodeList.getLength();
        return (0 < length) ? getNodeDump(nodeList.item(0)) : null;
    }

    /**
     * Get character string value.
     *
     * @param path = target path
     * @param def  = default return value when the value is not get.
     * @return character string value
     */
    @Nullable
    public String getValue(@Nullable final String path, @Nullable final String def) {
        String value = null;
        if (null == path) {
            return def;
        }

        // Any "@", including one inside a predicate such as "a[@id='1']", makes this a string
        // evaluation, which yields the string value of the first matching node.
        if (path.contains("@")) {
            value = getAttribute(path);

        } else {
            final String[] values = getStringArray(path, 1);
            if (null != values && 1 <= values.length) {
                value = values[0];
            }
        }
        return (null != value) ? value : def;
    }

    /**
     * Set character string value.
     *
     * @param path  = target path
     * @param value = set value
     * @return result of process
     */
    public boolean setValue(@Nullable final String path, @Nullable final String value) {

        if (null == this.mDocument || null == path || 0 == path.length() || null == value) {
            return false;
        }

        final NodeList nodeList = getNodeList(path);
        if (null == nodeList) {
            return false;
        }
        if (1 > nodeList.getLength()) {
            return false;
        }

        // setTextContent replaces all children of the first node with one text node. The read-back
        // checks that the value took effect.
        nodeList.item(0).setTextContent(value);
        return value.equals(nodeList.item(0).getTextContent());
    }

    /**
     * Get XML text specified by node.
     *
     * @param node = target node
     * @return XML text
     */
    @Nullable
    private String getNodeDump(@Nullable final Node node) {
        // These equal the DOM Node.TEXT_NODE and Node.DOCUMENT_NODE constants.
        final int nodeTypeText = 3;
        final int nodeTypeDocument = 9;

        final StringBuilder sb = new StringBuilder();
        // A null node gives "", so getDump returns "" when there is no document.
        if (null == node) {
            return sb.toString();
        }

        final short nodeType = node.getNodeType();
        if (nodeType == nodeTypeText) {
            sb.append(escapeXml(node.getNodeValue()));
        } else {
            final String nodeName = node.getNodeName();
            // The document node has no tag of its own, so only its children are written.
            if (nodeType != nodeTypeDocument) {
                final StringBuilder attrSb = new StringBuilder();
                final NamedNodeMap attrs = node.getAttributes();
                final int visd = (null != attrs) ? attrs.getLength() : 0;
                for (int index = 0; index < visd; index++) {
                    final Node item = attrs.item(index);
                    attrSb.append(" ");
                    attrSb.append(item.getNodeName());
                    attrSb.append("=\"");
                    attrSb.append(escapeXml(item.getNodeValue()));
                    attrSb.append("\"");
                }
                sb.append("<");
                sb.append(nodeName);
                sb.append(attrSb.toString());
                sb.append(">");
            }

            final NodeList nodeList = node.getChildNodes();
            final int length = nodeList.getLength();
            for (int index = 0; index < length; index++) {
                sb.append(getNodeDump(nodeList.item(index)));
            }

            if (node.getNodeType() != nodeTypeDocument) {
                sb.append("</");
                sb.append(nodeName);
                sb.append(">");
            }
        }
        return sb.toString();
    }

    /**
     * Escape XML special characters.
     *
     * @param value = target value
     * @return escaped value
     */
    @Nullable
    private static String escapeXml(@Nullable final String value) {
        if (null == value) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
