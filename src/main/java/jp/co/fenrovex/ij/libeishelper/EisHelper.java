/*
 * Registers a printer with a member-information server and hands back a registration URL, and
 * separately fetches a connect ID, all through static calls after the native library loads. The
 * three registration entry points differ only in the ABP and CPC flags they pass to
 * requestRegistrationUrlMain. That method reads printer info through PrinterSequence and picks a
 * registration method with decideRegType. It then obtains a printer ID by that method's route and
 * posts everything to the CAPI sequence. Errors thrown as EISException carry their own result and
 * detailed codes and become an EisResult in one catch. Caller buffers are cleared first and filled
 * only when a URL comes back as OK or maintenance.
 */
package jp.co.fenrovex.ij.libeishelper;

import jp.co.fenrovex.ij.libeishelper.capi.CAPIRequestParam;
import jp.co.fenrovex.ij.libeishelper.capi.CAPIResponse;
import jp.co.fenrovex.ij.libeishelper.capi.CAPISequence;
import jp.co.fenrovex.ij.libeishelper.printer.AbpInformation;
import jp.co.fenrovex.ij.libeishelper.printer.PrinterConsts;
import jp.co.fenrovex.ij.libeishelper.printer.PrinterSequence;
import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISConnectionErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.EISException;
import jp.co.fenrovex.ij.libeishelper.tools.EISPrinterErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.EISServerErrorException;
import jp.co.fenrovex.ij.libeishelper.wapi.ConnectIDRequestParam;
import jp.co.fenrovex.ij.libeishelper.wapi.ConnectIDSequence;
import jp.co.fenrovex.ij.libeishelper.wapi.PrinterIDRequestParam;
import jp.co.fenrovex.ij.libeishelper.wapi.PrinterIDResponse;
import jp.co.fenrovex.ij.libeishelper.wapi.PrinterIDSequence;
import jp.co.fenrovex.ij.libeishelper.wapi.TokenRequestParam;
import jp.co.fenrovex.ij.libeishelper.wapi.TokenResponse;
import jp.co.fenrovex.ij.libeishelper.wapi.TokenSequence;

/**
 * Has no instance state; every entry point is static and builds fresh sequence objects on each
 * call, so calls share nothing but the loaded native library.
 */
public class EisHelper {
    
    static {        
        // ネイティブライブラリのロード
        System.loadLibrary("eis-helper");        
    }
    
    /**
     * These codes are both the int that requestConnectID returns and the resultCode of EisResult;
     * the EISException catch copies e.getCode() into that same field.
     */
    public static final int OK = 10;              
    public static final int SERVER_MAINTENANCE = 20;              
    public static final int PRINTER_ERROR = 90;              
    public static final int SERVER_ERROR = 91;              
    public static final int SERVER_DISCONNECT = 92;       
    public static final int ERROR = 100;
    public static final int PARAMETER_ERROR = 101;
    
    /**
     * Sent to the server inside CAPIRequestParam on every registration, so changing it changes
     * what the server receives.
     */
    private static final String EISHELPER_VERSION = "1.7.2";
    
    /**
     * Eishelper処理結果
     */
    public static class EisResult {
        /** 結果コード　*/
        private int resultCode;
        /** 結果詳細コード　*/
        private DetailedCode detailedCode;
        
        /**
         * Accepts any int and any DetailedCode without checks; values coming from an EISException
         * are stored as they arrive.
         */
        public EisResult(int resultCode, DetailedCode detailedCode){
            this.resultCode = resultCode;
            this.detailedCode = detailedCode;
        };
        
        /**
        * 結果詳細コード 取得
        *
        * @return DetailedCode 結果詳細コード
        */
        public DetailedCode getDetailedCode(){
            return this.detailedCode;
        }
        /**
        * 結果コード 取得
        *
        * @return int 結果コート
        */
        public int getResultCode() {
            return this.resultCode;
        }
        
        /**
        * 結果詳細コード 設定
        *
        * @param detailedCode　結果詳細コート
        */
        public void setDetailedCode(DetailedCode detailedCode){
            this.detailedCode = detailedCode;
        }

