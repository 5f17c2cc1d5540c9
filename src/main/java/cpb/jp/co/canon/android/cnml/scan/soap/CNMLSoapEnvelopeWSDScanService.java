/*
 * Builds the WSD scan-service SOAP requests and parses their replies through native mscan code.
 * The methods come in pairs. A …WithServiceURI or …WithElementName method builds a request message
 * from a service URI and client ID. A matching …WithSoapMessage method turns the reply's message
 * into a string, a boolean or a typed result. createScanJobWithServiceURI is the only method with
 * Java logic: it flattens a scan ticket into primitive arguments. Three static getters return the
 * element names that select what GetScannerElements asks for.
 */
package cpb.jp.co.canon.android.cnml.scan.soap;

import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScanJobResponse;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScanTicket;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScannerConfiguration;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScannerStatus;

/**
 * Inherits the client-ID and URI helpers of CNMLSoapEnvelope, whose static block loads mscan
 * before these natives run.
 */
public class CNMLSoapEnvelopeWSDScanService extends CNMLSoapEnvelope {

    private native boolean nativeCnmlSOAPEnvelopeCancelJobResponseWithSoapMessage(String soapMessage, String action);
    private native String nativeCnmlSOAPEnvelopeCancelJobWithServiceURI(String serviceURI, String jobIdentifier, String clientID);
    private native CNMLSoapEnvelopeScanJobResponse nativeCnmlSOAPEnvelopeCreateScanJobResponseWithSoapMessage(String soapMessage, String action);
    /**
     * Takes fifteen positional parameters. createScanJobWithServiceURI fills them from ticket
     * getters in this exact order, so any change here must be mirrored in that call.
     */
    private native String nativeCnmlSOAPEnvelopeCreateScanJobWithServiceURI(String serviceURI, String clientID, String imageSource, String documentType, String colorMode, int rotation, int resolutionWidth, int resolutionHeight, int mediaSizeWidth, int mediaSizeHeight, boolean inputSizeEnabled, int inputSizeOffsetX, int inputSizeOffsetY, int inputSizeWidth, int inputSizeHeight);
    /**
     * The three GetScannerElements parsers differ only in result type. Each takes the reply
     * message and a requested element name.
     */
    private native CNMLSoapEnvelopeScanTicket nativeCnmlSOAPEnvelopeGetScannerElementsResponseForDefaultScanTicketWithSoapMessage(String soapMessage, String aRequestedElementName);
    private native CNMLSoapEnvelopeScannerConfiguration nativeCnmlSOAPEnvelopeGetScannerElementsResponseForScannerConfigurationWithSoapMessage(String soapMessage, String aRequestedElementName);
    private native CNMLSoapEnvelopeScannerStatus nativeCnmlSOAPEnvelopeGetScannerElementsResponseForScannerStatusWithSoapMessage(String soapMessage, String aRequestedElementName);
    /**
     * The element name given here chooses which scanner element the request asks for.
     */
    private native String nativeCnmlSOAPEnvelopeGetScannerElementsWithElementName(String serviceURI, String aElementName, String clientID);
    private native String nativeCnmlSOAPEnvelopeRetrieveImageResponseWithSoapMessage(String soapMessage, String action);
    private native String nativeCnmlSOAPEnvelopeRetrieveImageWithServiceURI(String serviceURI, String jobIdentifier, String imageIdentifier, String clientID, String type);
    /**
     * Static element-name sources, readable without an instance. Their values feed
     * getScannerElementsWithElementName.
     */
    private native static String nativeCnmlSOAPEnvelopeStaticDefaultScanTicketElementName();
    private native static String nativeCnmlSOAPEnvelopeStaticScannerConfigurationElementName();
    private native static String nativeCnmlSOAPEnvelopeStaticScannerStatusElementName();

    /**
     * キャンセルリクエスト応答結果取得
     * @param soapMessage (IN) CancelJob要求リクエストのSOAPレスポンスパケット内のSOAPメッセージ内容
     * @param jobIdentifier (IN) CancelJob要求リクエストに渡したジョブを一意に決めるID。
     * @return 応答結果
     */
    public boolean cancelJobResponseWithSoapMessage(String soapMessage, String jobIdentifier){
        // Returns a plain boolean, so a caller learns only whether the cancel reply passed, with
        // no further detail.
        return nativeCnmlSOAPEnvelopeCancelJobResponseWithSoapMessage(soapMessage, jobIdentifier);
    }

