/*
 * Shared base for the SOAP requests in this package. It fixes the endpoint to the base URL plus
 * /active/CMS-MEAP/ScanToWebDAV.actv and configures the connection as a SOAP 1.2 POST. It also
 * translates low-level request statuses into this layer's codes and offers hasSoapContentType for
 * use by the subclasses' handleResponse. Subclasses supply only the body and the response parsing,
 * and any setup failure leaves a nonzero statusCode.
 */
package app.scan.webdav;

import androidx.annotation.NonNull;

import app.http.HttpRequestOperation;
import app.network2.HttpConnections;

import java.net.SocketException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * MEAP SOAP リクエストの共通スーパークラス。
 *
 * <p>{@code ScanToWebDAV.actv} に対して SOAP リクエストを送信する
 * リクエストの基底クラスである。エンドポイント URL の組み立て、
 * SOAP 応答ヘッダの {@code Content-Type}
 * (application/soap+xml) 検証を共通化する。</p>
 *
 * <p>サブクラスは {@link #getRequestBody()} と
 * {@link #handleResponse(java.io.InputStream, int)} を実装する。</p>
 */
public abstract class MeapSoapRequest extends HttpRequestOperation
{
    public MeapSoapRequest(@NonNull String baseUrl) {
        super(baseUrl.concat("/active/CMS-MEAP/ScanToWebDAV.actv"));
    }

    @Override
    public final void prepareRequest() {
        // Without a connection, code 34615552 is recorded and no further setup takes place.
        if (this.connection == null) {
            this.statusCode = 34615552;
            return;
        }

        HttpConnections.trustAllHosts(this.connection);

        // Redirects are not followed, so a 3xx reply is left as the response instead of being
        // fetched from its new location.
        this.connection.setInstanceFollowRedirects(false);

        // If openPostConnection fails, the generic code 34484480 is recorded and the header and
        // timeout setup below is skipped.
        if (!openPostConnection()) {
            this.statusCode = 34484480;
            return;
        }

        // SOAP 1.2 の Content-Type / タイムアウトを設定する。
        this.connection.setRequestProperty(
                "Content-Type",
                "application/soap+xml; charset=utf-8");
        // The connect and read timeouts are each 7000 ms.
        this.connection.setConnectTimeout(7000);
        this.connection.setReadTimeout(7000);
    }

    @Override
    public final int resolveStatus(int requestStatus) {
        // Status 0 stays 0, 34603776 becomes 34472704, and 34607360 becomes 34476288. For 34615808
        // the stored error decides: UnknownHostException or SocketException gives 34484480, and
        // any other error gives 34484736. Every other input gives 34484480.
        int statusCode;
        switch (requestStatus) {
            case 0:
                statusCode = 0;
                break;
            case 34603776:
                statusCode = 34472704;
                break;
            case 34607360:
                statusCode = 34476288;
                break;
            default:
                int rawCode = 34484480;
                if (requestStatus == 34615808) {
                    if ((error instanceof UnknownHostException)
                            || (error instanceof SocketException)) {
                        statusCode = rawCode;
                    } else {
                        statusCode = 34484736;
                    }
                } else {
                    statusCode = rawCode;
                }
                break;
        }

        return statusCode;
    }

    /**
     * SOAP 応答の {@code Content-Type} にSOAP関連の情報が含まれているかを
     * 検証する。
     *
     * @return {@code application/soap+xml} の Content-Type が含まれている
     *         場合は {@code true}
     */
    public final boolean hasSoapContentType() {
        // Read into a local once, so the null check and the header read use the same reference.
        URLConnection localConnection = this.connection;
        if (localConnection != null) {
            Map<String, List<String>> responseHeaders = localConnection.getHeaderFields();
            for (String key: responseHeaders.keySet()) {
                // HttpURLConnection reports the HTTP status line under a null key, which is
                // skipped here.
                if (key == null) {
                    continue;
                }
                Object headerValue = responseHeaders.get(key);
                if (headerValue instanceof List) {
                    for (Object value : (List<?>) headerValue) {
                        if (value instanceof String) {
                            String infoValue = key + " = " + value;
                            CNMLACmnLog.outObjectInfo(2, this, "validateResponseHeader", infoValue);
                            // The value match ignores case, so "Application/SOAP+XML;
                            // charset=utf-8" also passes; each header value is logged until the
                            // first match returns.
                            if ("Content-Type".equals(key)) {
                                if (((String) value).toLowerCase().contains(
                                        "application/soap+xml")) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
}
