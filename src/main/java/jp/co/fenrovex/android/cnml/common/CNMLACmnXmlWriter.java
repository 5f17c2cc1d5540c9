/*
 * Builds an XML document in memory from a stream of start and end calls and serialises it to
 * bytes. startDocument creates the Document and stores the charset. Each startElement appends a
 * new element under the cursor, or as the root when the cursor is null, and moves the cursor into
 * it; writeTextContent appends text under the cursor, and endElement moves the cursor back to its
 * parent. getXmlSource serialises the whole Document wherever the cursor is, so the expected order
 * is startDocument, nested startElement/writeTextContent/endElement calls, endDocument, then
 * getXmlSource.
 */
package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * XML形式データを作成する支援するクラスです。<br>
 */
public class CNMLACmnXmlWriter {

    /** ドキュメント。 */
    @Nullable
    private Document mDocument  = null;

    /** カーソル。 */
    @Nullable
    private Node mCursor        = null;

    /** キャラクターセット。 */
    @Nullable
    private String mCharSet     = null;

    /**
     * XML形式の文字列を作ります。<br>
     *
     * @return XML形式の文字列
     */
    @Nullable
    public byte[] getXmlSource() {
        // 変数宣言
        byte[] result = null;

        // 処理を行う
        if (null == mDocument) {
            // Returns null until startDocument has created a document.
            return result;
        }

        final StringWriter sWriter = new StringWriter();
        final TransformerFactory tFactory = TransformerFactory.newInstance();

        try {
            final Transformer transformer = tFactory.newTransformer();
            if (null != mCharSet) {
                // The charset is written in the XML declaration and also used to encode the bytes.
                transformer.setOutputProperty(OutputKeys.ENCODING, mCharSet);
            }
            // Any transform or encoding failure is logged and leaves the result null.
            transformer.transform(new DOMSource(mDocument), new StreamResult(sWriter));
            // Without a charset, the bytes are produced with the platform default charset.
            result = (null != mCharSet) ? sWriter.toString().getBytes(mCharSet) : sWriter.toString().getBytes();
        } catch(UnsupportedEncodingException e) {
            CNMLACmnLog.out(e);
        } catch(TransformerConfigurationException e) {
            CNMLACmnLog.out(e);
        } catch(TransformerException e) {
            CNMLACmnLog.out(e);
        }
        // 結果を返却して処理を終了する
        return result;
    }

    /**
     * XML形式データの終了を処理します。<br>
     *
     * @return 処理に成功した時=true
     */
    public boolean endDocument() {
        // Only the cursor is cleared; the document is kept, so getXmlSource still works
        // afterwards.
        mCursor = null;
        return true;
    }

    /**
     * XML形式データの閉じタグを処理します。<br>
     *
     * @return 処理に成功した時=true
     */
    public boolean endElement() {
        // 変数宣言
        Node parent = mCursor;

        // 処理を行う
        if (null == mDocument) {
            return false;
        }
        if(null != parent) {
            // For the root element the parent is the Document node, so the cursor moves there
            // rather than to null; a null cursor still returns true.
            mCursor = parent.getParentNode();
        }
        return true;
    }

    /**
     * XML形式データの開始を処理します。<br>
     *
     * @param version XMLバージョン（ex. "1.0"）
     * @param charset XML形式データに使用する文字セット（ex. "utf-8"）
     * @param standalone スタンドアロン（周辺情報無しで有効XML形式）にする場合=true
     * @return 処理に成功した時=true
     */
    public boolean startDocument(@Nullable final String version, @Nullable final String charset, final boolean standalone) {
        // 変数宣言
        final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;

        // 処理を行う
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            // Each call replaces any earlier document, discarding everything built before it.
            mDocument = ((null != dBuilder) ? dBuilder.newDocument() : null);

            if (null != mDocument && null != version) {
                mDocument.setXmlVersion(version);
            }

            // Stored even when null, which clears a charset left over from an earlier document.
            mCharSet = charset;

            // standalone is set only when true; false leaves the DOM's default unchanged.
            if (null != mDocument && true == standalone) {
                mDocument.setXmlStandalone(standalone);
            }

            // A null cursor makes the next startElement create the root element.
            mCursor = null;
            return true;
        } catch (ParserConfigurationException e) {
            CNMLACmnLog.out(e);
            return false;
        }
    }

    /**
     * XML形式データの開始タグを処理します。<br>
     *
     * @param name 開始するタグの名前
     * @return 処理に成功した時=true
     */
    public boolean startElement(@Nullable final String name) {
        // 変数宣言
        Node parent = mCursor;
        Element child = null;

        // 処理を行う
        if (null == mDocument) {
            return false;
        } else if (null == name || 0 == name.length()) {
            return false;
        }

        child = mDocument.createElement(name);
        // With a null cursor the element becomes the document's root; otherwise it nests under the
        // cursor. Either way the cursor moves into the new element, so later calls nest inside it
        // until endElement.
        if (null == parent) {
            mCursor = mDocument.appendChild(child);
        } else {
            mCursor = parent.appendChild(child);
        }
        return true;
    }

    /**
     * XML形式データの開始タグ〜閉じタグの間にテキストを記述します。<br>
     *
     * @param text 書き出すテキスト
     * @return 処理に成功した時=true
     */
    public boolean writeTextContent(@Nullable final String text) {
        // 変数宣言
        Node parent = mCursor;
        Document dom = mDocument;
        Text child;

        // 処理を行う
        if (null != dom && null != parent) {
            // Text needs an open element; null text returns false without adding anything, while
            // an empty string adds an empty text node.
            if (null == text) {
                return false;
            }
            child = dom.createTextNode(text);
            // appendChild returns the added node, so true means the text was attached under the
            // cursor.
            return (null != parent.appendChild(child));
        }

        return false;
    }
}
