package jp.co.fenrovex.oip.android.cnps.dc.thread;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.entity.UploadAndConvertEntity;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.HttpResponseChecker;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperation;

import app.http2.HttpConnection;
import app.http2.HttpResponse;

/**
 * 文書のアップロードと変換結果 (画像URL一覧) の取得を実行する.<br>
 * The document and its print ticket go to the convert service in one multipart POST, then the
 * convert job is polled until it ends and its data URLs are sent as the finish event. With
 * ResumeGetURLList only the polling runs again, for the convert job of the earlier upload.
 */
public class UploadOperation extends CbioOperation {

    /** クラスコード. **/
    private static final int CLASS_CODE = 2;

    /** アップロード処理のパラメータ. **/
    private HashMap<String, Object> mParameter;

    /** result listener. **/
    private HttpPostListener mListener = null;

    /** Set on cancel or interrupt. It suppresses further events. */
    volatile boolean mBreakFlag = false;

    /** The convert job of the last upload, polled again in re-fetch mode. */
    private String mConvertJobId = null;

    /** The connection in use, closed by shutdownConncetion. */
    private HttpConnection mConnection = null;

    /** The multipart boundary, the print ticket and the document of the running upload, read by its body. */
    private String mBoundary;
    private String mPrintTicket;
    private byte[] mDocument;

    public UploadOperation(final HashMap<String, Object> parameter) {
        super();
        mParameter = parameter;
    }

    /** Replaces the parameters before the operation is queued again (re-fetch mode). */
    public void setParams(final HashMap<String, Object> parameter) {
        mParameter = parameter;
    }

    public void setListener(final HttpPostListener listener) {
        mListener = listener;
    }

    public String getBoundary() {
        return mBoundary;
    }

    public String getPrintTicket() {
        return mPrintTicket;
    }

    public byte[] getDocument() {
        return mDocument;
    }

    public void setBreakFlagTrue() {
        mBreakFlag = true;
    }

    public void shutdownConncetion() {
        HttpConnection con = mConnection;
        if (con != null) {
            con.disconnect();
        }
    }

    @Override
    public void run() {
        CbioLog.outObjectMethod(3, this, "run");
        HashMap<String, Object> p = mParameter;
        boolean resume;
        synchronized (p) {
            resume = Boolean.TRUE.equals(p.get("ResumeGetURLList"));
        }
        int[] result = {0, 0};
        if (!resume || mConvertJobId == null) {
            result = upload(p);
        }
        if (result[0] == 0 && !isCanceled()) {
            getUrlList(p, resume);
            return;
        }
        if (isCanceled()) {
            result[0] = 350;
        }
        notifyEvent(new HttpPostEvent(1, CbioResultType.getResultCode(CLASS_CODE, 1, result[1], result[0]),
                0, 0L, 0L, (ArrayList<String>) null));
    }

    /** Sends the document. Returns {resultType, commentCode}; resultType 0 is success. */
    private int[] upload(final HashMap<String, Object> p) {
        String ticket;
        String contentType;
        int documentType;
        InputStream in = null;
        try {
            synchronized (p) {
                ticket = (String) p.get("PrintTicket");
                contentType = (String) p.get("ConvertContentType");
                documentType = (Integer) p.get("UploadDocumentType");
                if (Boolean.TRUE.equals(p.get("UseSAFFlag"))) {
                    in = ((ContentResolver) p.get("ContentResolver")).openInputStream((Uri) p.get("UploadDocumentURI"));
                } else {
                    in = new FileInputStream((String) p.get("UploadDocumentFilePath"));
                }
            }
            mBoundary = UUID.randomUUID().toString();
            mPrintTicket = ticket;
            mDocument = readAll(in);
            UploadAndConvertEntity entity = new UploadAndConvertEntity(this);
            entity.setContentType(contentType);
            entity.setDocumentType(documentType);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            entity.writeTo(body);
            if (isCanceled()) {
                // writeTo stopped at the cancel: the partial body is not sent.
                return new int[] {350, 0};
            }
            byte[] bytes = body.toByteArray();

            Object[] response = request(p, "POST", "/api/mob/1.0/documents/convert", bytes,
                    "multipart/form-data; boundary=" + mBoundary);
            int[] result = (int[]) response[0];
            if (result[0] == 0) {
                JSONObject json = new JSONObject((String) response[1]);
                notifyEvent(new HttpPostEvent(4, 0, 0, 0L, 0L, json.optString("documentId")));
                mConvertJobId = json.getString("convertJobId");
                notifyEvent(new HttpPostEvent(2, 0, 0, 0L, 0L, mConvertJobId));
            }
            return result;
        } catch (IOException e) {
            CbioLog.outObjectError(this.getClass().getName(), "upload", "IOException:" + e.getMessage());
            return new int[] {300, 93};
        } catch (Throwable th) {
            CbioLog.outObjectError(this.getClass().getName(), "upload", "Throwable:" + th.getMessage());
            return new int[] {300, 94};
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Polls the convert job until its status is "end", then sends the finish event with the page
     * count and data URLs. A failure in re-fetch mode sends event 6 so the URLs are fetched again;
     * after a fresh upload it ends the upload (event 1), as no page count is known yet.
     */
    private void getUrlList(final HashMap<String, Object> p, final boolean resume) {
        int wait = 500;
        while (!isCanceled()) {
            Object[] response = request(p, "GET", String.format("/api/mob/1.0/convertjobs/%s", mConvertJobId), null, null);
            int[] result = (int[]) response[0];
            try {
                if (result[0] != 0) {
                    throw new IOException("status " + result[0]);
                }
                JSONObject job = new JSONObject((String) response[1]);
                if ("end".equals(job.optString("status"))) {
                    ArrayList<String> urls = new ArrayList<String>();
                    JSONArray list = job.optJSONArray("dataList");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        urls.add(list.getString(i));
                    }
                    notifyEvent(new HttpPostEvent(1, CbioResultType.getResultCode(CLASS_CODE, 1, 0, 0),
                            job.optInt("totalPages", urls.size()), 0L, 0L, urls));
                    return;
                }
            } catch (Throwable th) {
                CbioLog.outObjectError(this.getClass().getName(), "getUrlList", "Throwable:" + th.getMessage());
                int code = CbioResultType.getResultCode(CLASS_CODE, 1, 21, 400);
                notifyEvent(new HttpPostEvent(resume ? 6 : 1, code, 0, 0L, 0L, (ArrayList<String>) null));
                return;
            }
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                setCanceledTrue();
            }
            wait = Math.min(wait * 2, 30000);
        }
    }