        /**
        * 結果コード 設定
        *
        * @param resultCode　結果コート
        */
        public void setResultCode(int resultCode){
            this.resultCode = resultCode;
        }
    };
    
    /**
     * 詳細エラーコード
     */
    public enum DetailedCode {
        /** 引数エラー */
        DC_PARAMETER_ERROR,
        /** プリンタ情報取得エラー（通信エラー） */
        DC_GET_PRINTER_INFO_COMMUNICATION_ERROR,
        /** プリンタ情報取得エラー（電源オフ中） */
        DC_GET_PRINTER_INFO_OFF_POWER_ERROR,
        /** プリンタ情報取得エラー（ビジー中） */
        DC_GET_PRINTER_INFO_BUSY_ERROR,
        /** プリンタ情報取得エラー（内部エラー） */
        DC_GET_PRINTER_INFO_INTERNAL_ERROR,
        /** プリンタ情報取得エラー（その他プリンタ側エラー） */
        DC_GET_PRINTER_INFO_OTHER_ERROR,
        /** アクセストークン取得エラー（サーバー接続エラー） */
        DC_GET_TOKEN_CONNECTION_ERROR,
        /** アクセストークン取得エラー（サーバーエラー） */
        DC_GET_TOKEN_4XX5XX_ERROR,
        /** アクセストークン取得エラー（その他エラー） */
        DC_GET_TOKEN_OTHER_ERROR,
        /** Printer IDの取得エラー （プリンタ通信エラー/プリンタ通信以外）*/
        DC_GET_PRINTER_ID_FROM_PRINTER_COMMUNICATION_ERROR,
        /** Printer IDの取得エラー（電源OFF中）*/
        DC_GET_PRINTER_ID_FROM_PRINTER_OFF_POWER_ERROR,
        /** Printer IDの取得エラー（プリンタビジー中） */
        DC_GET_PRINTER_ID_FROM_PRINTER_BUSY_ERROR,
        /** Printer IDの取得エラー（バックエンドタイムアウトエラー） */
        DC_GET_PRINTER_ID_FROM_PRINTER_BACKEND_TIMEOUT_ERROR,
        /** WebServiceAgreement設定エラー（プリンタ通信エラー/プリンタ通信以外） */
        DC_SET_WEB_SERVICE_AGREEMENT_COMMUNICATION_ERROR,
        /** WebServiceAgreement設定エラー（電源OFF中） */
        DC_SET_WEB_SERVICE_AGREEMENT_OFF_POWER_ERROR,
        /** WebServiceAgreement設定エラー（ビジー中） */
        DC_SET_WEB_SERVICE_AGREEMENT_BUSY_ERROR,
        /** WebServiceAgreement設定エラー（内部エラー）*/
        DC_SET_WEB_SERVICE_AGREEMENT_INTERNAL_ERROR,
        /** WebServiceAgreement設定エラー（その他エラー）*/
        DC_SET_WEB_SERVICE_AGREEMENT_OTHER_ERROR,
        /** Connectivityエラー（通信完了前） */
        DC_CONNECTIVITY_RESULT_NONE_ERROR,
        /** Connectivityエラー（状態確認中） */
        DC_CONNECTIVITY_RESULT_CONFIRMING_ERROR,
        /** Connectivityエラー（サーバーエラー）*/
        DC_CONNECTIVITY_RESULT_SERVER_ERROR,
        /** Connectivityエラー（サーバー接続タイムアウト）*/
        DC_CONNECTIVITY_RESULT_CONNECT_TIMEOUT_ERROR,
        /** Connectivityエラー（インターネット接続切れ） */
        DC_CONNECTIVITY_RESULT_NOT_CONNECT_INTERNET_ERROR,
        /** Connectivityエラー（その他エラー） */
        DC_CONNECTIVITY_RESULT_OTHER_CONNECT_ERROR,
        /** Connectivityエラー（データ通信エラー）*/
        DC_CONNECTIVITY_RESULT_COMMUNICATION_ERROR,
        /** Connectivityエラー（電源OFF中）*/
        DC_CONNECTIVITY_RESULT_OFF_POWER_ERROR,
        /** Connectivityエラー（プリンタビジー）*/
        DC_CONNECTIVITY_RESULT_BUSY_ERROR,
        /** Connectivityエラー（内部エラー）*/
        DC_CONNECTIVITY_RESULT_INTERNAL_ERROR,
        /** Connectivityエラー（その他プリンタ側エラー）*/
        DC_CONNECTIVITY_RESULT_OTHER_ERROR,
        /** Printer IDの取得エラー（真正サーバ通信エラー） */
        DC_GET_PRINTER_ID_FROM_SERVER_CONNECTION_ERROR,
        /** Printer IDの取得エラー（真正サーバ4xx/5xx応答エラー）*/
        DC_GET_PRINTER_ID_FROM_SERVER_4XX5XX_ERROR,
        /** Printer IDの取得エラー（真正サーバその他エラー）*/
        DC_GET_PRINTER_ID_FROM_SERVER_OTHER_ERROR,
        /** 正常終了 */
        DC_OK,
        /** サーバーメンテナンス中 */
        DC_SERVER_MAINTENANCE,
        /** 会員情報サーバ通信失敗 */
        DC_CAPI_CONNECTION_ERROR,
        /** 会員情報サーバ4xx/5xx応答失敗 */
        DC_CAPI_4XX5XX_ERROR,
        /** 会員情報サーバその他失敗 */
        DC_CAPI_OTHER_ERROR,
        /**その他エラー*/
        DC_OTHER_ERROR;
    }
        
    
    /**
     * プリンタ登録状態 
     * CPCから設定に使用するパラメータ
     */
    public enum CpcRegistrationStatus {
        /** プリンタ登録済みの場合 */
        REGISTERED,
        /** プリンタ未登録の場合 */
        NOT_REGISTERED,
        /** プリンタ登録状態不明な場合 */
        UNKNOWN,
    };
    
