/*
 * Downloads one page of data over HTTP GET into a local file or a Storage Access Framework
 * document, with optional gzip decoding and encryption. Progress, retries and the final outcome
 * are reported to an HttpGetListener. run stamps the start time and calls getRequest, which reads
 * the shared parameter map, prepares the Download folder and waits on a latch. It then loops: it
 * builds a fresh connection, executes it and passes the response to getResult. getResult turns the
 * status into comment and result codes, streams 2xx bodies through getImage and pauses in
 * delayRetryAttempt before codes that are retried. The three methods share mBreakFlag, useSAFFlag
 * and mDocumentFile, so they only work when called in that order.
 */
package jp.co.fenrovex.oip.android.cnps.dc.thread;

import printer.flow.LogFormatter;
import printer.flow.ResultFormatter;
import app.compose.util.ComposeUtil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.DeviceStatusMapper;

import androidx.compose.foundation.gestures.NumberConcat;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.data.DownloadData;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpGetEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpGetListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.CountingInputStream;
import jp.co.fenrovex.oip.android.cnps.dc.utility.HttpResponseChecker;
import jp.co.fenrovex.oip.android.cnps.dc.utility.encryption.EncryptionUtility;
import jp.co.fenrovex.oip.android.cnps.dc.utility.information.EnvironmentUtility;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperation;

import app.http2.HttpConnection;
import app.http2.HttpResponse;
import app.valmevex.ResponseMapper;

/**
 * WebServiceからのイメージ取得処理を実行する.<br>
 * 
 * <br>
 */
public class DownloadOperation extends CbioOperation {
    
    /** クラスコード. **/
    private static final int CLASS_CODE = 3;
    
    /** ダウンロード処理のパラメータ. **/
    private final HashMap<String, Object> mParameter;
    
    /** result listener. **/
    private HttpGetListener mListener = null;
    
    /**
     * Cancellation marker shared by getRequest, delayRetryAttempt and getImage. Every assignment
     * in this class sets it to true. Once it is set, loops stop, writing stops and listener
     * notifications that check it are suppressed.
     */
    boolean mBreakFlag = false;
    
    /**
     * Set from the "UseSAFFlag" parameter in getRequest and read again in getImage, so getImage
     * must only run after getRequest has filled it in. A null parameter value fails on unboxing.
     */
    private Boolean useSAFFlag;
    /**
     * Target document used when SAF storage is on. getRequest finds or creates it before the first
     * request, and getImage opens its Uri for every attempt.
     */
    private DocumentFile mDocumentFile;
    /**
     * Start time in milliseconds, set by run. Each result log line reports the elapsed time as
     * System.currentTimeMillis() minus this value.
     */
    long mStart = 0;
    
    /**
     * コンストラクタ.
     * 
     * @param parameter ダウンロード処理のパラメータ
     */
    public DownloadOperation(final HashMap<String, Object> parameter) {
        
        super();
        // The map is kept by reference and may be shared with other operations; getRequest reads
        // it under a lock on the map itself.
        mParameter = parameter;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        
        CbioLog.outObjectMethod(3, this, "run");
        
        // Taken before getRequest so that the reported processing time includes the latch wait and
        // every retry delay.
        mStart = System.currentTimeMillis();
        
        getRequest();
    }
    