    /**
     * キャンセルリクエスト（CancelJobアクションの要求）
     * @param serviceURI (IN) サービスのURI
     * @param jobIdentifier (IN) 要求リクエストを識別するID
     * @param clientID (IN) Client ID
     * @return キャンセルリクエストのSOAPメッセージ
     */
    public String cancelJobWithServiceURI(String serviceURI, String jobIdentifier, String clientID){
        // Builds a CancelJob request for the given job. The message of its reply is what
        // cancelJobResponseWithSoapMessage parses.
        return nativeCnmlSOAPEnvelopeCancelJobWithServiceURI(serviceURI, jobIdentifier, clientID);
    }

    /**
     * スキャンジョブ作成要求応答結果取得
     * @param soapMessage (IN) CreateScanJob要求リクエストのSOAPレスポンスパケット内のSOAPメッセージ内容
     * @param jobIdentifier (IN) 要求リクエストに渡した識別子
     * @return スキャンジョブ作成要求応答結果
     */
    public CNMLSoapEnvelopeScanJobResponse createScanJobResponseWithSoapMessage(String soapMessage, String jobIdentifier){
        // Counterpart of createScanJobWithServiceURI: it takes the message of that request's reply
        // and returns a CNMLSoapEnvelopeScanJobResponse.
        return nativeCnmlSOAPEnvelopeCreateScanJobResponseWithSoapMessage(soapMessage, jobIdentifier);
    }

    /**
     * スキャンジョブ作成要求（CreateScanJobアクションの要求）
     * @param serviceURI (IN) サービスのURI
     * @param clientID (IN) Client ID
     * @param ticket (IN) スキャンチケット
     * @return スキャンジョブ作成要求のSOAPメッセージ
     */
    public String createScanJobWithServiceURI(String serviceURI, String clientID, CNMLSoapEnvelopeScanTicket ticket){
        // ticket must not be null, because its first getter runs before the native call. Values
        // are read from the ticket at call time, so changing the ticket afterwards does not alter
        // this message. Rotation, resolution, media size and the input-size offsets and extents
        // cross as ints. For example, a ticket with a resolution of 300 by 300 sends 300 as the
        // seventh and eighth arguments. The input-size block is sent together with its enabled
        // flag.
        return nativeCnmlSOAPEnvelopeCreateScanJobWithServiceURI(
                serviceURI,
                clientID,
                ticket.getImageSource(),
                ticket.getDocumentType(),
                ticket.getColorMode(),
                ticket.getRotation(),
                ticket.getResolutionWidth(),
                ticket.getResolutionHeight(),
                ticket.getMediaSizeWidth(),
                ticket.getMediaSizeHeight(),
                ticket.isInputSizeEnabled(),
                ticket.getInputSizeOffsetX(),
                ticket.getInputSizeOffsetY(),
                ticket.getInputSizeWidth(),
                ticket.getInputSizeHeight()
        );
    }

    /**
     * デフォルトスキャンチケット要求応答結果取得
     * @param soapMessage (IN) GetScannerElements要求リクエストのSOAPレスポンスパケット内のSOAPメッセージ内容
     * @param jobIdentifier (IN) 要求リクエストに渡した識別子
     * @return デフォルトスキャンチケット要求応答結果
     */
    public CNMLSoapEnvelopeScanTicket getScannerElementsResponseForDefaultScanTicketWithSoapMessage(String soapMessage, String jobIdentifier){
        // The second argument reaches the native parser as its requested-element argument,
        // unchanged.
        return nativeCnmlSOAPEnvelopeGetScannerElementsResponseForDefaultScanTicketWithSoapMessage(soapMessage, jobIdentifier);
    }