    /** One request with the retry rules of DeleteOperation. Returns {int[]{resultType, comment}, body}. */
    private Object[] request(final HashMap<String, Object> p, final String method, final String path,
            final byte[] body, final String contentType) {
        String server;
        String token;
        String userAgent;
        String proxyName;
        String proxyUser;
        String proxyPassword;
        int connectTimeout;
        int readTimeout;
        int retryCount;
        int proxyPort;
        synchronized (p) {
            server = (String) p.get("ServerName");
            token = (String) p.get("AuthorizationToken");
            userAgent = (String) p.get("UserAgent");
            proxyName = (String) p.get("ProxyName");
            proxyUser = (String) p.get("ProxyUser");
            proxyPassword = (String) p.get("ProxyPassword");
            connectTimeout = (Integer) p.get("ConnectionTimeout");
            readTimeout = (Integer) p.get("ReadTimeout");
            retryCount = (Integer) p.get("RetryCount");
            proxyPort = (Integer) p.get("ProxyPort");
        }
        int attempt = 0;
        while (true) {
            int resultType;
            int comment = 0;
            String text = null;
            HttpConnection con = new HttpConnection();
            mConnection = con;
            try {
                con.method = method;
                con.connectTimeout = connectTimeout;
                con.readTimeout = readTimeout;
                con.proxyHost = proxyName == null ? "" : proxyName;
                con.proxyPort = proxyPort;
                con.proxyUser = proxyUser == null ? "" : proxyUser;
                con.proxyPassword = proxyPassword == null ? "" : proxyPassword;
                con.setHeader("Authorization", "Bearer " + (token == null ? "" : token));
                con.setHeader("Cache-Control", "no-cache, no-store");
                if (userAgent != null) {
                    con.setHeader("User-Agent", userAgent);
                }
                if (body != null) {
                    con.setHeader("Content-Type", contentType);
                    con.setHeader("Content-Length", String.valueOf(body.length));
                    con.requestBody = new ByteArrayInputStream(body);
                    con.uploadListener = (id, sent, total) -> {
                        if (!mBreakFlag && !isCanceled()) {
                            notifyEvent(new HttpPostEvent(0, 0, 0, sent, total, (String) null));
                        }
                    };
                }
                HttpResponse response = con.execute(new URL(server + path));
                if (response.statusCode / 100 == 2) {
                    resultType = 0;
                    text = response.body != null ? new String(readAll(response.body), "UTF-8") : "";
                } else {
                    resultType = HttpResponseChecker.getUploadResponseCode(response.statusCode);
                    comment = response.statusCode % 100;
                }
            } catch (UnknownHostException e) {
                resultType = 200;
                comment = 90;
            } catch (SocketTimeoutException e) {
                resultType = 201;
                comment = 92;
            } catch (IOException e) {
                resultType = HttpResponseChecker.isRequestRetry(e) ? 201 : 200;
                comment = 93;
            } catch (Throwable th) {
                resultType = 200;
                comment = 94;
            } finally {
                con.disconnect();
                mConnection = null;
            }
            // Only result 201 is retried; a negative RetryCount retries without limit.
            if (resultType != 201 || isCanceled() || (retryCount >= 0 && ++attempt > retryCount)) {
                return new Object[] {new int[] {resultType, comment}, text};
            }
        }
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private void notifyEvent(final HttpPostEvent event) {
        HttpPostListener listener = mListener;
        if (listener != null && !mBreakFlag) {
            listener.postNotify(event);
        }
    }
}
