/*
 * Facade that passes each call to one DocumentConverter it owns. Settings, listeners, tokens and
 * cancellation are forwarded unchanged. For download, initialize and upload, the converter's
 * result code is translated through CbioResultType. The raw code is logged under the operation's
 * name.
 */
package jp.co.fenrovex.oip.android.cnps.dc;

import java.util.HashMap;

import jp.co.fenrovex.oip.android.cnps.dc.common.DocumentConverter;
import jp.co.fenrovex.oip.android.cnps.dc.listener.DownloadInterface;
import jp.co.fenrovex.oip.android.cnps.dc.listener.UploadInterface;

public class CNPSDocumentConverter {
    /**
     * Created with the facade and never replaced, so every call works on the same converter state.
     */
    private DocumentConverter mDocumentConvertService = new DocumentConverter();

    public void cancelDownload(int sessionID) {
        mDocumentConvertService.cancelDownload(sessionID);
    }

    public void cancelUpload() {
        mDocumentConvertService.cancelUpload();
    }

    public int deleteDocument() {
        return mDocumentConvertService.deleteDocument();
    }

    /**
     * Returns the translated code; the untranslated code from the converter is only logged.
     */
    public int download(int sessionID) {
        int resultCode = mDocumentConvertService.download(sessionID);
        int cbioResultCode = CbioResultType.getCbioResultCode(resultCode);
        CbioResultType.resultLog("download", resultCode);
        return cbioResultCode;
    }

    public int getConnectionTimeout() {
        return mDocumentConvertService.getConnectionTimeout();
    }

    public String getDownloadDataPath() {
        return mDocumentConvertService.getDownloadDataPath();
    }

    public String getEncryptionKey() {
        return mDocumentConvertService.getEncryptionKey();
    }

    public int getMaxConnectionCount() {
        return mDocumentConvertService.getMaxConnectionCount();
    }

    public int getReadTimeout() {
        return mDocumentConvertService.getReadTimeout();
    }

    public int getRetryCount() {
        return mDocumentConvertService.getRetryCount();
    }

    public int getRetryMaxInterval() {
        return mDocumentConvertService.getRetryMaxInterval();
    }

    public int getRetryMinInterval() {
        return mDocumentConvertService.getRetryMinInterval();
    }

    /**
     * The map is passed through untouched; its contents are interpreted by
     * DocumentConverter.initialize.
     */
    public int initialize(HashMap<String, Object> hashMap) {
        int resultCode = mDocumentConvertService.initialize(hashMap);
        int cbioResultCode = CbioResultType.getCbioResultCode(resultCode);
        CbioResultType.resultLog("initialize", resultCode);
        return cbioResultCode;
    }

    public void setAuthorizationToken(String serviceProviderToken) {
        mDocumentConvertService.setAuthorizationToken(serviceProviderToken);
    }

    public void setDownloadListener(DownloadInterface downloadListener) {
        mDocumentConvertService.setDownloadListener(downloadListener);
    }

    public void setUploadListener(UploadInterface uploadCallbackForJava) {
        mDocumentConvertService.setUploadListener(uploadCallbackForJava);
    }

    public void terminate() {
        mDocumentConvertService.terminate();
    }

    /**
     * Same translate-and-log pattern as download and initialize, applied to the upload result.
     */
    public int upload(HashMap<String, Object> hashMap) {
        int resultCode = mDocumentConvertService.upload(hashMap);
        int cbioResultCode = CbioResultType.getCbioResultCode(resultCode);
        CbioResultType.resultLog("upload", resultCode);
        return cbioResultCode;
    }
}