    /**
     * 画像取得リクエスト処理.<br>
     * <br>
     */
    private void getRequest() {
        
        // Checked again after the log call so that a cancel which arrives in between still stops
        // the operation before any parameter is read.
        if (isCanceled()) {
            return;
        }
        
        CbioLog.outObjectMethod(3, this, "getRequest");
        
        if (isCanceled()) {
            return;
        }
        
        DocumentFile parentDirectory = null;
        
        int resultType = 0;
        int commentCode = 0;
        
        int pageNumber;
        DownloadData downloadData;
        int connectTimeout;
        int readTimeout;
        int retryCount;
        int retryMinInterval;
        int retryMaxInterval;
        String downloadDataPath;
        String userAgent;
        String proxyName;
        int proxyPort;
        String proxyUser;
        String proxyPassword;
        String encryptionKey;
        String filePath;
        String fileName;
        CountDownLatch latch;
        Context context;
        
        // Reads every setting while holding the map's lock, so all values come from one consistent
        // view. Integer and Boolean entries are unboxed, so a missing or null entry for any of
        // them throws here.
        synchronized (mParameter) {
            
            pageNumber = (Integer) mParameter.get("PageNumber");
            downloadData = (DownloadData) mParameter.get("PageInfo");
            
            connectTimeout = (Integer) mParameter.get("ConnectionTimeout");
            readTimeout = (Integer) mParameter.get("ReadTimeout");
            retryCount = (Integer) mParameter.get("RetryCount");
            retryMinInterval = (Integer) mParameter.get("RetryMinInterval");
            retryMaxInterval = (Integer) mParameter.get("RetryMaxInterval");
            // read, but the request is sent without it
            String authorizationToken = (String) mParameter.get("AuthorizationToken");
            downloadDataPath = (String) mParameter.get("DownloadDataPath");
            userAgent = (String) mParameter.get("UserAgent");
            proxyName = (String) mParameter.get("ProxyName");
            proxyPort = (Integer) mParameter.get("ProxyPort");
            proxyUser = (String) mParameter.get("ProxyUser");
            proxyPassword = (String) mParameter.get("ProxyPassword");
            encryptionKey = (String)  mParameter.get("EncryptionKey");
            
            String jobId = (String) mParameter.get("FileNamePrefix");
            // Builds the target file name from the prefix and the page number, for example prefix
            // "job" and page 3 give "job3.dat".
            fileName = jobId + pageNumber + ".dat";
            
            latch = (CountDownLatch) mParameter.get("Latch");
            context = (Context) mParameter.get("Context");
            
            useSAFFlag = (Boolean) mParameter.get("UseSAFFlag");
            if (useSAFFlag)
            {
                Uri downloadFolderUri = (Uri) mParameter.get("DownloadBaseFolderURI");
                // Locks on the folder Uri object, so operations sharing that instance do not try
                // to create the Download folder at the same time.
                synchronized (downloadFolderUri) {
                    try {
                        // Looks up a child named "Download" under the granted tree. If it is
                        // missing or is not a directory, a new one is created from a fresh tree
                        // handle.
                        parentDirectory = DocumentFile.fromTreeUri(
                                context, downloadFolderUri).findFile("Download");
                        if (null == parentDirectory || !parentDirectory.isDirectory()) {
                            parentDirectory = DocumentFile.fromTreeUri(
                                    context, downloadFolderUri).createDirectory("Download");
                        }
                    } catch (UnsupportedOperationException e) {

                        CbioLog.outObjectError(this.getClass().getName(), "getRequest", "UnsupportedOperationxception:" + e.getMessage());

                        // Folder failures are reported as a final event (type 1) with zero sizes
                        // and an empty path, then the operation ends without sending a request.
                        int resultCode = CbioResultType.getResultCode(CLASS_CODE, 0, 22, 400);
                        
                        HttpGetEvent event = new HttpGetEvent(1, resultCode, pageNumber, 0L, 0L, "");
                        
                        CbioLog.outObjectInfo(10, this,
                                "getRequest", "page number" + ":" + pageNumber
                                + " Get 処理時間:" + (System.currentTimeMillis() - mStart) + "ms");
                        mListener.getNotify(event);
                        
                        return;
                    } catch (Throwable th) {
                        // only a failure before any folder was found is reported
                        if (null != parentDirectory) {
                            throw th;
                        }
                        
                        int resultCode = CbioResultType.getResultCode(CLASS_CODE, 0, 22, 400);
                        
                        HttpGetEvent event = new HttpGetEvent(1, resultCode, pageNumber, 0L, 0L, "");
                        
                        CbioLog.outObjectInfo(10, this,
                                "getRequest", "page number" + ":" + pageNumber
                                + " Get 処理時間:" + (System.currentTimeMillis() - mStart) + "ms");
                        mListener.getNotify(event);
                        
                        return;
                    }
                    
                    // createDirectory can also yield null without throwing. That case gets the
                    // same failure event as the exceptions above.
                    if (null == parentDirectory) {
                        int resultCode = CbioResultType.getResultCode(CLASS_CODE, 0, 22, 400);
                        
                        HttpGetEvent event = new HttpGetEvent(1, resultCode, pageNumber, 0L, 0L, "");
                        
                        CbioLog.outObjectInfo(10, this,
                                "getRequest", "page number" + ":" + pageNumber
                                + " Get 処理時間:" + (System.currentTimeMillis() - mStart) + "ms");
                        mListener.getNotify(event);
                        
                        return;
                    }
                }
                // For SAF storage the path stays empty until the document is resolved further
                // down, where it is replaced by the document's Uri string.
                filePath = "";
            }
            else
            {
                // mkdir's result is ignored, so a folder that already exists is simply reused. The
                // file path is <downloadDataPath>/Download/<fileName>.
                File downloadFolder = new File(downloadDataPath + "/Download");
                downloadFolder.mkdir();
                File gfile = new File(downloadFolder, fileName);
                filePath = gfile.getPath();
            }
        }
        
        try {
            // Blocks for up to 60 seconds on the shared latch before any request is made. On
            // timeout a failure event carrying the file path is sent and the method returns.
            if (!latch.await(60, TimeUnit.SECONDS)) {
                int resultCode = CbioResultType.getResultCode(CLASS_CODE, 1, 21, 400);
                
                HttpGetEvent event = new HttpGetEvent(1, resultCode, pageNumber, 0L, 0L, filePath);
                
                CbioLog.outStaticInfo(0, "DownloadOperation", "getRequest", "page number" + ":" + pageNumber + " , Timeout occured while waiting to get urllist");
                mListener.getNotify(event);
                
                return;
            }
        } catch (InterruptedException ie) {
            // An interrupt during the wait ends the operation without notifying the listener. It
            // is only logged when the operation was not cancelled or stopped.
            if (null != mListener && !mBreakFlag && !isCanceled()) {
                CbioLog.outObjectInfo(0, this, "getRequest",
                        NumberConcat.concat(pageNumber, "page number:",
                                " , InterruptedException was thrown while waiting to get urllist"));
            }
            return;
        }
        
        // Writes every effective setting to the log before the request. The proxy password is not
        // among them.
        ComposeUtil.logInfo(pageNumber,
                2,
                "PageNumber:" ,
                this.getClass()
                        .getName(),
                "getRequest");
        CbioLog.outStaticInfo(2,
                this.getClass().getName(),
                "getRequest", 
                "DownloadFileUrl:" + downloadData.getUrl());
        ComposeUtil.logInfo(connectTimeout,
                2,
                "ConnectionTimeout:",
                this.getClass().getName(),
                "getRequest");  
        ComposeUtil.logInfo(readTimeout,
                2,
                "ReadTimeout:",
                this.getClass().getName(),
                "getRequest");   
        ComposeUtil.logInfo(retryCount,
                2,
                "RetryCount:",
                this.getClass().getName(),
                "getRequest");
        ComposeUtil.logInfo(retryMinInterval,
                2,
                "RetryMinInterval:",
                this.getClass().getName(),
                "getRequest");   
        ComposeUtil.logInfo(retryMaxInterval,
                2,
                "RetryMaxInterval:",
                this.getClass().getName(),
                "getRequest"); 
        LogFormatter.logValue(2,
                "FilePath:",
                filePath,
                this.getClass().getName(),
                "getRequest");
        LogFormatter.logValue(2,
                "UserAgent:",
                userAgent,
                this.getClass().getName(),
                "getRequest");
        LogFormatter.logValue(2,
                "ProxyName:",
                proxyName,
                this.getClass().getName(),
                "getRequest");
        ComposeUtil.logInfo(proxyPort,
                2,
                "ProxyPort:",
                this.getClass().getName(),
                "getRequest");
        LogFormatter.logValue(2,
                "ProxyUser:",
                proxyUser,
                this.getClass().getName(),
                "getRequest");
        
        // Null proxy strings are turned into empty strings before they are passed to the
        // connection builder.
        proxyName = null == proxyName ? "" : proxyName;
        proxyUser = null == proxyUser ? "" : proxyUser;
        proxyPassword = null == proxyPassword ? "" : proxyPassword;
        
        if (isCanceled()) {
            // cancel execute.
            return;
        }
        
        HttpConnection http = null;
        
        long size = 0;

        if (useSAFFlag) {
            if (null != parentDirectory) {
                Uri selectedUri = Uri.parse(filePath);
                context.grantUriPermission(context.getPackageCodePath(), selectedUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                // An existing document with the same name is kept, and its length becomes the
                // starting size; otherwise an empty binary document is created.
                mDocumentFile = parentDirectory.findFile(fileName);
                if (null == mDocumentFile || !mDocumentFile.exists() || !mDocumentFile.isFile()) {
                    mDocumentFile = parentDirectory.createFile("application/octet-stream", fileName);
                } else {
                    size = mDocumentFile.length();
                }
                filePath = mDocumentFile.getUri().toString();
            }
        }
        else
        {
            // In file mode, a file left by an earlier run sets the starting size to its length.
            // This size is passed to the connection builder and to getResult as the starting
            // position, so progress counts include bytes already stored.
            File file = new File(filePath);
            if (file.exists()) {
                size = file.length();
            }
        }
        
        CbioLog.outStaticInfo(
        2,
        this.getClass().getName(), 
        "getRequest", 
        "execute url:" + downloadData.getUrl());
        
        int retryAttempt = 0;
        int httpResultCode = 0;
        // A negative retry count means unlimited retries; it is mapped to Integer.MAX_VALUE, which
        // the retry check below treats specially.
        if (retryCount < 0) {
            retryCount = Integer.MAX_VALUE;
        }
        // Each pass makes one request. The loop ends on cancel, on a stop, on a result that is not
        // retried, or when retries are used up. Only resultType 201 leads to another pass.
        while (true) {
            if (isCanceled()) {
                mBreakFlag = true;
                return;
            }
            
            boolean requestStopped = false;
            
            try {
                try {
                    // Reset for each attempt, so a status from an earlier attempt is never reused
                    // when this attempt fails before a response arrives.
                    httpResultCode = 0;
                    
                    // A new connection is built for every attempt and disconnected in the finally
                    // block, so no connection is carried over between retries.
                    http = getAPOHttpLibrary("GET", "", connectTimeout, readTimeout, size, userAgent,
                            proxyName, proxyPort, proxyUser, proxyPassword);
                    
                    if (isCanceled()) {
                        // cancel execute.
                        mBreakFlag = true;
                        requestStopped = true;
                    } else {
                        HttpResponse response = http.execute(new URL(downloadData.getUrl()));
                        
                        if (isCanceled()) {
                            // cancel execute.
                            mBreakFlag = true;
                            requestStopped = true;
                        } else {
                            // getResult may block: it streams the body to storage or sleeps
                            // through the retry delay before returning, and either step can set
                            // mBreakFlag.
                            HashMap<String, Object> result = getResult(response, filePath, encryptionKey,
                                    pageNumber, size, retryAttempt, retryMinInterval, retryMaxInterval);
                            
                            if (mBreakFlag) {
                                requestStopped = true;
                            } else {
                                // getResult always stores statusCode, so this branch is taken
                                // whenever a result map comes back.
                                if (result.containsKey("statusCode")) {
                                    httpResultCode = (Integer) result.get("statusCode");
                                } else {
                                    httpResultCode = 0;
                                }
                                
                                if (result.containsKey("commentCode")) {
                                    commentCode = (Integer) result.get("commentCode");
                                }
                                
                                if (result.containsKey("resultType")) {
                                    resultType = (Integer) result.get("resultType");
                                    // A result of 0 means the attempt succeeded, so the retry
                                    // counter starts over.
                                    if (resultType == 0) {
                                        retryAttempt = 0;
                                    }
                                }
                                
                                // The size written so far becomes the position for the next
                                // attempt and the size sent in the final event.
                                if (result.containsKey("downloadSize")) {
                                    size = (Long) result.get("downloadSize");
                                }

                                CbioLog.outStaticInfo(11, this
                                        .getClass().getName(), "getRequest",
                                        "pageNumber " + pageNumber + " http result code:"
                                        + httpResultCode);
                            }
                        }
                    }
                } catch (UnknownHostException e) {
                    CbioLog.outObjectError(this.getClass().getName(), "getRequest",
                            "UnknownHostException:" + e.getMessage());
                    commentCode = 90;
                    resultType = 200;
                } catch (SocketTimeoutException e1) {
                    CbioLog.outObjectError(this.getClass().getName(), "getRequest",
                            "SocketTimeoutException:" + e1.getMessage());
                    commentCode = 92;
                    resultType = 201;
                } catch (IOException e) {
                    CbioLog.outObjectError(this.getClass().getName(), "getRequest",
                            "IOException:" + e.getMessage());
                    commentCode = 93;
                    // IOExceptions that HttpResponseChecker considers retriable become resultType
                    // 201 and are retried. An InterruptedIOException that is not retriable also
                    // stops the operation through mBreakFlag.
                    if (HttpResponseChecker.isRequestRetry(e)) {
                        resultType = 201;
                    } else {
                        if (e instanceof InterruptedIOException) {
                            mBreakFlag = true;
                        }
                        resultType = 200;
                    }
                } catch (Throwable th) {
                    CbioLog.outObjectError(this.getClass().getName(), "getRequest",
                            "Throwable:" + th.getMessage());
                    commentCode = 94;
                    resultType = 200;
                } finally {
                    // Runs for every attempt, so the connection is released before any retry, stop
                    // or final report.
                    if (http != null) {
                        http.disconnect();
                        http = null;
                    }
                }
            } catch (Throwable th) {
                // report the current state before passing the failure on
                if (null != mListener && !mBreakFlag) {
                    // Reached only when one of the inner catch blocks or the finally step itself
                    // throws. The event is built from whatever codes the attempt had set, and the
                    // exception is then rethrown.
                    int resultCode = CbioResultType.getResultCode(CLASS_CODE, 0, commentCode,
                            resultType == 201
                                    ? HttpResponseChecker.getDownloadResponseCode(httpResultCode)
                                    : resultType);
                    
                    HttpGetEvent event = new HttpGetEvent(1, resultCode, pageNumber, 0L, size, filePath);
                    long currentTimeMillis = System.currentTimeMillis();
                    StringBuilder builder = ResultFormatter.buildMessage(pageNumber, "page number:", " Get 処理時間:");
                    CbioLog.outObjectInfo(10, this, "getRequest",
                            android.support.v4.media.session.SuffixAppender.appendToString(currentTimeMillis - mStart, "ms", builder));
                    mListener.getNotify(event);
                }
                throw th;
            }
            
            if (requestStopped) {
                if (null != mListener && !mBreakFlag) {
                    int resultCode = CbioResultType.getResultCode(CLASS_CODE, 0, commentCode,
                            resultType == 201
                                    ? HttpResponseChecker.getDownloadResponseCode(0)
                                    : resultType);
                    
                    HttpGetEvent event = new HttpGetEvent(1, resultCode, pageNumber, 0L, size, filePath);
                    long currentTimeMillis = System.currentTimeMillis();
                    StringBuilder builder = ResultFormatter.buildMessage(pageNumber, "page number:", " Get 処理時間:");
                    CbioLog.outObjectInfo(10, this, "getRequest",
                            android.support.v4.media.session.SuffixAppender.appendToString(currentTimeMillis - mStart, "ms", builder));
                    mListener.getNotify(event);
                }
                return;
            }
            
            long notifySize;
            // Results other than 201 are final and report the last size written.
            if (resultType != 201) {
                notifySize = size;
            } else {
                // Example with retryCount 2: the first retriable failure gives nextAttempt 1, the
                // second gives 2, and both retry. The third gives 3, which is above 2, so it is
                // reported with size 0 after three attempts in total.
                int nextAttempt = retryAttempt + 1;
                if (retryCount == Integer.MAX_VALUE) {
                    // unlimited retries
                    nextAttempt = 0;
                }
                if (nextAttempt <= retryCount) {
                    retryAttempt = nextAttempt;
                    // A retry starts from size 0, so the next connection is built without the
                    // starting-position header and progress starts from zero.
                    size = 0;
                    continue;
                }
                notifySize = 0;
            }
            
            // Final event (type 1). For retried results the last HTTP status is turned into a code
            // by HttpResponseChecker; for all other results the resultType itself is passed to
            // getResultCode.
            if (null != mListener && !mBreakFlag) {
                int resultCode = CbioResultType.getResultCode(CLASS_CODE, 0, commentCode,
                        resultType == 201
                                ? HttpResponseChecker.getDownloadResponseCode(httpResultCode)
                                : resultType);
                
                HttpGetEvent event = new HttpGetEvent(1, resultCode, pageNumber, 0L, notifySize, filePath);
                long currentTimeMillis = System.currentTimeMillis();
                StringBuilder builder = ResultFormatter.buildMessage(pageNumber, "page number:", " Get 処理時間:");
                CbioLog.outObjectInfo(10, this, "getRequest",
                        android.support.v4.media.session.SuffixAppender.appendToString(currentTimeMillis - mStart, "ms", builder));
                mListener.getNotify(event);
            }
            return;
        }
    }
    
    private HashMap<String, Object> getResult(HttpResponse response, String filePath,
    		String encryptionKey,
            int pageNumber, long pos, int retryAttempt, int retryMinInterval,
            int retryMaxInterval) {
        
        // Turns the HTTP status into a result map. 2xx statuses stream the body through getImage,
        // each with its own comment code from 34 to 40. Statuses given resultType 201 wait in
        // delayRetryAttempt before returning, so the retry loop's pause happens here.
        int httpResultCode = response.statusCode;
        
        HashMap<String, Object>result = new HashMap<String, Object>();
        
            switch (httpResultCode) {
            case HttpURLConnection.HTTP_OK:
                result = getImage(response, filePath, encryptionKey, pageNumber, pos, 34, retryAttempt);
                break;
            case HttpURLConnection.HTTP_CREATED:
                result = getImage(response, filePath, encryptionKey, pageNumber, pos, 35, retryAttempt);
                break;
            case HttpURLConnection.HTTP_ACCEPTED:
                result = getImage(response, filePath, encryptionKey, pageNumber, pos, 36, retryAttempt);
                break;
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                result = getImage(response, filePath, encryptionKey, pageNumber, pos, 37, retryAttempt);
                break;
            case HttpURLConnection.HTTP_NO_CONTENT:
                result = getImage(response, filePath, encryptionKey, pageNumber, pos, 38, retryAttempt);
                break;
            case HttpURLConnection.HTTP_RESET:
                result = getImage(response, filePath, encryptionKey, pageNumber, pos, 39, retryAttempt);
                break;
            case HttpURLConnection.HTTP_PARTIAL:
                result = getImage(response, filePath, encryptionKey, pageNumber, pos, 40, retryAttempt);
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // 400 is treated as retriable: it records comment code 51 with resultType 201 and
                // sleeps the retry interval before returning.
                ResponseMapper.putPair(51, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // 401, 404 and 407 carry result types other than 201, so they end the loop without
                // a delay.
                ResponseMapper.putPair(52, result, "commentCode", 100, "resultType");
                break;                
            case HttpURLConnection.HTTP_FORBIDDEN:
                ResponseMapper.putPair(54, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                ResponseMapper.putPair(55, result, "commentCode", 400, "resultType");
                break;
            case HttpURLConnection.HTTP_BAD_METHOD:
                ResponseMapper.putPair(56, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                ResponseMapper.putPair(57, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_PROXY_AUTH:
                ResponseMapper.putPair(58, result, "commentCode", 203, "resultType");
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                ResponseMapper.putPair(59, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_CONFLICT:
                ResponseMapper.putPair(60, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_GONE:
                ResponseMapper.putPair(61, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_LENGTH_REQUIRED:
                ResponseMapper.putPair(62, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_PRECON_FAILED:
                ResponseMapper.putPair(63, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
                ResponseMapper.putPair(64, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_REQ_TOO_LONG:
                ResponseMapper.putPair(65, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                ResponseMapper.putPair(66, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case 416:
                ResponseMapper.putPair(67, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case 417:
                ResponseMapper.putPair(68, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case 419:
                ResponseMapper.putPair(69, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case 420:
                ResponseMapper.putPair(70, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case 422:
                ResponseMapper.putPair(71, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case 423:
                ResponseMapper.putPair(72, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case 424:
                ResponseMapper.putPair(73, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                ResponseMapper.putPair(75, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                ResponseMapper.putPair(76, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_BAD_GATEWAY:
                ResponseMapper.putPair(77, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                ResponseMapper.putPair(78, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                ResponseMapper.putPair(79, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            case HttpURLConnection.HTTP_VERSION:
                ResponseMapper.putPair(80, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;   
            case 507:
                ResponseMapper.putPair(81, result, "commentCode", 201, "resultType");
                delayRetryAttempt(response, pageNumber, retryMaxInterval, retryMinInterval, httpResultCode);
                break;
            // Any status not listed gets its comment code from CbioResultType and resultType 202,
            // which is not retried.
            default:
                result.put("commentCode",
                        CbioResultType.getHttpResultCommentCode(httpResultCode));
                result.put("resultType", 202);
                break;
            }
        
        // Added after the switch, so the caller always sees the status, including when getImage
        // produced the map.
        result.put("statusCode", httpResultCode);
        
        return result;
    }
  
    private void delayRetryAttempt(HttpResponse response, int pageNumber, int maxInterval, int waitSeconds, int httpResultCode)
    {
        // getResult passes retryMaxInterval as maxInterval and retryMinInterval as waitSeconds. A
        // negative maximum makes the server's Retry-After header (or 30) the maximum.
        if (maxInterval < 0)
        {
            String retryAfter = response.getHeader("Retry-After");
            // Retry-After is parsed only as whole seconds. Any other form gets the default 30.
            try {
                maxInterval = retryAfter != null ? Integer.parseInt(retryAfter) : 30;
            } catch (NumberFormatException e) {
                maxInterval = 30;
            }
        }
        
        // The wait is the minimum interval capped by the maximum. For example, minimum 10 and
        // Retry-After "5" give a wait of 5 seconds; minimum 10 and maximum 60 give 10.
        if (waitSeconds > maxInterval)
        {
            waitSeconds = maxInterval;
        }
        
        CbioLog.outObjectInfo(10, this, "getResult",
                DeviceStatusMapper.concat(ResultFormatter.format(pageNumber, httpResultCode, "page number:", " GET HTTP") + "_WAIT:",
                        "s", waitSeconds));
        
        // Sleeps in one-second steps so that a cancel is noticed within a second; a cancel sets
        // mBreakFlag and returns early. A wait of 0 or less does not sleep at all.
        for (int count = 0; count < waitSeconds; count++) {
            try {
                java.lang.Thread.sleep(1000L);
                if (isCanceled()) {
                    // Cancel Required.
                    mBreakFlag = true;
                    return;
                }
                
            } catch (InterruptedException e) {
                // An interrupt marks the operation cancelled instead of ending the loop. The next
                // step's cancel check then sets mBreakFlag and returns.
                super.setCanceledTrue();
            }
        }
    }
    
    private HashMap<String, Object>  getImage(
            HttpResponse response, String filePath,String encryptionKey,int pageNumber,
            long pos, int commentCode, int retryAttempt) {
    	// Writes the response body to the target and returns commentCode, resultType and
    	// downloadSize. commentCode starts as the status-specific code from getResult and is
    	// replaced when a failure occurs.
    	HashMap<String, Object> result = new HashMap<String, Object>();
    	EnvironmentUtility environmentUtility = new EnvironmentUtility();
    	
    	int resultType = 0;
    	ContentResolver mContentResolver = (ContentResolver)mParameter.get("ContentResolver");
    	Context mContext = (Context)mParameter.get("Context");

    	InputStream in = null;
        CountingInputStream cin = null;
        OutputStream out = null;
        OutputStream cout = null;
        long length = 0;
        // pos is the number of bytes already stored, so size starts there and grows with each
        // chunk written.
        long size = pos;
        try {
        	
            // For gzip bodies the raw stream is wrapped in a CountingInputStream before decoding.
            // size is then taken from that counter, which counts raw bytes read from this
            // response, not pos plus decoded bytes.
            if ("gzip".equals(response.contentEncoding)) {
            	cin = new CountingInputStream(response.body);
                in = new GZIPInputStream(cin);
            }
            else {
            	in = response.body;
            }
        	
            // A content length of 0 selects the single completion event after the streams are
            // closed instead of per-chunk progress events.
            length = response.contentLength;
            if (null != in) {
                if (useSAFFlag) {
                    if (retryAttempt > 0) {
                        out = new BufferedOutputStream(mContentResolver.openOutputStream(mDocumentFile.getUri(), "wa"));
                    }
                    else {
                        out = new BufferedOutputStream(mContentResolver.openOutputStream(mDocumentFile.getUri()));
                    }
                }
                else
                {
                    File file = new File(filePath);
                    if (retryAttempt > 0) {
                        out = new BufferedOutputStream(new FileOutputStream(file, false));
                    }
                    else {
                        out = new BufferedOutputStream(new FileOutputStream(file, true));
                    }
                }
                // The key must not be null. An empty key writes the body unencrypted; any other
                // key routes the data through a cipher stream that wraps the output.
                if (encryptionKey.length() != 0)
                {
                    EncryptionUtility util = new EncryptionUtility();
                    cout = util.getCipherOutputStream(out, encryptionKey);
                    
                    // A null cipher stream means no encrypted output can be made, so nothing is
                    // read and the call is reported with resultType 400 and comment code 1.
                    if (null != cout) {
                        try {
                            byte[] buffer = new byte[16 * 1024];
                            while (true) {
                                int readLength;
                                try {
                                    // A read failure in the encrypted path ends the loop with
                                    // resultType 201, which getRequest retries, instead of falling
                                    // through to the outer IOException handler.
                                    readLength = in.read(buffer);
                                } catch (IOException e) {
                                    CbioLog.outObjectError(this.getClass().getName(), "getImage",
                                            "IOException_1:" + e.getMessage());
                                    resultType = 201;
                                    commentCode = 93;
                                    break;
                                }
                                if (readLength == -1) {
                                    break;
                                }
                                if (isCanceled()) {
                                    mBreakFlag = true;
                                }
                                
                                // Checks free internal space before every chunk. At 65536 bytes or
                                // less the download stops with resultType 501, unless a cancel is
                                // already under way.
                                long freeSpace = environmentUtility.getInternalFreeSpace();
                                if (!mBreakFlag && (65536L >= freeSpace)) {
                                    commentCode = 93;
                                    resultType = 501;
                                    break;
                                }
                                
                                // after a cancel the rest of the stream is read without writing
                                if (!mBreakFlag && readLength > 0) {
                                    cout.write(buffer, 0, readLength);
                                    if (cin != null) {
                                        size = cin.getByteCount();
                                    } else {
                                        size += readLength;
                                    }
                                    
                                    try {
                                        // The 1 ms pause gives an interruption point on every
                                        // chunk; an interrupt there is treated as a cancel.
                                        java.lang.Thread.sleep(1L);
                                    } catch (InterruptedException e) {
                                        mBreakFlag = true;
                                    }
                                    
                                    if (isCanceled()) {
                                        mBreakFlag = true;
                                    }
                                    
                                    // Progress events (type 0) report the bytes so far against the
                                    // declared content length, and only while not cancelled.
                                    if ((null != mListener) && (length != 0) && (!mBreakFlag)) {
                                        
                                        int resultCode = CbioResultType.getResultCode(
                                                CLASS_CODE, 1, commentCode, 0);
                                        
                                        HttpGetEvent event = new HttpGetEvent(0, resultCode,
                                                pageNumber, size, length, filePath);
                                        
                                        mListener.getNotify(event);
                                    }
                                }
                            }
                            
                            // Closing the cipher stream here, before the output, lets it write its
                            // final bytes. The fields are nulled so that the finally block does
                            // not close them again.
                            cout.flush();
                            cout.close();
                            cout = null;
                            
                            out.close();
                            out = null;
                        } catch (Throwable th) {
                            CbioLog.outObjectError(this.getClass().getName(), "getImage",
                                    "Throwable_1:" + th.getMessage());
                            // Keeps a failure code already set inside the loop, such as 201 or
                            // 501. Only a failure with no earlier code becomes 906 with comment
                            // code 1.
                            if (resultType == 0) {
                                resultType = 906;
                                commentCode = 1;
                            }
                        }
                    } else {
                        resultType = 400;
                        commentCode = 1;
                    }
                }
                else
                {
                    byte[] buffer = new byte[16 * 1024];
                    
                    // Unlike the encrypted loop, this loop breaks as soon as mBreakFlag is set, so
                    // a cancel stops reading as well as writing.
                    int readLength = in.read(buffer);
                    while (readLength != -1) {
                        if (isCanceled()) {
                            mBreakFlag = true;
                        }
                        
                        long freeSpace = environmentUtility.getInternalFreeSpace();
                        if (!mBreakFlag && (65536L >= freeSpace)) {
                            commentCode = 93;
                            resultType = 501;
                            break;
                        }
                        
                        if (!mBreakFlag && readLength > 0) {
                            out.write(buffer, 0, readLength);
                            if (cin != null) {
                            	size = cin.getByteCount();
                            }
                            else
                            {
                                size += readLength;
                            }
                            
                            try{
	                            java.lang.Thread.sleep(1L);
        	            	} catch(InterruptedException e) {
        	            		mBreakFlag = true;
        	            	}
			                
    			            if (isCanceled()) {
	                            mBreakFlag = true;
        	                }
						
                            if ((null != mListener) && (length != 0) && (!mBreakFlag)) {
                                
                                int resultCode = CbioResultType.getResultCode(
                                        CLASS_CODE, 1, commentCode, 0);
                                
                                HttpGetEvent event = new HttpGetEvent(0, resultCode,
                                        pageNumber, size, length, filePath);
                                
                                mListener.getNotify(event);
                            }
                        }
                        
                        if (mBreakFlag) {
                            break;
                        }
                        readLength = in.read(buffer);
                    }
                    
                    out.flush();
                    out.close();
                    out = null;
                }
                
                in.close();
                in = null;
                
            } else {
                
                // A response without a body is reported as resultType 400 with comment code 1.
                commentCode = 1;
                resultType = 400;
                
            }
            
        } catch (IOException exceptionE) {
            
            CbioLog.outObjectError(this.getClass().getName(), "getImage",
                    "IOException_2:" + exceptionE.getMessage());
            
            // An IOException counts as a storage failure (501) when the declared length is at
            // least the free space, otherwise as 200. For example, a length of 10 MB with 5 MB
            // free gives 501.
            resultType = length >= environmentUtility.getInternalFreeSpace() ? 501 : 200;
            commentCode = 93;
        } catch (Throwable th) {
            CbioLog.outObjectError(this.getClass().getName(), "getImage",
                    "Throwable_2:" + th.getMessage());
            
            commentCode = 94;
            resultType = 200;
        } finally {
            // Closes anything still open after an early failure. Each close is guarded separately
            // so one failing close does not skip the rest.
            if (null != cout) {
                try {
                    cout.flush();
                    cout.close();
                } catch (IOException exceptionE) {
                }
            }

            if (null != out) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException exceptionE) {
                }
            }
            
            if (null != in) {
                try {
                    in.close();
                } catch (IOException exceptionE) {
                }
            }
            
            if (null != cin) {
                try {
                    cin.close();
                } catch (IOException exceptionE) {
                }
            }
        }
        
        // With no declared length, a single event reports the final size as both progress and
        // total, carrying the outcome codes.
        if ((null != mListener) && (length == 0) && (!mBreakFlag)) {
            
            int resultCode = CbioResultType.getResultCode(
                    CLASS_CODE, 1, commentCode, resultType);
            
            HttpGetEvent event = new HttpGetEvent(0, resultCode,
                    pageNumber, size, size, filePath);
            
            mListener.getNotify(event);
        }
        
        // downloadSize goes back to getRequest, which uses it as the position for the next attempt
        // and the size in the final event.
        ResponseMapper.putPair(commentCode, result, "commentCode", resultType, "resultType");
        result.put("downloadSize", size);
        
        return result;
    }
    

    /**
     * 各種パラメータを指定してHTTP接続オブジェクトを生成する.
     * 
     * @param requestMethod リクエストメソッド
     * @param authorizationToken 認証トークン
     * @param connectTimeout 接続タイムアウト
     * @param readTimeout 読取タイムアウト
     * @param length 取得済みサイズ
     * @param userAgent User-Agent情報
     * @param proxyName プロキシ名
     * @param proxyPort ポート番号
     * @param proxyUser プロキシユーザ名
     * @param proxyPassword プロキシパスワード
     * @return HTTP接続オブジェクト
     */
    private static HttpConnection getAPOHttpLibrary(
            String requestMethod, String authorizationToken,
            int connectTimeout,int readTimeout,long length, String userAgent,
            String proxyName, int proxyPort, String proxyUser, String proxyPassword) {
        // Each call returns a new connection configured from the arguments; no connection is
        // shared between attempts.
        HttpConnection http = new HttpConnection();
        
        // An Authorization header is added only for a non-empty token; getRequest always passes an
        // empty one.
        if (!authorizationToken.isEmpty()) {
            http.setHeader("Authorization", "Bearer " + authorizationToken);
        }
        
        if (length > 0) {
            http.setHeader("Renge:bytes", length + "");
        }

        http.setHeader("Cache-Control", "no-cache, no-store");
        if (userAgent != null) {
            http.setHeader("User-Agent", userAgent);
        }
        
       // Asks for gzip, which getImage decodes when the response's content encoding is "gzip".
       http.setHeader("Accept-Encoding", "gzip");
        
        http.connectTimeout = connectTimeout;
        http.readTimeout = readTimeout;
        
        // Proxy values are copied as given; getRequest has already replaced null names, users and
        // passwords with empty strings.
        http.proxyHost = proxyName;
        http.proxyPort = proxyPort;
        http.proxyUser = proxyUser;
        http.proxyPassword = proxyPassword;
        http.method = requestMethod;
        return http;
    }
    
    /**
     * イベントリスナを登録する
     * 
     * @param listener リスナ
     */
    public void setListener(HttpGetListener listener) {
        
        // Must be called before run: the folder and latch failure paths call the listener without
        // a null check.
        mListener = listener;
    }

}