    /**
     * 個体特定タイプ
     */
    public enum RegType {
       /**
        * RegTypeAuto is also what decideRegType returns when no rule matches, which makes
        * registration go ahead with no printer ID and a server status of -99.
        */
       RegTypeAuto,      // 自動判別
       RegTypeIkkyu,     // 一給式
       RegTypeSky2,      // Cloud2基盤
       RegTypeSkyIkkyu,  // Cloud2 一給式   
       RegTypeSkyIkkyu2, // Cloud2 一給式 (ABPモード)
    };


    /**
     * 個体特定方式の判定
     * @param prnregion - 仕向け
     * @param isSupportIkkyu - 一給式をサポートするか
     * @param isSupportWebServiceAgreement -  WebServiceAgreementコマンドをサポートするか 
     * @param ikkyuType - 一給式TYPE  
     * @param isAbp - ABPモードか 
     * @return 個体特定方式 
     */
    private static RegType decideRegType(String prnregion, boolean isSupportIkkyu, boolean isSupportWebServiceAgreement, int ikkyuType, boolean isAbp) {

        // Stays RegTypeAuto unless one of the region cases below assigns a type, so unhandled
        // branches fall back to automatic detection.
        RegType regtype = RegType.RegTypeAuto; 
   
        // 仕向けが未設定、または判定対象外の仕向けの場合は自動判別とする
        // WebServiceAgreementコマンドが未サポートでもABP時はCloud2方式として振る舞う

        // プリンタの仕向けに基づき判断
        if ( !prnregion.equals("") ) {
            // A null prnregion already throws NullPointerException in the check above, and the
            // caller's general catch turns that into SERVER_ERROR with DC_CAPI_OTHER_ERROR.
            switch ( prnregion ) {
                // Region "1" only ever yields the ikkyu types; with isSupportIkkyu false it stays
                // RegTypeAuto even if WebServiceAgreement or ABP is present, e.g. ("1", false,
                // true, 0, true) gives RegTypeAuto.
                case "1":
                    if ( isSupportIkkyu ) {
                        // An ikkyuType of 2 selects one of the Cloud2 ikkyu types; any other
                        // value, including 0, gives plain RegTypeIkkyu here.
                        if ( ikkyuType == 2 ) {
                            if ( isAbp ) {
                                // ABPモードの場合はRegTypeSkyIkkyu2と判定する
                                regtype = RegType.RegTypeSkyIkkyu2;
                            } else {
                                // 一給式ランク違いの場合のみ、即時にRegTypeSkyIkkyuと判定する
                                regtype = RegType.RegTypeSkyIkkyu;
                            }
                        } else {
                            regtype = RegType.RegTypeIkkyu;
                        }
                    }
                    break;
                // Regions "3" and "B" never yield plain RegTypeIkkyu: with ikkyu support but a
                // type other than 2 they go to RegTypeSky2 only if WebServiceAgreement or ABP is
                // set, so ("B", true, false, 1, false) stays RegTypeAuto.
                case "3":
                case "B":
                    if ( isSupportIkkyu ) {
                        if ( ikkyuType == 2 ) {
                            if (isAbp) {
                                // ABPモードの場合はRegTypeSkyIkkyu2と判定する
                                regtype = RegType.RegTypeSkyIkkyu2;
                            } else {
                                // 一給式ランク違いの場合のみ、即時にRegTypeSkyIkkyuと判定する
                                regtype = RegType.RegTypeSkyIkkyu;
                            }
                        } else {
                            if (isSupportWebServiceAgreement || isAbp) {
                                regtype = RegType.RegTypeSky2;
                            }
                        }
                    } else {
                        if (isSupportWebServiceAgreement || isAbp) {
                            regtype = RegType.RegTypeSky2;
                        }
                    }
                    break;     
                // Regions "4" and "C" differ from "3"/"B" only in that ikkyu support with a type
                // other than 2 gives RegTypeIkkyu instead of trying RegTypeSky2.
                case "4":
                case "C":
                    if ( isSupportIkkyu ) {
                        if ( ikkyuType == 2 ) {
                            if (isAbp) {
                                // ABPモードの場合はRegTypeSkyIkkyu2と判定する
                                regtype = RegType.RegTypeSkyIkkyu2;
                            } else {
                                // 一給式ランク違いの場合のみ、即時にRegTypeSkyIkkyuと判定する
                                regtype = RegType.RegTypeSkyIkkyu;
                            }
                        } else {
                            regtype = RegType.RegTypeIkkyu;
                        }
                    } else {
                        if (isSupportWebServiceAgreement || isAbp) {
                            regtype = RegType.RegTypeSky2;
                        }
                    }
                    break;
             }
        }
        // Any region not listed, including the empty string, returns RegTypeAuto.
        return regtype;
    }
   