    /**
     * スキャナー構成要求応答結果取得
     * @param soapMessage (IN) GetScannerElements要求リクエストのSOAPレスポンスパケット内のSOAPメッセージ内容
     * @param jobIdentifier (IN) 要求リクエストに渡した識別子
     * @return スキャナー構成要求応答結果
     */
    public CNMLSoapEnvelopeScannerConfiguration getScannerElementsResponseForScannerConfigurationWithSoapMessage(String soapMessage, String jobIdentifier){
        // Parses the reply for the scanner-configuration element into a
        // CNMLSoapEnvelopeScannerConfiguration.
        return nativeCnmlSOAPEnvelopeGetScannerElementsResponseForScannerConfigurationWithSoapMessage(soapMessage, jobIdentifier);
    }

    /**
     * スキャナーステータス要求応答結果取得
     * @param soapMessage (IN) GetScannerElements要求リクエストのSOAPレスポンスパケット内のSOAPメッセージ内容
     * @param jobIdentifier (IN) 要求リクエストに渡した識別子
     * @return スキャナーステータス要求応答結果
     */
    public CNMLSoapEnvelopeScannerStatus getScannerElementsResponseForScannerStatusWithSoapMessage(String soapMessage, String jobIdentifier){
        // Each call parses a single reply, so fresh status needs a new GetScannerElements request
        // and a new parse.
        return nativeCnmlSOAPEnvelopeGetScannerElementsResponseForScannerStatusWithSoapMessage(soapMessage, jobIdentifier);
    }

    /**
     * XML要求（GetScannerElementsアクションの要求）
     * @param serviceURI (IN) サービスのURI
     * @param elementName (IN) 要素名
     * @param clientID (IN) クライアントID
     * @return XML要求のSOAPメッセージ
     */
    public String getScannerElementsWithElementName(String serviceURI, String elementName, String clientID){
        // One request asks for one element name. The three static getters of this class supply the
        // names for the default ticket, the configuration and the status.
        return nativeCnmlSOAPEnvelopeGetScannerElementsWithElementName(serviceURI, elementName, clientID);
    }

    /**
     * スキャンイメージデータ取得応答結果取得
     * @param soapMessage (IN) RetrieveImage要求リクエストのSOAPレスポンスパケット内のSOAPメッセージ内容
     * @param jobIdentifier (IN) 要求リクエストに渡した識別子
     * @return スキャンイメージデータ取得応答結果
     */
    public String retrieveImageResponseWithSoapMessage(String soapMessage, String jobIdentifier){
        // Unlike the other parsers, this one returns its result as a String rather than as a typed
        // object.
        return nativeCnmlSOAPEnvelopeRetrieveImageResponseWithSoapMessage(soapMessage, jobIdentifier);
    }

    /**
     * スキャンイメージデータ取得要求（RetrieveImageアクションの要求）
     * @param serviceURI (IN) サービスのURI
     * @param jobIdentifier (IN) 要求リクエストを識別するID
     * @param imageIdentifier (IN) イメージ識別子
     * @param clientID (IN) Client ID
     * @param type (IN) タイプ
     * @return スキャンイメージデータ取得要求のSOAPメッセージ
     */
    public String retrieveImageWithServiceURI(String serviceURI, String jobIdentifier, String imageIdentifier, String clientID, String type){
        // Both the job and image identifiers go into the request. The message of its reply is what
        // retrieveImageResponseWithSoapMessage parses.
        return nativeCnmlSOAPEnvelopeRetrieveImageWithServiceURI(serviceURI, jobIdentifier, imageIdentifier, clientID, type);
    }

    /**
     【意味】デフォルトスキャンチケット要素名返却
     【戻り値】
     (1) 要素名
     デフォルトスキャンチケットに対応する要素名。
     */
    public static String defaultScanTicketElementName(){return nativeCnmlSOAPEnvelopeStaticDefaultScanTicketElementName();}

    /**
     【意味】スキャナー構成要素名返却
     【戻り値】
     (1) 要素名
     スキャナー構成に対応する要素名。
     */
    public static String scannerConfigurationElementName(){return nativeCnmlSOAPEnvelopeStaticScannerConfigurationElementName();}

    /**
     【意味】スキャナーステータス要素名返却
     【戻り値】
     (1) 要素名
     スキャナーステータスに対応する要素名。
     */
    public static String scannerStatusElementName(){return nativeCnmlSOAPEnvelopeStaticScannerStatusElementName();}

}
