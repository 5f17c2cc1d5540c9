/*
 * Holds one parsed response, with headers keyed by upper-cased name and a body that may still read
 * from the socket.
 */
package httpclient;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/** HTTP/1.1 Response. */
public final class HttpResponse {
    public String contentType;
    public int statusCode;
    public HashMap<String, String> headers;
    public URL url;
    public boolean secure;
    public String requestMethod;
    public InputStream body;

    /**
     * Upper-casing the key matches how parseResponse stores names, so lookups ignore case.
     */
    public final String getHeader(final String key) {
    return headers.get(key.toUpperCase(java.util.Locale.ROOT)); }
    /**
     * "text/html; charset=utf-8" gives "UTF-8"; no charset also gives "UTF-8".
     */
    public static String getCharset(final String content_type) {
        String charset;
        if (content_type.contains("charset")) {
            charset = content_type.substring(
                    content_type.indexOf("charset"),
                            content_type.length());
            charset = charset.substring(
                    charset.indexOf("=")+1,
                charset.length());
        } else {
            charset = "UTF-8";
        }
        return charset.toUpperCase(java.util.Locale.ROOT);
    }
}