    /**
     * サーバーからのプリンタIDの取得 
     * @param prnInfoObj - プリンタ情報
     * @return   PrinterID
     * @throws  EISServerErrorException プリンタID取得エラー例外
     */
    private static PrinterIDResponse getPrinterIDFromServer( PrinterSequence.PrinterInfoObject prnInfoObj ) 
                                       throws EISServerErrorException {

            // Builds the request from the model name, serial number, region and MAC address, and
            // uses a new PrinterIDSequence per call; any exception it raises goes on to the
            // catches in requestRegistrationUrlMain.
            PrinterIDRequestParam printerIDRequestParam = new PrinterIDRequestParam(prnInfoObj.modelName,
                                                                                    prnInfoObj.serialNumber,
                                                                                    prnInfoObj.prnregion,
                                                                                    prnInfoObj.macAddress); 
            PrinterIDSequence printerIDSequence = new PrinterIDSequence();
            return printerIDSequence.getPrinterIDFromServer(printerIDRequestParam);           
    }
    /**
    * ConnectID取得
    *
    * @param  String deviceSerialNumber    ：デバイスシリアルナンバー
    * @param  String deviceModelName        ：デバイスモデル名
    * @param  String deviceType                 ：デバイス区分
    * @param StringBuffer connectID                 ：コネクトID
    *
    * @return 正常時：OK(10)
    *                  異常時：SERVER_ERROR(91)
    *                  サーバー接続異常：SERVER_DISCONNECT(92)
    *                  パラメータ異常：ERROR(100)
    */
    public static int requestConnectID(String deviceSerialNumber, String deviceModelName,
                                                           String deviceType, StringBuffer connectID) {
        // Set on every path below; there is no default return value.
        int result;

        // The buffer is emptied before any check, so on every failure the caller sees it empty; a
        // null buffer is allowed and the fetched ID is then just not handed back.
        if(connectID != null){
            connectID.setLength(0);
        }

        // Only deviceType is validated: null, empty or "7" returns ERROR with no server call,
        // while a null serial number or model name is passed on to the request.
        if(CommonUtil.isNullOrEmpty(deviceType) ||
           deviceType.equals("7") ) {
            result = ERROR;
        } else {
            // Preset so that a server reply with a null or empty connect ID, which throws nothing,
            // still ends as SERVER_ERROR.
            result = SERVER_ERROR;
            try {
                ConnectIDRequestParam connectIDRequestParam = new ConnectIDRequestParam(deviceModelName, deviceSerialNumber);
                ConnectIDSequence connectIDSequence = new ConnectIDSequence();
                // If the sequence returns a null response, the NullPointerException lands in the
                // general catch below and also yields SERVER_ERROR.
                String jsonConnID = connectIDSequence.getConnectIDFromServer(connectIDRequestParam).getConnectId();
                if(!CommonUtil.isNullOrEmpty(jsonConnID)){
                    if(connectID != null){
                        connectID.append(jsonConnID);
                    }
                    result = OK;
                }
            } catch( EISServerErrorException e ) {
                result = SERVER_ERROR;
            } catch( EISConnectionErrorException e ) {
                // Connection failures are the only case mapped to SERVER_DISCONNECT; the specific
                // catches must stay ahead of the general Exception catch or they would never be
                // reached.
                result = SERVER_DISCONNECT;
            } catch ( Exception e ) {
                result = SERVER_ERROR;
            }
        }

       return result;
    }


