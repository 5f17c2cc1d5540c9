/*
 * Base SOAP helper over the native mscan library. It produces action URIs from action names,
 * namespace URIs from prefixes and client IDs, and extracts the code from a fault message. Each
 * operation is an instance method, and three of them also have a static form that needs no object.
 * The WS-Discovery, WS-MetaData and WSD scan subclasses inherit the instance methods and add their
 * own natives.
 */
package cpb.jp.co.canon.android.cnml.scan.soap;

public class CNMLSoapEnvelope {
    static {
        // Several classes in these packages load mscan this way. A repeated load of the same
        // library in one class loader is ignored by the JVM, so the order of class initialization
        // does not matter.
        System.loadLibrary("mscan");
    }

    /**
     * Instance natives receive this object as their JNI receiver. The public wrappers forward
     * their argument unchanged.
     */
    private native String nativeCnmlSOAPEnvelopeActionURIWithActionName(String actionName);
    private native String nativeCnmlSOAPEnvelopeFaultResponseWithSoapMessage(String aXMLMessage);
    private native String nativeCnmlSOAPEnvelopeGenerateClientID();
    private native String nativeCnmlSOAPEnvelopeNamespaceURIWithNamespacePrefix(String prefix);

    /**
     * Static counterparts of three of the instance natives. The fault-message operation has no
     * static form.
     */
    private native static String nativeCnmlSOAPEnvelopeStaticActionURIWithActionName(String actionName);
    private native static String nativeCnmlSOAPEnvelopeStaticGenerateClientID();
    private native static String nativeCnmlSOAPEnvelopeStaticNamespaceURIWithNamespacePrefix(String prefix);

    /**
     * 機能：アクション名に対応した、アクションURIを生成
     * 引数：[actionName] アクション名
     * 戻り値：アクションURI
     */
    public String actionURIWithActionName(String actionName) { return nativeCnmlSOAPEnvelopeActionURIWithActionName(actionName); }

    /**
     * 機能：Faultメッセージからコードを返す
     * 引数：[aXMLMessage] XMLメッセージ
     * 戻り値：コード
     */
    public String faultResponseWithSoapMessage(String aXMLMessage) { return nativeCnmlSOAPEnvelopeFaultResponseWithSoapMessage(aXMLMessage); }

    /**
     * 機能：クライアントIDの生成
     * 引数：なし
     * 戻り値：クライアントID
     */
    public String generateClientID() { return nativeCnmlSOAPEnvelopeGenerateClientID(); }

    /**
     * 機能：名前空間接頭辞に対応した、URIを生成
     * 引数：[prefix] 接頭辞
     * 戻り値：URI
     */
    public String namespaceURIWithNamespacePrefix(String prefix) { return nativeCnmlSOAPEnvelopeNamespaceURIWithNamespacePrefix(prefix); }

    /**
     * 機能：アクション名に対応した、アクションURIを生成（static版）
     * 引数：[actionName] アクション名
     * 戻り値：アクションURI
     */
    public static String staticActionURIWithActionName(String actionName) { return nativeCnmlSOAPEnvelopeStaticActionURIWithActionName(actionName); }

    /**
     * 機能：クライアントIDの生成（static版）
     * 引数：なし
     * 戻り値：クライアントID
     */
    public static String staticGenerateClientID() { return nativeCnmlSOAPEnvelopeStaticGenerateClientID(); }

    /**
     * 機能：名前空間接頭辞に対応した、URIを生成（static版）
     * 引数：[prefix] 接頭辞
     * 戻り値：URI
     */
    public static String staticNamespaceURIWithNamespacePrefix(String prefix) { return nativeCnmlSOAPEnvelopeStaticNamespaceURIWithNamespacePrefix(prefix); }
}
