/*
 * Uploads a log string to a remote log service through three POST calls that share one session id.
 * sendLog reformats the timestamp, gets an id from getLogVersionId, sends the log with putLogFile
 * and then always calls cancelSession. Every call goes through postRequest, which joins the
 * response lines with ';' so that isSuccess and the key lookups read them as alternating key and
 * value tokens. postRequest keeps the live connection and streams in instance fields, and a
 * redirect can rewrite baseUrl, so later calls then go to the new host.
 */
package app.log.upload;

import app.presenter.SmartGettingStartMapper;
import app.printer.notify.ServerUrls;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class HttpLogUploader {

    @NonNull
    public final String timestamp;
    /**
     * Service root that each request adds its service name to; sendLog resets it before each
     * upload, and postRequest replaces it when a redirect points to another host.
     */
    public String baseUrl;
    /**
     * Compared with the server's MIN_PP_VERSION; the id is accepted only when this value is at
     * least that large.
     */
    public final int ppVersion;

    /**
     * Hold the resources of the request in flight. postRequest sets them and releases or nulls
     * them in its finally block, so one instance must not run two requests at once.
     */
    public HttpURLConnection connection = null;
    public OutputStream outputStream = null;
    public InputStream inputStream = null;

    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

    public HttpLogUploader(@NonNull String timestamp, int ppVersion) {
        if (timestamp == null) {
            throw new IllegalArgumentException();
        }
        this.timestamp = timestamp;
        this.ppVersion = ppVersion;
    }

    /**
     * Looks for a token containing RETURN_CODE whose next token parses as 0. For
     * 'RETURN_CODE;0;ID;abc;' the tokens are RETURN_CODE, 0, ID and abc, so the result is true. A
     * non-numeric or non-zero value is skipped and the scan goes on, and a key in the last token
     * has no value to test.
     */
    public static boolean isSuccess(@NonNull String response) {
        String[] tokens = response.split(";");
        for (int i = 0; i < tokens.length - 1; i++) {
            if (tokens[i].contains("RETURN_CODE")) {
                try {
                    int code = Integer.parseInt(tokens[i + 1]);
                    if (code == 0) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        return false;
    }

    /**
     * Sends CancelSc with an empty body and the session id as the JSESSIONID cookie; the caller
     * gets no result.
     */
    public final void cancelSession(@NonNull String jsessionId) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/plain");
        headers.put("Content-Length", "0");
        headers.put("Host", "log-server.example");
        headers.put("X-File", "0");
        headers.put("X-Service", "CancelSc");
        headers.put("Cookie", "JSESSIONID=".concat(jsessionId));
        headers.put("User-Agent", "CIJESP");

        String response = postRequest(SmartGettingStartMapper.appendTwo(new StringBuilder(), baseUrl, "CancelSc"), null, headers);
        if (response != null) {
            isSuccess(response);
        }
    }

    /**
     * Returns the id only when every check passes: RETURN_CODE is 0, an ID value is present,
     * STOP_VERSION does not list 3104.0, and MIN_PP_VERSION parses and is at most ppVersion. With
     * 'RETURN_CODE;0;ID;abc;MIN_PP_VERSION;5;' and ppVersion 7 it returns abc. With ppVersion 4,
     * or with MIN_PP_VERSION absent, it returns null.
     */
    public final String getLogVersionId() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/plain");
        headers.put("Host", "log-server.example");
        headers.put("X-Service", "GetProhVerListExSc");
        headers.put("Content-Length", "0");
        headers.put("X-File", "0");
        headers.put("User-Agent", "CIJESP");

        String response = postRequest(SmartGettingStartMapper.appendTwo(new StringBuilder(), baseUrl, "GetProhVerListExSc"), null, headers);
        if (response == null) return null;
        if (!isSuccess(response)) return null;

        String[] tokens = response.split(";");
        String id = null;
        // The first token containing ID anywhere gives the value, not only an exact match.
        for (int i = 0; i < tokens.length - 1; i++) {
            if (tokens[i].contains("ID")) {
                id = tokens[i + 1];
                break;
            }
        }
        if (id == null) return null;

        tokens = response.split(";");
        String stopVersions = null;
        for (int i = 0; i < tokens.length - 1; i++) {
            if (tokens[i].contains("STOP_VERSION")) {
                stopVersions = tokens[i + 1];
                break;
            }
        }
        if (stopVersions != null) {
            // The list is split on commas and matched exactly, so '3103.0,3104.0' blocks the id
            // but '3104' does not.
            String[] stops = stopVersions.split(",");
            for (String s : stops) {
                if (s.equals("3104.0")) return null;
            }
        }

        tokens = response.split(";");
        String minPpStr = null;
        for (int i = 0; i < tokens.length - 1; i++) {
            if (tokens[i].contains("MIN_PP_VERSION")) {
                minPpStr = tokens[i + 1];
                break;
            }
        }
        if (minPpStr != null) {
            int minPp;
            try {
                minPp = Integer.parseInt(minPpStr);
            } catch (Exception e) {
                return null;
            }
            if (ppVersion >= minPp) {
                return id;
            }
        }
        return null;
    }

    /**
     * Sends one POST and writes body as UTF-8 when body is non-null; headers must be non-null. On
     * 200 it returns each response line followed by ';', and on other codes or on any IOException
     * it returns null.
     */
    public final String postRequest(String url, String body, HashMap<String, String> headers) {
        if (url == null) {
            throw new IllegalArgumentException();
        }
        connection = null;
        String result = null;
        OutputStreamWriter writer = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Automatic following is off so the switch below can read Location and change the host
            // itself.
            connection.setInstanceFollowRedirects(false);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            if (body != null) {
                outputStream = connection.getOutputStream();
                writer = new OutputStreamWriter(outputStream, "UTF-8");
                writer.write(body);
                writer.flush();
                writer.close();
                writer = null;
                outputStream = null;
            }

            int responseCode = connection.getResponseCode();
            switch (responseCode) {
                case HttpURLConnection.HTTP_SEE_OTHER:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case 307: {
                    // A redirect to another host switches the base URL and asks that host again
                    String location = connection.getHeaderField("Location");
                    if (location == null) return null;
                    String host = new URL(location).getHost();
                    if (host != null && !host.equals("log-server.example")) {
                        connection.disconnect();
                        connection = null;
                        baseUrl = "https://" + host + "/pesp/";
                        String service_url = baseUrl + headers.get("X-Service");
                        return postRequest(service_url, body, headers);
                    }
                    return null;
                }
                case HttpURLConnection.HTTP_OK: {
                    inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops the line ends, so 'RETURN_CODE\n0\n' becomes 'RETURN_CODE;0;'
                    // for the token parsers.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                        sb.append(";");
                    }
                    result = sb.toString();
                    return result;
                }
                default:
                    return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
                inputStream = null;
            }
            if (connection != null) {
                connection.disconnect();
            }
            connection = null;
        }
    }

    /**
     * Holds a lock on the class, so uploads from all instances run one at a time. Returns false if
     * the timestamp does not parse or no id is granted. Otherwise cancelSession runs after the
     * upload whatever the upload returns, and the upload's result is returned.
     */
    public final boolean sendLog(String logData) {
        synchronized (HttpLogUploader.class) {
            String formattedTimestamp = null;
            Date parsed = null;
            try {
                parsed = DateUtils.isoDateTimeFormat.parse(timestamp);
            } catch (ParseException e) {
            }
            if (parsed != null) {
                formattedTimestamp = timestampFormat.format(parsed);
            }
            if (formattedTimestamp == null) return false;

            // Reset on each upload so a host taken from an earlier redirect is not reused.
            baseUrl = ServerUrls.serviceBase("https://log-server.example/") + "pesp/";
            String sessionId = getLogVersionId();
            if (sessionId == null) return false;

            boolean success = putLogFile(logData, formattedTimestamp, sessionId);
            cancelSession(sessionId);
            return success;
        }
    }

    /**
     * Sends the body 'PLI=<log>&TIMESTAMP=<time>', with both values URL-encoded as UTF-8, and sets
     * X-File to 1 where the body-less calls use 0. Returns false if encoding fails or no response
     * comes back, else whether RETURN_CODE is 0.
     */
    public final boolean putLogFile(String logData, String formattedTimestamp, String sessionId) {
        String params = null;
        try {
            params = "PLI=" + URLEncoder.encode(logData, "UTF-8") + "&TIMESTAMP=" + URLEncoder.encode(formattedTimestamp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        } catch (IllegalArgumentException e) {
        }

        if (params == null) return false;

        HashMap<String, String> headers = null;
        try {
            // URL-encoded text is ASCII, so the byte count equals the character count; for example
            // 'PLI=a+b&TIMESTAMP=x' gives 19.
            String contentLength = String.valueOf(params.getBytes("UTF-8").length);
            headers = new HashMap<>();
            headers.put("Accept", "text/plain");
            headers.put("Host", "log-server.example");
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Content-Length", contentLength);
            headers.put("X-File", Integer.toString(1));
            headers.put("X-Service", "PutLogFileSc");
            headers.put("Cookie", "JSESSIONID=".concat(sessionId));
            headers.put("User-Agent", "CIJESP");
            headers.put("Pragma", "no-cache");
        } catch (UnsupportedEncodingException e) {
        }

        if (headers == null) return false;

        String response = postRequest(SmartGettingStartMapper.appendTwo(new StringBuilder(), baseUrl, "PutLogFileSc"), params, headers);
        if (response == null) return false;
        return isSuccess(response);
    }
}