    /**
     * 登録URLの取得
     *
     * @param connectToken       プリンターコネクショントークン
     * @param strUrl1             決済サーバ接続時の「アプリ固有情報」
     * @param strUrlBuf           登録URL
     * @return                      結果コード
     */
    public static EisResult requestRegistrationUrl( String connectToken, String strUrl1, StringBuffer strUrlBuf ) {

        // Plain entry: isAbp false keeps ABP from lifting regions "3"/"B"/"4"/"C" to RegTypeSky2,
        // no ABP information is sent and the CPC path is off.
        return requestRegistrationUrlMain( connectToken, strUrl1, strUrlBuf, false, null, false, CpcRegistrationStatus.UNKNOWN );
    }
       
    private static EisResult requestRegistrationUrlMain ( String connectToken, String strUrl1, StringBuffer strUrlBuf,
                                                        boolean isAbp, AbpInformation abpInformation, boolean isCpc, CpcRegistrationStatus cpcRegistrationStatus ) {

        // Cleared before the parameter check, so even a PARAMETER_ERROR result leaves the caller's
        // buffer empty.
        if (strUrlBuf != null) {
            strUrlBuf.setLength(0);
        }

        // Only connectToken is checked; a null strUrl1 or abpInformation is passed on as is.
        if(connectToken == null){
            return new EisResult(PARAMETER_ERROR, DetailedCode.DC_PARAMETER_ERROR);
        }

        try {
            // DC_OK is replaced only on the printer-internet-error path, which still returns OK
            // but with that detailed code; branches that set no ID send empty IDs and a status of
            // 0.
            DetailedCode detailedCode = DetailedCode.DC_OK;
            String printerID = "";
            String tempPrinterID = "";
            int serverStatus = 0;

            // プリンタ情報取得シーケンス
            PrinterSequence prnSeq = new PrinterSequence();
            // Every later step depends on this printer info; anything thrown here ends in the
            // catches at the bottom.
            PrinterSequence.PrinterInfoObject prnInfoObj = prnSeq.requestGetPrinterInfo(connectToken);

            // 個体特定方式の判定
            RegType regType = decideRegType(prnInfoObj.prnregion,
                                        prnInfoObj.isSupportIkkyu, prnInfoObj.isSupportWebServiceAgreement,
                                        prnInfoObj.ikkyuType, isAbp);

            // Stays CF_SUCCESS on every branch that skips the connectivity loop, and that value is
            // still sent to the server in CAPIRequestParam.
            PrinterConsts.ConnectivityError connectivityErr = PrinterConsts.ConnectivityError.CF_SUCCESS;
            
            // 個体特定方式による分岐 
            //   Cloud2一給式 動作(1) コネクティビティチェック   動作(2) プリンタID取得  
            //   一給式       動作(1) アクセストークン取得      動作(2) トークン受け渡しによる登録   
            if (regType.equals(RegType.RegTypeIkkyu)) {

                // Ikkyu route: an access token is fetched from the server by MAC address and
                // region, then handed to the printer, which answers with the printer ID, temp ID
                // and an error code used as the server status.
                TokenRequestParam tokenRequestParam = new TokenRequestParam(prnInfoObj.macAddress, prnInfoObj.prnregion);
                TokenSequence tokenSequence = new TokenSequence();
                TokenResponse tokenResponse = tokenSequence.getTokenFromServer(tokenRequestParam);

                // アクセストークン受渡しシーケンス
                PrinterSequence.PrinterIdObject prnIdObj = prnSeq.requestGetPrinterId(tokenResponse.getUrl(), tokenResponse.getAccessToken(),
                                                                                      tokenResponse.getRefreshToken(),connectToken);
                // The printer's error code becomes serverStatus and is sent to the CAPI server
                // unchanged.
                printerID = prnIdObj.printerId;
                tempPrinterID = prnIdObj.tempPrinterId;
                serverStatus = prnIdObj.errorCode;

            } else if ((regType.equals(RegType.RegTypeSkyIkkyu)) || (regType.equals(RegType.RegTypeSkyIkkyu2))) {

                // CPC向けの場合は、PrinterID取得、それ以外はコネクティビティ登録シーケンス実行
                if (isCpc) {
                   // CPC向け
                   PrinterIDResponse printerIDResponse = getPrinterIDFromServer(prnInfoObj);
                   // The CPC call skips both the service-agreement command and the connectivity
                   // polling, and fetches the printer ID from the server at once.
                   printerID = printerIDResponse.getPrinterId() ;
                   tempPrinterID = printerIDResponse.getTempPrinterId() ;                
                } else {

                    // 一給式プリンタ登録シーケンス
                    // コネクティビティシーケンス (ABPモードの有無とABP情報を渡して実行)
                    prnSeq.setServiceAgreementConnect(connectToken, isAbp, abpInformation);

                    // The clock starts after the service-agreement command, so the 180 second
                    // limit covers only the polling.
                    long startTime = System.currentTimeMillis();
                    // Preset to RETRY so the loop below polls at least once.
                    connectivityErr = PrinterConsts.ConnectivityError.RETRY;

                    while( true ) {
    
                        if( connectivityErr != PrinterConsts.ConnectivityError.RETRY ) {
                            break;
                        } else {
                            // 180秒一定間隔: 毎秒 で GetConnectivityRes
                            connectivityErr = prnSeq.getConnectivityRes(connectToken);
                            // The time limit is checked only while the answer is still RETRY, e.g.
                            // a RETRY seen after 180001 ms exits at once; a non-RETRY answer still
                            // sleeps one second before the loop top breaks.
                            if((connectivityErr == PrinterConsts.ConnectivityError.RETRY) &&
                               ((System.currentTimeMillis() - startTime) > 180000)){
                                break;
                            }
                            // An interrupt during this sleep throws InterruptedException, handled
                            // by its own catch below.
                            Thread.sleep(1000);
                        }
                    }
    
                     // Reaching RETRY here means the time limit ran out; only CF_SUCCESS and
                     // PRINTER_INTERNET_ERROR continue to registration, the other handled cases
                     // throw.
                     switch( connectivityErr ) {
                         case CF_SUCCESS:
                                 // Same server lookup as the CPC and Cloud2 routes, done only once
                                 // the printer reports connectivity success.
                                 PrinterIDResponse printerIDResponse = getPrinterIDFromServer(prnInfoObj);
                                 printerID = printerIDResponse.getPrinterId() ;
                                 tempPrinterID = printerIDResponse.getTempPrinterId() ;
                             break;
                         case PRINTER_ERROR:
                             // The printer error code picks the detailed code: 2 internal, 5
                             // communication, 8 busy, 11 power off, and any other value the
                             // catch-all.
                             switch(connectivityErr.getErrorCode()) {
                                 case 2:
                                     throw new EISPrinterErrorException(DetailedCode.DC_CONNECTIVITY_RESULT_INTERNAL_ERROR);
                                 case 5:
                                     throw new EISPrinterErrorException(DetailedCode.DC_CONNECTIVITY_RESULT_COMMUNICATION_ERROR);
                                 case 8:
                                     throw new EISPrinterErrorException(DetailedCode.DC_CONNECTIVITY_RESULT_BUSY_ERROR);
                                 case 11:
                                     throw new EISPrinterErrorException(DetailedCode.DC_CONNECTIVITY_RESULT_OFF_POWER_ERROR);
                                 default:
                                     throw new EISPrinterErrorException(DetailedCode.DC_CONNECTIVITY_RESULT_OTHER_ERROR);
                             }
                         // Does not throw: the detailed code is recorded and registration goes on
                         // with empty printer IDs, so the caller gets OK with an error detail;
                         // unlisted sub-errors keep DC_OK.
                         case PRINTER_INTERNET_ERROR:
                             switch(connectivityErr.getConnectivityError()) {
                                 case SERVER_ERR:
                                     detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_SERVER_ERROR;
                                     break;
                                 case CONNECT_TIMEOUT:
                                     detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_CONNECT_TIMEOUT_ERROR;
                                     break;
                                 case NOT_CONNECT_INTERNET:
                                     detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_NOT_CONNECT_INTERNET_ERROR;
                                     break;
                                 case OTHER_CONNECT_ERR:
                                     detailedCode = DetailedCode.DC_CONNECTIVITY_RESULT_OTHER_CONNECT_ERROR;
                                     break;
                             }
                             break;
                         case RETRY:
                             // After the time limit, NONE and CONFIRMING get their own detailed
                             // codes and every other sub-state gets the catch-all.
                             switch(connectivityErr.getConnectivityError()){
                                 case NONE:
                                     throw new EISPrinterErrorException(DetailedCode.DC_CONNECTIVITY_RESULT_NONE_ERROR);
                                 case CONFIRMING:
                                     throw new EISPrinterErrorException(DetailedCode.DC_CONNECTIVITY_RESULT_CONFIRMING_ERROR);
                                 default:
                                     throw new EISPrinterErrorException(DetailedCode.DC_CONNECTIVITY_RESULT_OTHER_ERROR);
                             }
                     }
    
                     // Read only on the success and internet-error paths, because every other case
                     // above has thrown.
                     serverStatus = connectivityErr.getServerStatus();
                }
            } else if (regType.equals(RegType.RegTypeSky2)) {

                // Cloud2方式の登録シーケンス(コネクティビティチェックなし)
                PrinterIDResponse printerIDResponse = getPrinterIDFromServer(prnInfoObj);
                // Cloud2 route: no connectivity check, the printer ID comes straight from the
                // server.
                printerID = printerIDResponse.getPrinterId() ;
                tempPrinterID = printerIDResponse.getTempPrinterId() ;
            } else {
                // 自動判別の場合はプリンタIDなしで登録
                serverStatus = -99;
            }   


            // Carries the printer identity, server status, both IDs, the library version, the
            // connectivity result and strUrl1; on the automatic route the IDs are empty and the
            // status is -99.
            CAPIRequestParam param = new CAPIRequestParam(prnInfoObj.modelName, prnInfoObj.serialNumber,
                                              prnInfoObj.prnregion, serverStatus,
                                              tempPrinterID, printerID, EISHELPER_VERSION, connectivityErr, strUrl1);

            CAPISequence capiSeq = new CAPISequence();
            // The CPC flag and registration status reach the server only here; non-CPC callers
            // pass false and UNKNOWN.
            CAPIResponse res = capiSeq.registerPrinterToServer(param, isCpc, cpcRegistrationStatus);
            String retUrl = res.getRedirectURL();
            String resCode = res.getResultCode();

            // Only a reply with both fields empty fails here; a null field throws in isEmpty and
            // the general catch gives the same result, while any other result code with a URL
            // falls through to OK.
            if ( resCode.isEmpty() && retUrl.isEmpty() ) {
                return new EisResult(SERVER_ERROR, DetailedCode.DC_CAPI_OTHER_ERROR); 
            }else if (resCode.equals("CAPI_OUT_SERVICE")) {
                if (strUrlBuf != null) {
                    strUrlBuf.append(retUrl);
                }
                return new EisResult(SERVER_MAINTENANCE, DetailedCode.DC_SERVER_MAINTENANCE);
            }

            // Reached for every other reply, e.g. an empty result code with a URL, so the URL is
            // appended and OK is returned.
            if (strUrlBuf != null) {
                strUrlBuf.append(retUrl);
            }
            return new EisResult(OK, detailedCode);

        } catch ( EISException e ) {
            // Printer, server and connection errors raised above, such as the connectivity
            // failures, keep their own result and detailed codes here.
            return new EisResult(e.getCode(), e.getDetailedCode());

        } catch ( InterruptedException e ) {
            // The interrupt status is restored so that callers can see the cancellation.
            Thread.currentThread().interrupt();
            return new EisResult(ERROR, DetailedCode.DC_OTHER_ERROR);

        } catch ( Exception e ) {
            // This catch collapses everything that is not an EISException into SERVER_ERROR with
            // DC_CAPI_OTHER_ERROR. That includes a null prnregion and a null response field.
            return new EisResult(SERVER_ERROR, DetailedCode.DC_CAPI_OTHER_ERROR); 
        }
    }

