/*
 * Runs a blocking HTTP request on a background thread. sendRequest cancels any previous request,
 * submits an HTTPRequest to a fresh single-thread executor and waits on its Future. That Future is
 * kept in the future field so cancel can interrupt it. HTTPRequest opens an HttpURLConnection,
 * sets headers, writes an optional UTF-8 body and reads the response body only for status 200,
 * returning the status and body in an HTTPResponse.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HTTPTask {
    public static final String REQUEST_METHOD_POST = "POST";
    public static final String REQUEST_METHOD_GET = "GET";

    /**
     * Future of the request in flight; sendRequest sets it and cancel clears it.
     */
    private Future<HTTPResponse> future = null;

    /**
     * Inner class, so each instance is created through an HTTPTask, as sendRequest does.
     */
    public class HTTPRequest implements Callable<HTTPResponse> {
        /**
         * 30000 ms, used for both the connect and read timeouts.
         */
        private static final int DEFAULT_TIMEOUT_MSEC = 30000;
        /**
         * 8192 characters per read.
         */
        private static final int BUFFLEN = 1024 * 8;
        private final String urlStr;
        private final String method;
        private final Map<String, String> headers;
        private final String body;

        public HTTPRequest(String urlStr, String method, Map<String,String> headers, String body) {
            this.urlStr = urlStr;
            this.method = method;
            this.headers = headers;
            this.body = body;
        }

        private HTTPResponse sendRequest(String urlStr, String method, Map<String, String> headers, String body) throws IOException {

            HTTPResponse res = new HTTPResponse();
            HttpURLConnection connection = null;
            BufferedWriter writer = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(true);
                // Output is enabled only when there is a body, so a GET with a null or empty body
                // opens no output stream.
                connection.setDoOutput(!CommonUtil.isNullOrEmpty(body));
                connection.setDoInput(true);
                connection.setReadTimeout(DEFAULT_TIMEOUT_MSEC);
                connection.setConnectTimeout(DEFAULT_TIMEOUT_MSEC);
                connection.setRequestMethod(method);
                // add header
                if (headers != null && !headers.isEmpty()) {
                    // Headers are set before connect, since HttpURLConnection rejects request
                    // properties once connected.
                    for (String key : headers.keySet()) {
                        connection.setRequestProperty(key, headers.get(key));
                    }
                }
                connection.connect();
                // set body
                if (!CommonUtil.isNullOrEmpty(body)) {
                    // The writer is closed in finally, so the body is flushed and the stream
                    // released even if write fails.
                    try {
                        writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8));
                        writer.write(body);
                    } finally {
                        if (writer != null) {
                            writer.close();
                        }
                    }
                }
                // get response
                res.code = connection.getResponseCode();
                // Only status 200 reads a body. Any other code, such as 201 or 404, keeps the code
                // but leaves data as the default empty string.
                if (res.code == HttpURLConnection.HTTP_OK) {
                    StringBuilder data = new StringBuilder();
                    char buff[] = new char[BUFFLEN];

                    try {
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                        int length = 0;
                        // read returns -1 at end of stream, which ends the loop; each chunk is at
                        // most BUFFLEN characters.
                        while ((length = reader.read(buff, 0, BUFFLEN)) > 0) {
                            data.append(buff, 0, length);
                        }
                        res.data = data.toString();
                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                    }
                }
            } finally {
                // Disconnect runs even when an IOException escapes. That exception then propagates
                // through call into the Future.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            EISLog.d(res.toString());
            return res;
        }

        @Override
        public HTTPResponse call() throws IOException {
            HTTPResponse res = null;
            res = sendRequest(urlStr, method, headers, body);
            return res;
        }
    }

    public static class HTTPResponse {
        /**
         * Defaults stay for fields sendRequest leaves unset, such as data on a non-200 status.
         */
        public int code = 0;
        public String data = "";

        public HTTPResponse(){}

        public HTTPResponse(int code, String data) {
            this.code = code;
            this.data = data;
        }

        @Override
        public String toString() {
            return "{ code=" + code +
                    ", data=" + "\"" + data + "\"";
        }

    }

    /**
     * Callを実行する.
     *
     * @throws InterruptedException 割り込み
     * @throws ExecutionException 実行エラー
     */
    public HTTPResponse sendRequest(String urlstr, String method, Map<String, String> headers, String body) throws InterruptedException, ExecutionException {

        HTTPResponse res = null;
        // Cancels any earlier request still held in future before starting this one.
        cancel();
        // run task
        ExecutorService es = Executors.newSingleThreadExecutor();
        future = es.submit(new HTTPRequest(urlstr, method, headers, body));
        es.shutdown();

        // Blocks until the request finishes. An IOException from the request arrives wrapped in
        // ExecutionException. A cancel from another thread makes get throw CancellationException.
        res = future.get();

        return res;
    }

    public void cancel() {
        // cancel(true) interrupts the worker thread if it is running. The field is cleared, so a
        // second cancel does nothing.
        if (future != null) {
            EISLog.d("cancel");
            future.cancel(true);
            future = null;
        }
    }
}
