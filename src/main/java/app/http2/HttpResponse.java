/*
 * Holds one parsed reply. readResponse fills in the status, the upper-cased header map, the body
 * stream and the Content-Type, Content-Encoding and Content-Length values, and sendRequest adds
 * the URL, the method and whether TLS was used. getHeader upper-cases its argument, so lookups
 * ignore case.
 */
package app.http2;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public final class HttpResponse
{
    public int statusCode = 0;
    public HashMap<String, String> headers = null;
    public InputStream body = null;
    public String contentEncoding = null;
    public int contentLength = 0;
    public String contentType = null;
    public URL url = null;
    public String method = null;
    public boolean secure = false; // https

    // get header, names are stored in upper case
    public final String getHeader(String name)
    {
        return this.headers.get(name.toUpperCase(Locale.ROOT));
    }
}