    /**
     * ABPモード時の登録URLの取得
     *
     * @param connectToken       プリンターコネクショントークン
     * @param strUrl1            決済サーバ接続時の「アプリ固有情報」
     * @param strUrlBuf          登録URL
     * @param abpInformation     ABPモード時に必要な情報
     * @return                   結果コード
     */
    public static EisResult requestRegistrationUrlWithAbp( String connectToken, String strUrl1, StringBuffer strUrlBuf, AbpInformation abpInformation ) {

        // ABP entry: isAbp true lets ABP-mode printers in regions "3"/"B"/"4"/"C" be treated as
        // Cloud2 and passes abpInformation to the service-agreement command.
        return requestRegistrationUrlMain( connectToken, strUrl1, strUrlBuf, true, abpInformation, false, CpcRegistrationStatus.UNKNOWN );
    
    }

    /**
     * CPC向けの登録URLの取得 
     * 一給式の場合は、コネクティビティチェックをスキップしてPrinterIDを取得する
     *
     * @param connectToken                プリンターコネクショントークン
     * @param strUrl1                     決済サーバ接続時の「アプリ固有情報」
     * @param strUrlBuf                   登録URL
     * @param abpInformation              ABPモード時に必要な情報
     * @param cpcRegistrationStatus       プリンタ登録状態
     * @return                            EisResult processResult
     */
    public static EisResult requestRegistrationUrlWithAbpForCpc( String connectToken, String strUrl1, StringBuffer strUrlBuf,
                                                                 AbpInformation abpInformation, CpcRegistrationStatus cpcRegistrationStatus) {

        // CPC entry: besides ABP, isCpc true skips connectivity polling on the Cloud2 ikkyu route
        // and sends the given registration status with the CAPI request.
        return requestRegistrationUrlMain( connectToken, strUrl1, strUrlBuf, true, abpInformation, true, cpcRegistrationStatus );

    }
}
