/*
 * Parses an XML string into a DOM Document and lets callers walk it with one shared cursor node.
 * openXml must succeed first: it sets the cursor to the document's first child, and each query or
 * move returns a failure value while no document is loaded. moveCursorChild and moveCursorParent
 * shift the cursor, while getChildNodeCount and getValue read the cursor's direct children without
 * moving it. Names are matched with getNodeName, so a prefixed element must be requested with its
 * prefix.
 */
package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML形式情報の読み込みを支援するクラスです。<br>
 */
public class CNMLACmnXmlReader {

    /** ドキュメント。 */
    @Nullable
    private Document mDocument  = null;

    /** カーソル。 */
    @Nullable
    private Node mCursor        = null;

    /**
     * 子ノード数を取得します。<br>
     *
     * @param path 親ノードのパス
     * @return 子ノード数
     */
    public int getChildNodeCount(@Nullable final String path) {
        // 変数宣言
        Node parent = mCursor;
        NodeList parentChildNodeList = null;
        Node child = null;
        // -1 means no document, no cursor, or no child named path; a matching child with no
        // children gives 0.
        int result = -1;
        int nodeCount = 0;

        // 処理を行う
        if (null != mDocument && null != parent) {
            // カーソル位置の子ノード一覧を取得する
            parentChildNodeList = parent.getChildNodes();
            if (null != parentChildNodeList) {
                nodeCount = parentChildNodeList.getLength();

                // With a path, the count is taken one level down, from the first child with that
                // name; without one, it is the cursor's own child count. Whitespace text nodes
                // between elements are counted too.
                if (null != path) {
                    for (int i = 0; i < nodeCount; i++) {
                        child = parentChildNodeList.item(i);
                        if (null != child) {
                            if (path.equals(child.getNodeName())) {
                                // ノード数を取得する
                                result = child.getChildNodes().getLength();
                                break;
                            }
                        }
                    }
                } else {
                    result = nodeCount;
                }
            }
        }

        // ノード数を返却して処理を終了する
        return result;
    }

    /**
     * 指定位置の値を取得します。<br>
     *
     * @param path 対象ノードのパス
     * @param index 対象ノードの位置（0-origin）
     * @return ノードのデータ
     */
    @Nullable
    public String getValue(@Nullable final String path, final int index) {
        return getValue(path, index, null);
    }

    /**
     * 指定位置の値を取得します。<br>
     *
     * @param path 対象ノードのパス
     * @param index 対象ノードの位置（0-origin）
     * @param defaultValue データを存在しない場合に使用されます。
     * @return ノードのデータ
     */
    @Nullable
    public String getValue(@Nullable final String path, final int index, @Nullable final String defaultValue) {
        // 変数宣言
        String result = defaultValue;
        Node parent = mCursor;
        NodeList parentChildNodeList = null;
        Node child = null;

        // 処理を行う
        if (null != mDocument && null != parent) {
            // pathに応じた処理を行う
            if (null != path && 0 < path.length() && 0 <= index) {
                parentChildNodeList = parent.getChildNodes();
                // The index covers all child nodes, including text and comment nodes, and the node
                // at that exact position must carry the name path, or defaultValue is returned.
                // For "<r><a>x</a><a>y</a></r>" with the cursor on r, getValue("a", 1) gives "y".
                if (null != parentChildNodeList && index < parentChildNodeList.getLength()) {
                    child = parentChildNodeList.item(index);
                    if (null != child && path.equals(child.getNodeName())) {
                        // getTextContent joins the text of all descendants, so an element with
                        // nested children returns their combined text.
                        result = child.getTextContent();
                    }
                }
            }
        }

        // 結果を返却して処理を終了する
        return result;
    }

    /**
     * 指定位置の子ノードへ移動します。<br>
     *
     * @param path 対象ノードのパス
     * @return 移動に成功した時=true
     */
    public boolean moveCursorChild(@Nullable final String path) {
        // 変数宣言
        Node parent = mCursor;
        NodeList parentChildNodeList = null;
        Node child = null;
        int nodeCount = 0;
        boolean result = false;

        // 処理を行う
        if (null != mDocument && null != parent) {
            // カーソル位置の子ノード一覧を取得する
            parentChildNodeList = parent.getChildNodes();
            if (null != parentChildNodeList && null != path && 0 < path.length()) {
                nodeCount = parentChildNodeList.getLength();
                // Only the first child with a matching name is entered; later siblings with the
                // same name are reachable through getValue's index, not through this method.
                for (int i = 0; i < nodeCount; i++) {
                    child = parentChildNodeList.item(i);
                    if (null != child) {
                        if (path.equals(child.getNodeName())) {
                            mCursor = child;
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        // 結果を返却して処理を終了する
        return result;
    }

    /**
     * 親ノードへ移動します。<br>
     *
     * @return 移動に成功した時=true
     */
    public boolean moveCursorParent() {
        // 変数宣言
        Node child = mCursor;

        // 処理を行う
        if (null != mDocument && null != child) {
            // From the root element this moves to the Document node, and from the Document to
            // null. It reports true in both cases, and a null cursor makes later calls fail until
            // openXml runs again.
            mCursor = child.getParentNode();
            return true;
        }

        return false;
    }

    /**
     * 指定したXML形式データを扱うための材料を用意します。<br>
     *
     * @param xmlSource 有効化するXML形式データ
     * @return データを扱う準備が出来た場合=true／出来なかった場合=false
     */
    public boolean openXml(@Nullable final String xmlSource) {
        // データが無い場合は処理しない
        if (null == xmlSource || 0 >= xmlSource.length()) {
            // Null or empty input returns false without touching the current document.
            return false;
        }

        // 変数宣言
        boolean result = false;

        // 処理を行う
        try {
            final StringReader sReader = new StringReader(xmlSource);
            final InputSource inSource = new InputSource(sReader);
            final DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();

            // With namespace awareness on, getNodeName still returns the qualified name such as
            // "p:item", which is what the other methods compare against.
            dFactory.setNamespaceAware(true);
            // 外部エンティティを読み込まないようにする
            try {
                dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // 未対応の環境では既定の設定のまま解析する
                CNMLACmnLog.out(e);
            }
            final DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
            // If parse throws, the previous document and cursor stay in place and false is
            // returned.
            mDocument = dBuilder.parse(inSource);

            if (null != mDocument) {
                // The first child may be a comment or processing instruction placed before the
                // root element, in which case that node becomes the cursor.
                mCursor = mDocument.getFirstChild();
                result = true;
            }
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }

        // 結果を返却して処理を終了する
        return result;
    }
}
